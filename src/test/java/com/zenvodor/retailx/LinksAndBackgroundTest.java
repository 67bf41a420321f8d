/*
 * Robolectric tests for work the app does beside its screens: a notification service, opening an
 * order from a link, back-filling image URLs from Firebase Storage, and handing a UPI link to a
 * pay app. Each test seeds Firestore or Storage through the shared db handle, starts the app or
 * calls a helper, and then asserts on what was posted, loaded or written. sentOrder saves a
 * completed order of another shop built from a stored seed product, which gives the notification
 * and link tests an order to react to. Asynchronous Firestore and Storage work is awaited with
 * waitFor before each assertion.
 */
package com.zenvodor.retailx;

import static com.zenvodor.retailx.ScreenshotTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Models.CategoryModel;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Services.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** What runs beside the screens: J16 new-order notification, J17 order link, J20 image URL back-fill, J21 UPI link. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndBackgroundTest {
    /**
     * Firestore handle from SignedInStart.db(), set before every test and used by all the seeding
     * and reading helpers below.
     */
    private FirebaseFirestore db;

    @Before
    public void noUser() throws Exception {
        // The handle is fetched first and SignedInStart.reset() runs next, on every test, so each
        // test begins from the same reset state.
        db = SignedInStart.db();
        SignedInStart.reset();
    }

    private ProductModel product(String seedId) {
        // getResult() on a Task throws IllegalStateException if the task has not completed, so
        // this relies on the read being done by the time get() returns.
        return db.collection("products").document(seedId).get().getResult().toObject(ProductModel.class);
    }

    /** A completed order of another shop with one line of the seed product's first variant. */
    private OrderModel sentOrder(String id, String toPhone, String updatedAt, String seedId, int qty, int price) {
        ProductModel product = product(seedId);
        // Takes the first variant's barcode, so the seed product must have at least one variant.
        String barcode = product.getVariants().get(0).getBarcode_id();
        OrderModel order = new OrderModel();
        order.setId(id);
        // The order belongs to a shop other than the ones the tests start in.
        order.setShop_id("shop_elsewhere");
        order.setStatus("complete");
        order.setOrder_sent_to_phone(toPhone);
        order.setOrder_sent_from_phone("+919800000077");
        order.setUpdated_at_timestamp(updatedAt);
        // Amount is qty times price, for example 3 × 1000 = 3000 for the p_marie order in the
        // notification test.
        order.getLineItems().add(new LineItem(product.getProduct_full_name_tamil(), qty, price, qty * price, barcode, product));
        // The order total is the single line's amount.
        order.setTotal(qty * price);
        db.collection("orders").document(id).set(order);
        return order;
    }

    @Test
    public void notificationServicePostsOnlyOrdersSentAfterItsStart() throws Exception {
        UserModel user = SignedInStart.customer("+919855500001");
        // Dated and saved before the service starts, so it is an order that must not be notified.
        sentOrder("ord_j16_before", user.getPhone_number(), "2024/01/01 10:00:00", "p_milk", 1, 2700);
        SignedInStart.start(user, "shop_j16", null);
        // Starting signed in is expected to start NotificationService; its intent is reused to
        // build the service under test.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // create() then startCommand with startId 1; a second start follows below with startId 2.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> true);
        // The order saved before the start has produced no notification.
        assertEquals(0, notifications.size());
        // a second start keeps one listener, and the orders already there stay silent
        service.startCommand(0, 2);
        waitFor(() -> true);
        assertEquals(0, notifications.size());

        // Saved after both starts with a later timestamp; 3 × 1000 gives a total of 3000.
        sentOrder("ord_j16_new", user.getPhone_number(), "2024/01/02 10:00:00", "p_marie", 3, 1000);
        waitFor(() -> notifications.size() == 1);
        waitFor(() -> true);
        // Still exactly one after waiting again, so the two starts did not post the order twice.
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("ordr", posted.getChannelId());
        // The total 3000 shows as 30.0, the stored total divided by 100, and the sender is the
        // phone that sentOrder sets.
        assertEquals("From - +919800000077 Total - 30.0", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void orderLinkLoadsTheOrderUnderANewIdWithThisShopsItems() throws Exception {
        // Soap order: 2 × 3500 = 7000 as stored.
        sentOrder("ord_j17_a", "+919800000001", "2024/01/03 10:00:00", "p_bath_soap", 2, 3500);
        sentOrder("ord_j17_b", "+919800000001", "2024/01/03 11:00:00", "p_sunflower_oil", 1, 16000);
        ShopItemModel item = new ShopItemModel();
        item.setId("si_j17_soap");
        item.setShop_id("shop_j17");
        item.setBarcode_id("8901000000019");
        item.setSale_price(3300);
        db.collection("shop_items").document(item.getId()).set(item);
        ActivityController<MainActivity> controller = SignedInStart.start(SignedInStart.customer("+919855500002"), "shop_j17",
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop-orders.example/order?id=ord_j17_a")));
        MainActivity activity = controller.get();

        // Waits until the cart reports it was loaded from the link.
        waitFor(() -> SignedInStart.cart(activity).isLoaded_from_whatsapp());
        OrderModel cart = SignedInStart.cart(activity);
        // The loaded cart gets a fresh id, so editing it does not overwrite the sent order.
        assertNotEquals("ord_j17_a", cart.getId());
        LineItem line = cart.getLineItems().get(0);
        assertEquals("8901000000019", line.getBarcode_id());
        assertEquals(3300, (int) line.getPrice());
        // The shop's sale price replaces the order's price: 2 × 3300 = 6600 instead of 7000.
        assertEquals(6600, cart.getTotal());
        // The line's product now carries this shop's item under its first variant.
        assertEquals("si_j17_soap", line.getProduct().getVariants().get(0).getShop_items().get(0).getId());

        // A second link is delivered to the running activity through onNewIntent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop-orders.example/order?id=ord_j17_b")));
        waitFor(() -> SignedInStart.cart(activity).getLineItems().get(0).getBarcode_id().equals("8901000000040"));
        assertNotEquals("ord_j17_b", SignedInStart.cart(activity).getId());
        // No shop item was seeded for the oil barcode, so the line keeps the order's 1 × 16000.
        assertEquals(16000, SignedInStart.cart(activity).getTotal());
    }

    private ProductModel stored(String id) {
        // Reads a product back fresh, so each call sees the latest back-filled fields.
        return db.collection("products").document(id).get().getResult().toObject(ProductModel.class);
    }

    private String imageUrl(String path) {
        // Download URL of a Storage path, read synchronously; only paths that were uploaded can
        // give one.
        return FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl().getResult().toString();
    }

    @Test
    public void imageBackFillWritesTheStorageUrlsOfTheImagesThatExist() throws Exception {
        for (String id : new String[]{"p_j20_a", "p_j20_b"}) {
            ProductModel product = product("p_lemon");
            // Two copies of the p_lemon seed under new ids, with the id also used as barcode on
            // the product and its first variant.
            product.setId(id);
            product.getBarcode_ids().set(0, id);
            product.getVariants().get(0).setBarcode_id(id);
            CategoryModel category = product.getCategories().get(0);
            // A category name unique to each copy, so each category image path belongs to one
            // product only.
            category.setCategory_name_tamil("பிரிவு " + id);
            db.collection("products").document(id).set(product);
        }
        // Only p_j20_a gets images; the paths are built from the barcode with .webp and from the
        // category name with .jpg.
        FirebaseStorage.getInstance().getReference().child("/productImages/productImages/p_j20_a.webp").putBytes(new byte[]{1});
        FirebaseStorage.getInstance().getReference().child("/categoryImages/பிரிவு p_j20_a.jpg").putBytes(new byte[]{2});

        // The variant pass runs first and is awaited before the category pass starts.
        MiscHelper.setImageUrls();
        String variantUrl = imageUrl("/productImages/productImages/p_j20_a.webp");
        waitFor(() -> variantUrl.equals(stored("p_j20_a").getVariants().get(0).getImage_url()));
        MiscHelper.setCategoryImageUrls();
        String categoryUrl = imageUrl("/categoryImages/பிரிவு p_j20_a.jpg");
        waitFor(() -> categoryUrl.equals(stored("p_j20_a").getCategories().get(0).getImage_url()));
        // The variant URL survives the category write.
        assertEquals(variantUrl, stored("p_j20_a").getVariants().get(0).getImage_url());
        // p_j20_b has no images in Storage, so both of its URL fields stay empty.
        assertEquals("", stored("p_j20_b").getVariants().get(0).getImage_url());
        assertEquals("", stored("p_j20_b").getCategories().get(0).getImage_url());
    }

    @Test
    public void upiLinkStartsThePayAppWithItsFieldsAndNothingIsPaid() throws Exception {
        // UPI fields: payee address, payee name, transaction ref, note and amount.
        String link = "upi://pay?pa=anna@upi&pn=Anna%20Stores&tr=TR2024&tn=Rice%20order&am=150.00";
        // setup() runs the activity through create, start and resume with the link as its launch
        // intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 9806 marks the pay app's result.
        assertEquals(9806, pay.requestCode);
        assertEquals(Intent.ACTION_VIEW, pay.intent.getAction());
        Uri upi = pay.intent.getData();
        assertEquals("upi://pay", upi.getScheme() + "://" + upi.getAuthority());
        // Each field passes through decoded, and cu=INR is added even though the link has no cu.
        assertEquals("anna@upi|Anna Stores|TR2024|Rice order|150.00|INR", String.join("|", upi.getQueryParameter("pa"), upi.getQueryParameter("pn"),
                upi.getQueryParameter("tr"), upi.getQueryParameter("tn"), upi.getQueryParameter("am"), upi.getQueryParameter("cu")));
        // A cancelled result from the pay app shows the failure toast.
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());

        MainActivity noAmount = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("&am=150.00", "")))).setup().get();
        // Without an am parameter no pay app is started at all.
        assertNull(shadowOf(noAmount).getNextStartedActivityForResult());
    }
}
