package com.zenvodor.retailx;

import static com.zenvodor.retailx.ScreenshotTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenvodor.retailx.Helpers.BillImageHelper;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ShopModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.OrdersViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** J7 bill images and J8 checkout with a shop, with the branches they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private static FirebaseFirestore db;

    @Before
    public void freshProcessState() throws Exception {
        System.setProperty("retailx.firestore.seed", "stubs/seed.json");
        db = FirebaseFirestore.getInstance();
        Field currentUser = FirebaseAuth.class.getDeclaredField("currentUser");
        currentUser.setAccessible(true);
        currentUser.set(FirebaseAuth.getInstance(), null);
        GlobalData.getInstance().setUser(null);
        GlobalData.getInstance().setShop_id(null);
        GlobalData.getInstance().setContacts(null);
    }

    /** A signed-in customer with a shop of the given id, started at the home screen. */
    static MainActivity startSignedIn(String phone, String shopId, String... permissions) throws Exception {
        System.setProperty("retailx.phone", phone);
        FirebaseUser signedIn = FirebaseAuth.getInstance().signInWithPhoneNumber().getResult();
        UserModel user = new UserModel(signedIn.getUid());
        user.setPhone_number(phone);
        user.setUser_type("customer");
        FirebaseFirestore.getInstance().collection("users").document(user.getId()).set(user);
        ShopModel shop = new ShopModel();
        shop.setId(shopId);
        shop.setOwner(user);
        FirebaseFirestore.getInstance().collection("shops").document(shopId).set(shop);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.pay_button) != null && activity.findViewById(R.id.pay_button).getVisibility() == View.VISIBLE
                && currentOrder(activity).getId() != null);
        return activity;
    }

    static OrderModel currentOrder(MainActivity activity) {
        return new ViewModelProvider(activity).get(OrdersViewModel.class).getOrders().getValue().get(0);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static File jpeg(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the bill image slot, picks camera or gallery and hands back the photo. */
    private static void addBillImage(MainActivity activity, int slot, boolean camera) throws Exception {
        int before = currentOrder(activity).getBill_image_urls().size();
        activity.findViewById(slotId(slot)).performClick();
        latestDialog().findViewById(camera ? R.id.open_camera : R.id.open_gallery).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
            assertEquals(9984, started.requestCode);
            jpeg(BillImageHelper.billPhotoFile);
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, started.intent.getAction());
            assertEquals(9985, started.requestCode);
            File picked = jpeg(File.createTempFile("gallery", ".jpg"));
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        waitFor(() -> currentOrder(activity).getBill_image_urls().size() == before + 1);
    }

    private static int slotId(int slot) {
        return new int[] {R.id.bill_image_add_1, R.id.bill_image_add_2, R.id.bill_image_add_3, R.id.bill_image_add_4, R.id.bill_image_add_5}[slot];
    }

    @Test
    public void billImagesFromCameraAndGalleryAreStoredViewedAndRemovedUpToFive() throws Exception {
        MainActivity activity = startSignedIn("+919822200001", "shop_bill_images", Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addBillImage(activity, 0, true);
        for (int slot = 1; slot < 5; slot++) {
            addBillImage(activity, slot, false);
        }
        List<String> urls = currentOrder(activity).getBill_image_urls();
        assertEquals(5, urls.size());
        assertTrue(urls.get(0).startsWith(System.getProperty("retailx.service.url")));
        assertNotNull("stored image", BillImageHelper.getBitmapFromURL(urls.get(0)));

        // with five images every slot views its image: no sixth can be added
        activity.findViewById(R.id.bill_image_add_5).performClick();
        Dialog view = latestDialog();
        waitFor(() -> ((ImageView) view.findViewById(R.id.bill_photo_image_view)).getDrawable() != null);
        String removed = urls.get(4);
        view.findViewById(R.id.remove_bill_photo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, currentOrder(activity).getBill_image_urls().size());
        assertTrue(!currentOrder(activity).getBill_image_urls().contains(removed));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bill_image_add_5).getVisibility());
    }
}
