/*
 * Robolectric tests of the orders screens: sending an order's bill to a contact over WhatsApp, the
 * retailer's list of orders received, and the customer's own orders with the live-order bar. Each
 * test seeds completed orders through order(), starts MainActivity signed in with
 * CheckoutTest.startSignedIn, then clicks views by id and uses list() to wait until a RecyclerView
 * shows the expected row count. Two local classes take the place of device parts: DeviceContacts
 * answers contact queries with four fixed rows, and HostPdfDocument shadows PdfDocument so the
 * bill PDF can be written and read back. freshProcessState sets up external storage and clears the
 * GlobalData contacts before every test.
 */
package com.zenvodor.retailx;

import static com.zenvodor.retailx.CheckoutTest.item;
import static com.zenvodor.retailx.CheckoutTest.latestDialog;
import static com.zenvodor.retailx.CheckoutTest.shown;
import static com.zenvodor.retailx.CheckoutTest.startSignedIn;
import static com.zenvodor.retailx.CheckoutTest.started;
import static com.zenvodor.retailx.CheckoutTest.startedForResult;
import static com.zenvodor.retailx.ScreenshotTest.waitFor;
import static com.zenvodor.retailx.SignedInStart.cart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Singletons.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** J9 sending an order to a contact, J10 orders received, J11 my orders and the live order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrdersTest.HostPdfDocument.class)
public class OrdersTest {
    /**
     * Firestore handle set in freshProcessState and used by order() and the status assertions.
     */
    private FirebaseFirestore db;

    /** The device's contacts, as the contacts provider would answer them. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Name and number pairs in mixed formats: spaced, plain ten-digit, and one ten-digit
         * number that begins with 91.
         */
        static final String[][] ROWS = {{"Anitha", "98450 11111"}, {"Bala", "98450 22222"}, {"Chitra", "7010033333"}, {"Durai", "9176543210"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns follow whatever projection the caller asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < ROWS.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // Each cell is the name, the number, or, for any other column such as an id,
                    // the row index; Chitra's row gives 2 there.
                    row[c] = projection[c].equals(Phone.DISPLAY_NAME) ? ROWS[i][0] : projection[c].equals(Phone.NUMBER) ? ROWS[i][1] : i;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored; the caller only gets back the URI with id 99 appended.
            return ContentUris.withAppendedId(uri, 99);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type, and no deletes or updates are supported; each reports nothing done.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The device's PDF writer, which Robolectric lacks: pages get a bitmap canvas, and the file
     * written holds a header and the page count.
     */
    @Implements(PdfDocument.class)
    public static class HostPdfDocument {
        /**
         * Count of finished pages, written into the file by writeTo.
         */
        private int pages;

        /**
         * Empty body, so creating a PdfDocument under Robolectric needs no native document.
         */
        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
            // Page's constructor is not public, so it is reached by reflection.
            Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            page.setAccessible(true);
            // A bitmap canvas the size of the page, so the app's drawing calls have a real target.
            return page.newInstance(new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888)), info);
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
            pages++;
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            // A one-page bill gives "%PDF-1.4", then "% pages 1", then "%%EOF"; the send test only
            // checks the %PDF start.
            out.write(("%PDF-1.4\n% pages " + pages + "\n%%EOF\n").getBytes());
        }

