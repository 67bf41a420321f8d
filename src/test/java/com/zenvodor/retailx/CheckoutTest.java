/*
 * Drives MainActivity under Robolectric through attaching bill images and through checkout: adding
 * milk to the cart, creating, removing or selecting addresses stored on the shop document,
 * choosing a nearby shop and confirming payment by UPI or cash. Each test resets the process
 * state, starts a signed-in user on a seeded shop through SignedInStart, then clicks views and
 * polls with waitFor until both the Firestore documents and the cart read through cart reflect the
 * action. Shop documents are written straight through db to set up the address lists, and results
 * of started activities are handed back with receiveResult. The static helpers are package-visible
 * for reuse by other tests.
 */
package com.zenvodor.retailx;

import static com.zenvodor.retailx.ScreenshotTest.waitFor;
import static com.zenvodor.retailx.SignedInStart.cart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.zenvodor.retailx.Helpers.BillImageHelper;
import com.zenvodor.retailx.Models.AddressModel;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ShopModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Singletons.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J7 bill images and J8 checkout with a shop, with the branches they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * Reassigned before every test; it is static so that the static helper payForMilk can read
     * products through it.
     */
    private static FirebaseFirestore db;

    @Before
    public void freshProcessState() throws Exception {
        db = SignedInStart.db();
        SignedInStart.reset();
        // Clears the contacts held in the GlobalData singleton, which would otherwise carry over
        // from an earlier test in the same process.
        GlobalData.getInstance().setContacts(null);
    }

    /** A signed-in user of the type with a shop of the id, given the permissions, at the home screen. */
    static MainActivity startSignedIn(String phone, String userType, String shopId, String... permissions) throws Exception {
        // The user is always built as a customer and its type is then overwritten, so userType
        // alone decides the role the app sees.
        UserModel user = SignedInStart.customer(phone);
        user.setUser_type(userType);
        // Permissions are granted on the application before the activity starts, so its checks at
        // launch already find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        MainActivity activity = SignedInStart.start(user, shopId, null).get();
        // Returns only once the cart has an id, which later assertions compare against order ids
        // and the UPI reference.
        waitFor(() -> cart(activity).getId() != null);
        return activity;
    }

    /**
     * Robolectric tracks only the most recently shown dialog, so callers must use this right after
     * the click that opens the dialog they want.
     */
    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static File jpeg(File file) throws Exception {
        // Writes a solid 40 by 30 bitmap as a JPEG at quality 90 and returns the same file, so the
        // camera and gallery paths get a real image that decodes.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the bill image slot, picks camera or gallery and hands back the photo. */
    private static void addBillImage(MainActivity activity, int slot, boolean camera) throws Exception {
        // Counted first so that the final wait at the end of this helper can look for exactly one
        // more URL than before.
        int before = cart(activity).getBill_image_urls().size();
        activity.findViewById(slotId(slot)).performClick();
        // The slot click opens a chooser dialog; its camera or gallery button starts the matching
        // intent.
        latestDialog().findViewById(camera ? R.id.open_camera : R.id.open_gallery).performClick();
        // The activity uses request code 9984 for the camera and 9985 for the gallery; other
        // started-for-result intents ahead of it are skipped.
        ShadowActivity.IntentForResult started = startedForResult(activity, camera ? 9984 : 9985);
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
            // The capture result carries no data, so the photo must already sit in
            // BillImageHelper.billPhotoFile before the result is delivered.
            jpeg(BillImageHelper.billPhotoFile);
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, started.intent.getAction());
            File picked = jpeg(File.createTempFile("gallery", ".jpg"));
            // The gallery result hands back the picked temporary file as a file URI in the intent
            // data.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        waitFor(() -> cart(activity).getBill_image_urls().size() == before + 1);
    }

    private static int slotId(int slot) {
        // Maps a 0-based slot to its add button; only 0 to 4 are valid, any other index throws
        // ArrayIndexOutOfBoundsException.
        return new int[] {R.id.bill_image_add_1, R.id.bill_image_add_2, R.id.bill_image_add_3, R.id.bill_image_add_4, R.id.bill_image_add_5}[slot];
    }

    /** Puts milk in the cart and presses pay, which opens the address screen. */
    private static void payForMilk(MainActivity activity, int qty) {
        // getResult is called straight away, so this relies on the product read having completed
        // by then.
        activity.addToCart(db.collection("products").document("p_milk").get().getResult().toObject(ProductModel.class), qty);
        // Idling the main looper lets the cart update run before pay is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.pay_button).performClick();
    }

    static View item(RecyclerView list, int position) throws Exception {
        // A RecyclerView binds holders only for laid-out positions, so the list is scrolled first
        // and the holder awaited, since findViewHolderForAdapterPosition returns null until then.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int shown(RecyclerView list) {
        // Idles first so pending adapter changes, such as a name filter, are counted; a list with
        // no adapter counts as 0.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The next activity started for the given result, past the permission requests. */
    static ShadowActivity.IntentForResult startedForResult(MainActivity activity, int requestCode) throws Exception {
        // Each poll drops one intent whose request code differs; for example, a queue of codes 1
        // then 9807, sought with 9807, loses code 1 on the first poll and matches on the second.
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
            if (next != null && next.requestCode != requestCode) {
                shadowOf(activity).getNextStartedActivityForResult();
            }
            return next != null && next.requestCode == requestCode;
        });
        // The match was only peeked inside the wait, so it is taken off the queue here.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Every intent the activity started since the last call. */
    static List<Intent> started(MainActivity activity) {
        // Drains the started-activity queue, so a call whose result is ignored discards everything
        // started so far; the cash step uses this to look only at intents started after it.
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    private ShopModel shop(String id) {
        // Reads the shop document anew each call, so polling conditions see each write made by the
        // app.
        return db.collection("shops").document(id).get().getResult().toObject(ShopModel.class);
    }

    private static void type(View dialogOrView, int id, String text) {
        ((EditText) dialogOrView.findViewById(id)).setText(text);
    }

    @Test
    public void billImagesFromCameraAndGalleryAreStoredViewedAndRemovedUpToFive() throws Exception {
        // CAMERA is needed for slot 0, which uses the camera; WRITE_EXTERNAL_STORAGE is granted
        // alongside it.
        MainActivity activity = startSignedIn("+919822200001", "customer", "shop_bill_images", Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Slot 0 comes from the camera and slots 1 to 4 from the gallery, filling all five.
        addBillImage(activity, 0, true);
        for (int slot = 1; slot < 5; slot++) {
            addBillImage(activity, slot, false);
        }
        List<String> urls = cart(activity).getBill_image_urls();
        assertEquals(5, urls.size());
        // Stored URLs are prefixed with the service URL taken from the retailx.service.url system
        // property.
        assertTrue(urls.get(0).startsWith(System.getProperty("retailx.service.url")));
        // The stored URL can be fetched back into a bitmap.
        assertNotNull("stored image", BillImageHelper.getBitmapFromURL(urls.get(0)));

        // with five images every slot views its image: no sixth can be added
        activity.findViewById(R.id.bill_image_add_5).performClick();
        // Clicking a filled slot shows its image; the wait lasts until the image view has a
        // drawable.
        Dialog view = latestDialog();
        waitFor(() -> ((ImageView) view.findViewById(R.id.bill_photo_image_view)).getDrawable() != null);
        // The last URL is kept before removal so its absence can be checked afterwards.
        String removed = urls.get(4);
        view.findViewById(R.id.remove_bill_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, cart(activity).getBill_image_urls().size());
        assertFalse(cart(activity).getBill_image_urls().contains(removed));
        // After removal slot five is visible again, with four images left.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bill_image_add_5).getVisibility());
    }

    @Test
    public void aTypedAddressIsRemovedFromAShopWithoutAHandwrittenList() throws Exception {
        MainActivity activity = startSignedIn("+919822200004", "customer", "shop_typed_addresses");
        ShopModel saved = shop("shop_typed_addresses");
        AddressModel address = new AddressModel();
        address.setName("Kumar");
        address.setLine_1("12 North Street");
        address.setLine_2("Perambur");
        address.setCity("Chennai");
        address.setPincode("600011");
        // The shop is given one typed address and a null handwritten list, the case this test is
        // about.
        saved.setKeyboard_addresses(new ArrayList<>(List.of(address)));
        saved.setHandwriting_addresses(null);
        db.collection("shops").document("shop_typed_addresses").set(saved);
        // Waits until the shop held in GlobalData shows the null list, so the address screen is
        // built from the updated shop.
        waitFor(() -> GlobalData.getInstance().getShop().getHandwriting_addresses() == null);
        payForMilk(activity, 1);
        waitFor(() -> activity.findViewById(R.id.address_keyboard) != null);

        RecyclerView addresses = activity.findViewById(R.id.addresses_recycler_view);
        // Removal asks for confirmation; the positive button of the alert dialog confirms it.
        item(addresses, 0).findViewById(R.id.content_remove).performClick();
        ((android.app.AlertDialog) latestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the stored list and the shown list must empty, since a cleared view alone would not
        // prove that the document was written.
        waitFor(() -> shop("shop_typed_addresses").getKeyboard_addresses().isEmpty() && addresses.getAdapter().getItemCount() == 0);
        // An empty address list is hidden as INVISIBLE.
        assertEquals(View.INVISIBLE, addresses.getVisibility());
    }

    @Test
    public void checkoutWithANearbyShopByCashAfterAFailedUpiPayment() throws Exception {
        // 8.6 km from Anna Stores and 12.3 km from Marina Mart; shop_distance_to_show is 10 km
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // This point is fed to the shadow LocationManager as a GPS fix before the activity starts,
        // so the shop distances are measured from it.
        here.setLatitude(13.16);
        here.setLongitude(80.2707);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        MainActivity activity = startSignedIn("+919822200002", "customer", "shop_checkout", Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Quantity 2 is what yields the UPI amount of 54.0 asserted later.
        payForMilk(activity, 2);
        waitFor(() -> activity.findViewById(R.id.address_keyboard) != null);

        // a handwritten address: written on the canvas and saved as an image of the shop
        activity.findViewById(R.id.address_handwriting).performClick();
        // The handwriting canvas has no resource id and is found by the numeric id 1001.
        View canvas = activity.findViewById(1001);
        long t = SystemClock.uptimeMillis();
        // Down, move and up events with rising times form one stroke; each event keeps t as its
        // down time.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 40, 0));
        activity.findViewById(R.id.save_address).performClick();
        // Saving uploads the drawing and appends its URL to the shop's handwritten list.
        waitFor(() -> shop("shop_checkout").getHandwriting_addresses().size() == 1);
        RecyclerView addresses = activity.findViewById(R.id.addresses_recycler_view);
        waitFor(() -> addresses.getAdapter().getItemCount() == 1);

        // a second one is stored beside the first, then removed
        activity.findViewById(R.id.address_handwriting).performClick();
        // A different stroke, so that the second image differs from the first, as asserted below.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 20, 80, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 80, 20, 0));
        activity.findViewById(R.id.save_address).performClick();
        waitFor(() -> shop("shop_checkout").getHandwriting_addresses().size() == 2 && addresses.getAdapter().getItemCount() == 2);
        List<String> images = shop("shop_checkout").getHandwriting_addresses();
        assertFalse(images.get(0).equals(images.get(1)));
        // Position 1 is the second handwritten address, leaving one.
        item(addresses, 1).findViewById(R.id.content_remove).performClick();
        ((android.app.AlertDialog) latestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shop("shop_checkout").getHandwriting_addresses().size() == 1 && addresses.getAdapter().getItemCount() == 1);

        // a typed address: a field that is not valid is refused, then it is saved to the shop
        activity.findViewById(R.id.address_keyboard).performClick();
        // The form's root view is reached through its add button, so every field lookup covers the
        // whole dialog.
        View form = latestDialog().findViewById(R.id.add_address).getRootView();
        type(form, R.id.name_edit_text, "Kumar");
        type(form, R.id.address_1_edit_text, "12 North Street");
        type(form, R.id.address_2_edit_text, "Perambur");
        type(form, R.id.city_edit_text, "Chennai");
        // A four-digit pincode is refused with an error on the field and nothing is saved; the
        // six-digit one below is accepted.
        type(form, R.id.pincode_edit_text, "6000");
        form.findViewById(R.id.add_address).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.pincode_edit_text)).getError());
        assertTrue(shop("shop_checkout").getKeyboard_addresses().isEmpty());
        type(form, R.id.pincode_edit_text, "600011");
        form.findViewById(R.id.add_address).performClick();
        // Two shown means one typed address plus the handwritten one still stored.
        waitFor(() -> shop("shop_checkout").getKeyboard_addresses().size() == 1 && addresses.getAdapter().getItemCount() == 2);
        assertEquals("600011", shop("shop_checkout").getKeyboard_addresses().get(0).getPincode());

        // remove the handwritten one (listed after the typed ones), select the typed one
        item(addresses, 1).findViewById(R.id.content_remove).performClick();
        ((android.app.AlertDialog) latestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shop("shop_checkout").getHandwriting_addresses().isEmpty() && addresses.getAdapter().getItemCount() == 1);
        // Selecting the typed address moves on to the shop list.
        item(addresses, 0).findViewById(R.id.content_select).performClick();

        // the shops within the remote-config distance, filtered by name
        waitFor(() -> activity.findViewById(R.id.shops_display) != null && shown(activity.findViewById(R.id.shops_display)) > 0);
        RecyclerView shops = activity.findViewById(R.id.shops_display);
        // Only one shop falls inside the distance, the one at 8.6 km.
        assertEquals(1, shown(shops));
        assertTrue(((TextView) item(shops, 0).findViewById(R.id.phone_number)).getText().toString().contains("Anna Stores"));
        // "marina" shows nothing because that shop is already excluded by distance; the lowercase
        // "anna" still matching "Anna Stores" shows the name filter ignores case.
        type(activity.getWindow().getDecorView(), R.id.name_enter, "marina");
        assertEquals(0, shown(shops));
        type(activity.getWindow().getDecorView(), R.id.name_enter, "anna");
        assertEquals(1, shown(shops));
        // Clicking the shop's name picks it and opens order confirmation.
        item(shops, 0).findViewById(R.id.contact_name).performClick();

        // order confirmation: UPI without a success answer does not complete the order
        waitFor(() -> activity.findViewById(R.id.confirm_order) != null);
        // The confirmation text shows the selected typed address with its pincode.
        assertTrue(((TextView) activity.findViewById(R.id.view_text)).getText().toString().contains("600011"));
        ((android.widget.RadioButton) activity.findViewById(R.id.upi_option)).setChecked(true);
        activity.findViewById(R.id.confirm_order).performClick();
        // The activity starts the UPI intent with request code 9807.
        ShadowActivity.IntentForResult pay = startedForResult(activity, 9807);
        String orderId = cart(activity).getId();
        assertEquals("upi://pay", pay.intent.getData().getScheme() + "://" + pay.intent.getData().getAuthority());
        assertEquals(orderId, pay.intent.getData().getQueryParameter("tr"));
        assertEquals("54.0", pay.intent.getData().getQueryParameter("am"));
        // A cancelled result with no data is not a success answer.
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        // The failure is seen through a log under the "analytics" tag starting with
        // "payment_failed".
        waitFor(() -> ShadowLog.getLogsForTag("analytics").stream().anyMatch(log -> log.msg.startsWith("payment_failed")));
        // The order stays incomplete and the cart keeps the same id, so the same order can be paid
        // again.
        assertFalse("complete".equals(db.collection("orders").document(orderId).get().getResult().getString("status")));
        assertEquals(orderId, cart(activity).getId());

        // cash on delivery completes it and tells the shop through WhatsApp
        started(activity);
        ((android.widget.RadioButton) activity.findViewById(R.id.cod_option)).setChecked(true);
        activity.findViewById(R.id.confirm_order).performClick();
        // Cash completes the order and empties the cart; the wait needs both.
        waitFor(() -> "complete".equals(db.collection("orders").document(orderId).get().getResult().getString("status"))
                && cart(activity).getLineItems().isEmpty());
        OrderModel placed = db.collection("orders").document(orderId).get().getResult().toObject(OrderModel.class);
        // The order records the chosen shop's phone, the cod method and keyboard_address as the
        // mode of the selected typed address.
        assertEquals("+919800000001", placed.getOrder_sent_to_phone());
        assertEquals("cod", placed.getPayment_method());
        assertEquals("keyboard_address", placed.getAddress_mode());
        // Only intents started since the drain are searched; the one for the com.whatsapp package
        // is required.
        Intent whatsApp = started(activity).stream().filter(i -> "com.whatsapp".equals(i.getPackage())).findFirst().get();
        assertEquals("919800000001@s.whatsapp.net", whatsApp.getStringExtra("jid"));
        // The message text carries the order link ending in the order id.
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains("https://shop-orders.example/order?id=" + orderId));
        // After completion the confirmation screen is gone and the pay button is back.
        waitFor(() -> activity.findViewById(R.id.confirm_order) == null && activity.findViewById(R.id.pay_button) != null);
    }

    @Test
    public void aHandwrittenAddressIsSelectedFromAShopWithoutATypedAddressList() throws Exception {
        MainActivity activity = startSignedIn("+919822200003", "customer", "shop_no_typed_list", Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShopModel held = shop("shop_no_typed_list");
        // The typed list is null and two handwritten URLs under the service URL are stored.
        held.setKeyboard_addresses(null);
        String second = System.getProperty("retailx.service.url") + "/storage/address_2.png";
        held.setHandwriting_addresses(new ArrayList<>(List.of(System.getProperty("retailx.service.url") + "/storage/address_1.png", second)));
        db.collection("shops").document("shop_no_typed_list").set(held);
        // Waits until GlobalData's shop shows the null typed list before checkout opens.
        waitFor(() -> GlobalData.getInstance().getShop().getKeyboard_addresses() == null);
        payForMilk(activity, 1);
        waitFor(() -> activity.findViewById(R.id.addresses_recycler_view) != null);

        // Position 1 holds the second handwritten URL, so selecting it must set that URL on the
        // cart.
        item(activity.findViewById(R.id.addresses_recycler_view), 1).findViewById(R.id.content_select).performClick();
        waitFor(() -> activity.findViewById(R.id.shops_display) != null);
        assertEquals("handwriting_address", cart(activity).getAddress_mode());
        assertEquals(second, cart(activity).getAddress_image_url());
    }
}
