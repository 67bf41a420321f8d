/*
 * Drives MainActivity through the HomeScreen helpers for barcode scanning and cart editing.
 * Scanning gets its camera frame from a PNG whose path is passed as a system property. Opening the
 * scanner moves the cart into the canvas holder, and closing it moves it back. Cart cells open the
 * numpad or the handwriting canvas, and the test checks line and total values. Order documents are
 * read from Firestore to check what is kept when the app stops, restarts or clears the cart. Each
 * test begins with `HomeScreen.freshProcess()`, and waits use `ScreenshotTest.waitFor`.
 */
package com.zenvodor.retailx;

import static com.zenvodor.retailx.HomeScreen.cart;
import static com.zenvodor.retailx.HomeScreen.click;
import static com.zenvodor.retailx.HomeScreen.fragmentIn;
import static com.zenvodor.retailx.HomeScreen.itemWithText;
import static com.zenvodor.retailx.HomeScreen.shown;
import static com.zenvodor.retailx.HomeScreen.text;
import static com.zenvodor.retailx.ScreenshotTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.zenvodor.retailx.Fragments.BarcodeScanFragment;
import com.zenvodor.retailx.Fragments.CartFragment;
import com.zenvodor.retailx.Fragments.HWCanvasFragment;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** J5 barcode scanning, with an unknown barcode, and J6 cart editing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanAndCartEditingTest {
    /**
     * The two fragment holders; while scanning they swap, the scanner taking CART and the cart
     * moving to CANVAS.
     */
    private static final int CART = R.id.cart_search_holder;
    private static final int CANVAS = R.id.hw_search_canvas_holder;
    private FirebaseFirestore db;

    @Before
    public void freshProcess() throws Exception {
        // Resets the app's process state and keeps the Firestore instance that the assertions read
        // from.
        db = HomeScreen.freshProcess();
    }

    /** A camera frame file: the EAN-13 barcode drawn as a picture. */
    private static String ean13Picture(String barcode) throws Exception {
        // ZXing encodes the digits into a 400 × 200 bar matrix, and each set cell becomes a black
        // pixel and each unset cell a white one.
        BitMatrix bars = new EAN13Writer().encode(barcode, BarcodeFormat.EAN_13, 400, 200);
        Bitmap picture = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                picture.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Written at full quality as a temporary PNG, since the frame is handed over by path.
        File png = File.createTempFile("frame-" + barcode, ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getPath();
    }

    private static MainActivity startScanning(String phone, String barcode) throws Exception {
        // The frame's path must be set before the activity starts.
        System.setProperty("retailx.camera.frames", ean13Picture(barcode));
        MainActivity activity = HomeScreen.start(phone).get();
        HomeScreen.productsLoaded(activity);
        // Camera permission is granted before the scan button is clicked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(activity, CART, R.id.open_barcode_scan);
        // The scan is open once the scanner fills CART and the cart has moved to CANVAS.
        waitFor(() -> fragmentIn(activity, CART) instanceof BarcodeScanFragment && fragmentIn(activity, CANVAS) instanceof CartFragment);
        return activity;
    }

    @Test
    public void aScannedBarcodeAddsItsProductToTheCart() throws Exception {
        // The scanned barcode's product is added as the first line. Prices are kept in hundredths
        // of a rupee, so 8500 is ₹85.
        MainActivity activity = startScanning("+919833300001", "8901000000057");
        waitFor(() -> cart(activity).getLineItems().size() > 0);
        LineItem oil = cart(activity).getLineItems().get(0);
        assertEquals("8901000000057", oil.getBarcode_id());
        assertEquals(8500, oil.getPrice(), 0);
        // another product's barcode is not taken for this one: they differ past their prefix
        assertFalse(MiscHelper.areBarcodeIdsSimilar("8901000000057", "8901000000064"));

        // The scan button, now in the canvas holder, closes the scanner and puts the cart and
        // canvas back.
        click(activity, CANVAS, R.id.open_barcode_scan);
        waitFor(() -> fragmentIn(activity, CART) instanceof CartFragment && fragmentIn(activity, CANVAS) instanceof HWCanvasFragment);
    }

    @Test
    public void anUnknownBarcodeAddsNothing() throws Exception {
        // A barcode of no loaded product shows a toast and adds no line.
        MainActivity activity = startScanning("+919833300002", "890999999999");
        waitFor(() -> "product not available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cart(activity).getLineItems().size());
    }

    /** Types the digits on the numpad and presses enter; the canvas comes back. */
    private static void numpad(MainActivity activity, String digits) throws Exception {
        // Each digit indexes this array through `digit - '0'`, so "45" clicks numpad4 and then
        // numpad5; only the characters 0–9 map to a key.
        int[] keys = {R.id.numpad0, R.id.numpad1, R.id.numpad2, R.id.numpad3, R.id.numpad4, R.id.numpad5, R.id.numpad6, R.id.numpad7, R.id.numpad8, R.id.numpad9};
        for (char digit : digits.toCharArray()) {
            click(activity, CANVAS, keys[digit - '0']);
        }
        click(activity, CANVAS, R.id.numpad_enter);
        // After enter the numpad closes, and the next step waits for the canvas to return.
        waitFor(() -> fragmentIn(activity, CANVAS) instanceof HWCanvasFragment);
    }

    /** The cell of that id on the cart's line at the position. */
    private static View cell(MainActivity activity, int position, int id) throws Exception {
        // Cart rows are found by their numbered name, so position 0 matches "1. ".
        return itemWithText(activity, CART, R.id.cart, R.id.name, (position + 1) + ". ").findViewById(id);
    }

    /** Writes on the canvas in its custom-product or description mode and adds what was recognized. */
    private static void writeAndAdd(MainActivity activity, String written) throws Exception {
        // The recognizer returns the written text as its candidate. Adding waits until the text
        // view ends with it and the add button is enabled.
        System.setProperty("retailx.handwriting.candidates", written);
        HomeScreen.write(activity);
        waitFor(() -> text(shown(activity, CANVAS, R.id.product_custom_add_text_view)).endsWith(written)
                && shown(activity, CANVAS, R.id.add_product_custom_add).isEnabled());
        click(activity, CANVAS, R.id.add_product_custom_add);
    }

    @Test
    public void cartLinesAreWrittenEditedRemovedClearedAndResumedAtTheNextStart() throws Exception {
        String phone = "+919833300003";
        ActivityController<MainActivity> controller = HomeScreen.start(phone);
        MainActivity activity = controller.get();
        HomeScreen.productsLoaded(activity);

        // a handwritten custom product becomes a line and a product of its own
        click(activity, CART, R.id.custom_product_add_hw);
        // Written in custom-product mode, the word becomes the cart's only line.
        writeAndAdd(activity, "சர்க்கரை");
        waitFor(() -> cart(activity).getLineItems().size() == 1);
        // The custom product is also saved to "products" under the line's product id, with the
        // written name.
        String sugarId = cart(activity).getLineItems().get(0).getProduct().getId();
        assertEquals("சர்க்கரை", db.collection("products").document(sugarId).get().getResult().getString("product_full_name_tamil"));

        // the numpad sets its quantity, price and amount; the total follows
        cell(activity, 0, R.id.qty).performClick();
        // Quantity 3 at price 45 makes 3 × 4500 = 13500, which the cart amount shows as ₹.135.0.
        numpad(activity, "3");
        cell(activity, 0, R.id.price).performClick();
        numpad(activity, "45");
        assertEquals(13500, cart(activity).getTotal());
        assertEquals("₹.135.0", text(shown(activity, CART, R.id.cart_amount)));
        cell(activity, 0, R.id.amount).performClick();
        // Setting the amount to 100 keeps the quantity of 3 and makes the price 10000 / 3, stored
        // as 3333. The amount and total stay 10000, not 3 × 3333 = 9999.
        numpad(activity, "100");
        LineItem sugar = cart(activity).getLineItems().get(0);
        assertEquals(3, sugar.getQty());
        assertEquals(3333, sugar.getPrice(), 0);
        assertEquals(10000, sugar.getAmount(), 0);
        assertEquals(10000, cart(activity).getTotal());

        // a description written for the line
        cell(activity, 0, R.id.name).performClick();
        // Clicking the name opened the canvas in description mode, so this text becomes the line's
        // description instead of a new line.
        writeAndAdd(activity, "சிறியது");
        waitFor(() -> cart(activity).getLineItems().get(0).getDescription().trim().equals("சிறியது"));

        // a second line, removed again
        HomeScreen.onPage(activity, R.id.category_button_1_4).performClick();
        itemWithText(activity, CART, R.id.category_products_recycler_view, R.id.product_item_text, "பால்").performClick();
        click(activity, CART, R.id.close_products);
        waitFor(() -> cart(activity).getLineItems().size() == 2);
        cell(activity, 1, R.id.remove_line_item).performClick();
        waitFor(() -> cart(activity).getLineItems().size() == 1 && cart(activity).getTotal() == 10000);

        // the order being built is kept when the app stops, and the next start resumes it
        String orderId = cart(activity).getId();
        // Stopping the activity saves the open order with status "building"; the next start with
        // the same phone loads it back with its line, total and description.
        controller.pause().stop();
        waitFor(() -> "building".equals(db.collection("orders").document(orderId).get().getResult().getString("status")));
        controller.destroy();
        ActivityController<MainActivity> nextController = HomeScreen.start(phone);
        MainActivity next = nextController.get();
        OrderModel resumed = cart(next);
        assertEquals(orderId, resumed.getId());
        assertEquals(1, resumed.getLineItems().size());
        assertEquals(10000, resumed.getTotal());
        itemWithText(next, CART, R.id.cart, R.id.name, "சிறியது");

        // clearing keeps the order as cancelled and puts a blank one in its place
        click(next, CART, R.id.clear_cart_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing needs the dialog confirmed. The old order is then saved as "cancelled" with its
        // line still in it, and a new blank order with another id takes its place, its quantity
        // label showing zero.
        waitFor(() -> cart(next).getLineItems().isEmpty());
        DocumentSnapshot cleared = db.collection("orders").document(orderId).get().getResult();
        assertEquals("cancelled", cleared.getString("status"));
        assertEquals(1, cleared.toObject(OrderModel.class).getLineItems().size());
        assertTrue(!orderId.equals(cart(next).getId()));
        assertEquals("எ - 0", text(shown(next, CART, R.id.cart_qty)));

        // a line added after the clear is kept as well, and resumed at the next start
        HomeScreen.onPage(next, R.id.category_button_1_4).performClick();
        // A line added to the new order after the clear.
        itemWithText(next, CART, R.id.category_products_recycler_view, R.id.product_item_text, "பால்").performClick();
        click(next, CART, R.id.close_products);
        waitFor(() -> cart(next).getLineItems().size() == 1);
        // timestamps are to the second: on a tie with the cancelled order the next start could open that one
        waitFor(() -> !MiscHelper.dateTimeFormatted().equals(cleared.getString("updated_at_timestamp")));
        nextController.pause().stop();
        // Waits until the new order has an id and its document is saved as "building" before
        // checking that the next start resumes it.
        waitFor(() -> cart(next).getId() != null
                && "building".equals(db.collection("orders").document(cart(next).getId()).get().getResult().getString("status")));
        String newOrderId = cart(next).getId();
        nextController.destroy();
        // A third start with the same phone opens the order built after the clear, not the
        // cancelled one.
        OrderModel afterClear = cart(HomeScreen.start(phone).get());
        assertEquals(newOrderId, afterClear.getId());
        assertEquals(1, afterClear.getLineItems().size());
    }
}