        @Implementation
        protected void close() {
        }
    }

    @Before
    public void freshProcessState() throws Exception {
        // as on a device, the public folders (Documents for the bill PDF) lie in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The database handle is taken before SignedInStart.reset() runs.
        db = SignedInStart.db();
        SignedInStart.reset();
        // Clears the contacts held on the GlobalData singleton so no earlier test's list carries
        // over into this one.
        GlobalData.getInstance().setContacts(null);
    }

    /** A completed order of another shop's customer, with one line per product. */
    private OrderModel order(String id, String shopId, String sentTo, String processing, String updatedAt, String... productIds) {
        // Every line is qty 1 at the first variant's MRP, and the total adds up these MRPs; two
        // products give the sum of both MRPs.
        OrderModel order = new OrderModel();
        order.setId(id);
        order.setShop_id(shopId);
        order.setOrder_sent_to_phone(sentTo);
        // Sender phone shared by all seeded orders; the status test expects the WhatsApp message
        // to go to this number.
        order.setOrder_sent_from_phone("+919833300000");
        order.setStatus("complete");
        // Processing status drives the live-order bar and the status seek bars asserted below.
        order.setProcessing_status(processing);
        order.setUpdated_at_timestamp(updatedAt);
        for (String productId : productIds) {
            ProductModel product = db.collection("products").document(productId).get().getResult().toObject(ProductModel.class);
            int price = product.getVariants().get(0).getMrp();
            order.getLineItems().add(new LineItem(product.getVariants().get(0).getTotal_name_tamil(), 1, price, price, product.getVariants().get(0).getBarcode_id(), product));
            order.setTotal(order.getTotal() + price);
        }
        db.collection("orders").document(id).set(order);
        return order;
    }

    /**
     * Waits until the view exists and shows exactly count rows, then returns it.
     */
    private static RecyclerView list(MainActivity activity, int id, int count) throws Exception {
        waitFor(() -> activity.findViewById(id) != null && shown(activity.findViewById(id)) == count);
        return activity.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anOrderIsSentToAListedContactAndToATypedNumberAddedAsAContact() throws Exception {
        // Registers DeviceContacts under the contacts authority, so the app's contact queries are
        // answered by it.
        Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
        // Sent to the signed-in customer's own phone, so it appears as the one row after
        // open_orders.
        order("sendbill1", "shop_other", "+919000000003", "placed", "2024/03/01 10:00:00", "p_milk", "p_marie");
        // Contacts read and storage write permissions are granted for the contact list and the
        // bill PDF.
        MainActivity activity = startSignedIn("+919000000003", "customer", "shop_send_bill", Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.open_orders).performClick();
        item(list(activity, R.id.bills_recylcer_view, 1), 0).findViewById(R.id.send_bill).performClick();

        // the device's contacts, filtered by name and by number
        RecyclerView contacts = list(activity, R.id.contacts_display, 4);
        ((EditText) activity.findViewById(R.id.name_enter)).setText("bal");
        // "bal" matches only Bala, so the name filter ignores case.
        assertEquals(1, shown(contacts));
        assertTrue(text(item(contacts, 0), R.id.contact_name).contains("Bala"));
        ((EditText) activity.findViewById(R.id.phone_enter)).setText("70100");
        // After 70100 is typed one row is shown, and the jid below shows it is Chitra's.
        assertEquals(1, shown(contacts));
        item(contacts, 0).findViewById(R.id.contact_name).performClick();
        // Request code 4367 is the WhatsApp send.
        ShadowActivity.IntentForResult whatsApp = startedForResult(activity, 4367);
        assertEquals("com.whatsapp", whatsApp.intent.getPackage());
        // The jid is 91 plus the ten digits: 7010033333 gives 917010033333.
        assertEquals("917010033333@s.whatsapp.net", whatsApp.intent.getStringExtra("jid"));
        Uri pdf = whatsApp.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI's last segment names the file written to the Documents folder set up in
        // freshProcessState.
        File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), pdf.getLastPathSegment());
        // The file holds what HostPdfDocument.writeTo wrote.
        assertTrue(new String(Files.readAllBytes(pdfFile.toPath())).startsWith("%PDF"));

        // a 10-digit mobile number that itself starts with 91 keeps all its digits
        ((EditText) activity.findViewById(R.id.name_enter)).setText("durai");
        item(contacts, 0).findViewById(R.id.contact_name).performClick();
        // 9176543210 becomes 919176543210; its own leading 91 is not taken for a country code.
        assertEquals("919176543210@s.whatsapp.net", startedForResult(activity, 4367).intent.getStringExtra("jid"));

        // a typed number that is no contact yet is added first, then sent to
        ((EditText) activity.findViewById(R.id.phone_enter)).setText("9345678901");
        activity.findViewById(R.id.enter).performClick();
        // Request code 4368 is the add-contact screen, opened before any send.
        ShadowActivity.IntentForResult addContact = startedForResult(activity, 4368);
        assertEquals(ContactsContract.Intents.Insert.ACTION, addContact.intent.getAction());
        // The typed number is passed to the insert screen unchanged.
        assertEquals("9345678901", addContact.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // Only after RESULT_OK comes back is the WhatsApp send started.
        shadowOf(activity).receiveResult(addContact.intent, Activity.RESULT_OK, null);
        whatsApp = startedForResult(activity, 4367);
        // 9345678901 becomes 919345678901.
        assertEquals("919345678901@s.whatsapp.net", whatsApp.intent.getStringExtra("jid"));
        assertTrue(whatsApp.intent.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void receivedOrdersNewestFirstWithStatusChangeDetailsAndEditBill() throws Exception {
        // Two completed orders to this phone, one to another phone and one still building; the
        // list below shows only the first two.
        order("recv_old", "shop_a", "+919000000002", "placed", "2024/03/01 09:00:00", "p_milk");
        OrderModel recvNew = order("recv_new", "shop_b", "+919000000002", "placed", "2024/03/02 09:00:00", "p_marie", "p_bath_soap");
        order("recv_other", "shop_c", "+919000000099", "placed", "2024/03/03 09:00:00", "p_milk");
        OrderModel building = order("recv_building", "shop_d", "+919000000002", "placed", "2024/03/04 09:00:00", "p_milk");
        building.setStatus("building");
        db.collection("orders").document("recv_building").set(building);
        MainActivity activity = startSignedIn("+919000000002", "retailer", "shop_received");
        ComponentName whatsAppApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registers a WhatsApp activity that accepts https VIEW links, so the status message
        // intent can resolve to that package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsAppApp);
        IntentFilter link = new IntentFilter(Intent.ACTION_VIEW);
        link.addCategory(Intent.CATEGORY_DEFAULT);
        link.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsAppApp, link);

        // The open-orders button is visible for a retailer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_orders).getVisibility());
        activity.findViewById(R.id.open_orders).performClick();
        RecyclerView orders = list(activity, R.id.bills_recylcer_view, 2);
        // Newest first by updated time: 03/02 before 03/01.
        assertEquals("order id - recv_new", text(item(orders, 0), R.id.bill_id));
        assertEquals("order id - recv_old", text(item(orders, 1), R.id.bill_id));

        // the status dialog saves the order and tells the customer through WhatsApp
        started(activity);
        item(orders, 0).findViewById(R.id.order_status_button).performClick();
        // The root view of the latest dialog, reached through its set_status button.
        View dialog = latestDialog().findViewById(R.id.set_status).getRootView();
        ((RadioGroup) dialog.findViewById(R.id.order_status_group)).check(R.id.status_packed);
        dialog.findViewById(R.id.set_status).performClick();
        // Waits until the new processing status is saved in Firestore.
        waitFor(() -> "packed".equals(db.collection("orders").document("recv_new").get().getResult().getString("processing_status")));
        // Among the started intents, the first one aimed at the WhatsApp package.
        Intent told = started(activity).stream().filter(i -> "com.whatsapp".equals(i.getPackage())).findFirst().get();
        // The message goes to the order's sender number from order().
        assertTrue(told.getDataString().startsWith("https://api.whatsapp.com/send?phone=+919833300000&text="));
        assertTrue(Uri.decode(told.getData().getQueryParameter("text")).endsWith("is packed"));

        // order details shows its lines
        item(orders, 0).findViewById(R.id.bill_details).performClick();
        RecyclerView lines = list(activity, R.id.order_line_items_view, 2);
        // Rows are numbered from 1, so the second line reads "2. " plus its name.
        assertEquals("2. " + recvNew.getLineItems().get(1).getName(), text(item(lines, 1), R.id.name));
        activity.findViewById(R.id.order_view_back).performClick();

        // edit bill loads the order into the cart
        item(list(activity, R.id.bills_recylcer_view, 2), 1).findViewById(R.id.edit_bill).performClick();
        // The cart keeps the order's own id, and its one line is shown in the cart list.
        waitFor(() -> "recv_old".equals(cart(activity).getId()) && activity.findViewById(R.id.cart) != null
                && shown(activity.findViewById(R.id.cart)) == 1);
    }

    @Test
    public void myOrdersAndTheLiveOrderBar() throws Exception {
        String shop = "shop_my_orders";
        // Every order goes to a phone other than the signed-in one, so my orders lists them by
        // shop and not by phone.
        order("mine_first", shop, "+919800000002", "delivered", "2024/04/01 09:00:00", "p_milk");
        order("mine_live", shop, "+915550000005", "confirmed", "2024/04/02 09:00:00", "p_marie", "p_milk");
        // The building order must appear neither in the bar nor in the list.
        OrderModel building = order("mine_building", shop, "+919800000002", "na", "2024/04/03 09:00:00", "p_milk");
        building.setStatus("building");
        db.collection("orders").document("mine_building").set(building);
        MainActivity activity = startSignedIn("+919822200003", "customer", shop);

        // the live-order bar follows the latest live order
        View bar = activity.findViewById(R.id.order_status);
        SeekBar seek = activity.findViewById(R.id.order_status_seek);
        // The bar is expanded, and confirmed maps to progress 1.
        waitFor(() -> bar.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && seek.getProgress() == 1);
        OrderModel live = db.collection("orders").document("mine_live").get().getResult().toObject(OrderModel.class);
        live.setProcessing_status("out_for_delivery");
        db.collection("orders").document("mine_live").set(live);
        // out_for_delivery maps to progress 3, and the bar shows the new status.
        waitFor(() -> seek.getProgress() == 3 && text(bar, R.id.order_status_text).contains("out_for_delivery"));

        // tapping it opens page_3: the shop's completed orders from order_indexes, newest first
        bar.performClick();
        RecyclerView mine = list(activity, R.id.bills_recylcer_view, 2);
        // Tapping the bar selected the page_3 tab.
        assertEquals(R.id.page_3, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(text(item(mine, 0), R.id.order_id).contains("mine_live"));
        // Seek bar values: confirmed 1, packed 2, out_for_delivery 3, delivered 4.
        assertEquals(3, ((SeekBar) item(mine, 0).findViewById(R.id.order_status)).getProgress());
        // The count after the prefix is mine_live's two lines.
        assertEquals("பொ. எண் - 2", text(item(mine, 0), R.id.order_qty));
        assertTrue(text(item(mine, 1), R.id.order_id).contains("mine_first"));
        // mine_first is delivered, so its bar is at 4.
        assertEquals(4, ((SeekBar) item(mine, 1).findViewById(R.id.order_status)).getProgress());
        item(mine, 0).findViewById(R.id.order_items).performClick();
        // Its item list shows mine_live's two lines.
        list(activity, R.id.order_line_items_view, 2);

        // back in the cart, close hides the bar
        activity.findViewById(R.id.order_view_back).performClick();
        list(activity, R.id.bills_recylcer_view, 2);
        activity.findViewById(R.id.orders_close).performClick();
        waitFor(() -> activity.findViewById(R.id.close_order_status) != null);
        // The bar is looked up again here instead of reusing the earlier view.
        View shownBar = activity.findViewById(R.id.order_status);
        waitFor(() -> shownBar.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT);

        // a newer live order takes the bar
        order("mine_live_newer", shop, "+915550000005", "packed", "2024/04/05 09:00:00", "p_milk");
        SeekBar shownSeek = activity.findViewById(R.id.order_status_seek);
        waitFor(() -> shownSeek.getProgress() == 2 && text(shownBar, R.id.order_id).contains("mine_live_newer"));
        activity.findViewById(R.id.close_order_status).performClick();
        // Closing shrinks the bar to a height of 1 rather than hiding it.
        assertEquals(1, shownBar.getLayoutParams().height);
    }

    @Test
    public void anOrderWithoutABillImageListShowsNoBillImageButtonInEitherList() throws Exception {
        // sent to this shopkeeper's phone from its own shop: listed in orders received and in my orders
        String shop = "shop_no_bill_list";
        // Sent to the shopkeeper's own phone from its own shop, so it appears in both lists.
        OrderModel order = order("no_bill_list", shop, "+919000000004", "placed", "2024/05/01 09:00:00", "p_milk");
        Field billImages = OrderModel.class.getDeclaredField("bill_image_urls");
        billImages.setAccessible(true);
        // bill_image_urls is set to null through reflection on the declared field, then the order
        // is saved again.
        billImages.set(order, null);
        db.collection("orders").document("no_bill_list").set(order);
        MainActivity activity = startSignedIn("+919000000004", "retailer", shop);

        activity.findViewById(R.id.open_orders).performClick();
        // In orders received, the add-bill-image button is not visible.
        assertNotEquals(View.VISIBLE, item(list(activity, R.id.bills_recylcer_view, 1), 0).findViewById(R.id.bill_image_add_1).getVisibility());
        activity.findViewById(R.id.orders_close).performClick();
        // Waits until closing has removed the list before switching tabs.
        waitFor(() -> activity.findViewById(R.id.bills_recylcer_view) == null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_3);
        // In my orders, on page_3, the same button is not visible either.
        assertNotEquals(View.VISIBLE, item(list(activity, R.id.bills_recylcer_view, 1), 0).findViewById(R.id.bill_image_add_1).getVisibility());
    }
}
