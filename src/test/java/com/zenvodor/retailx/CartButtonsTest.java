/*
 * Checks three cart-screen buttons under Robolectric, each test starting from a state cleared
 * beforehand. The referral dialog must show, copy and share the user's own code, then accept a
 * known code and refuse an unknown one. The customer-care dialog must open a chat link or the
 * dialer. The explainer video button must download from Firebase Storage once and then reuse the
 * saved file. Each test builds a customer through SignedInStart, starts MainActivity for a named
 * shop and clicks views. It waits on asynchronous results with waitFor before asserting on
 * intents, toasts, the clipboard, files or the stored user document.
 */
package com.zenvodor.retailx;

import static com.zenvodor.retailx.ScreenshotTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.zenvodor.retailx.Models.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** The buttons of the cart: J14 referral, J15 customer care, J18 explainer video. */
@RunWith(RobolectricTestRunner.class)
public class CartButtonsTest {
    private FirebaseFirestore db;

    /**
     * Runs before every test: db is fetched first and kept for direct reads and writes, then reset
     * clears the shared state.
     */
    @Before
    public void noUser() throws Exception {
        db = SignedInStart.db();
        SignedInStart.reset();
    }

    /**
     * Signs in a new customer whose own referral code is myCode, using a shop id built from it
     * (mycode0001 gives shop_mycode0001). It then opens the referral dialog and waits until a
     * dialog exists before returning it.
     */
    private Dialog openReferral(String phone, String myCode) throws Exception {
        UserModel user = SignedInStart.customer(phone);
        user.setMy_referral_code(myCode);
        MainActivity activity = SignedInStart.start(user, "shop_" + myCode, null).get();
        activity.findViewById(R.id.open_referral).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the signed-in user's document from Firestore on every call, so callers see writes made
     * after a dialog action.
     */
    private UserModel me() {
        return db.collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get().getResult().toObject(UserModel.class);
    }

    @Test
    public void referralShowsCopiesAndSharesTheOwnCodeAndRecordsTheReferrer() throws Exception {
        // A second stored user whose code the dialog must find; its phone number is what should
        // land in the new user's referred_by_phone_num.
        UserModel referrer = new UserModel("uid_referrer");
        referrer.setPhone_number("+919833300009");
        referrer.setMy_referral_code("refer00001");
        db.collection("users").document(referrer.getId()).set(referrer);
        Dialog dialog = openReferral("+919833300001", "mycode0001");
        assertEquals("mycode0001", ((TextView) dialog.findViewById(R.id.display_referral_code)).getText().toString());

        dialog.findViewById(R.id.copy_referral_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) dialog.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("mycode0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.share_referral_code).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Referral Code - mycode0001"));

        ((EditText) dialog.findViewById(R.id.enter_referral_code)).setText("refer00001");
        // Typing the code does not enable the button at once, so the test polls until the code has
        // been checked before clicking.
        waitFor(() -> dialog.findViewById(R.id.set_referral_code).isEnabled());
        dialog.findViewById(R.id.set_referral_code).performClick();
        // Polled because saving the referrer happens asynchronously; both the referrer's phone
        // number and the code must be recorded.
        waitFor(() -> "+919833300009".equals(me().getReferred_by_phone_num()));
        assertEquals("refer00001", me().getReferred_by_code());
    }

    @Test
    public void unknownReferralCodeIsRefused() throws Exception {
        Dialog dialog = openReferral("+919833300002", "mycode0002");
        ((EditText) dialog.findViewById(R.id.enter_referral_code)).setText("nobody0000");
        // No stored user holds this code, so the check ends with this toast, the button stays
        // disabled and the user's referred_by_code is never set to it.
        waitFor(() -> "Please Check the Code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.findViewById(R.id.set_referral_code).isEnabled());
        assertNotEquals("nobody0000", me().getReferred_by_code());
    }

    @Test
    public void customerCareMessagesOrCallsTheReseller() throws Exception {
        // Registers a chat activity that can handle https view intents, so an intent aimed at that
        // package resolves in the shadow package manager.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, links);
        UserModel user = SignedInStart.customer("+919833300003");
        user.setReseller_store_name("Velu Stores");
        user.setReseller_phone("+91 98444 00001");
        MainActivity activity = SignedInStart.start(user, "shop_care", null).get();
        TextView care = activity.findViewById(R.id.customer_care);
        // The label shows the store name with the phone number cut down to ten digits: +91 98444
        // 00001 becomes 9844400001.
        assertEquals("Velu Stores (9844400001)", care.getText().toString());

        care.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.whatsapp_msg).performClick();
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", message.getPackage());
        // The chat link keeps the full +919844400001, while the dial intent below uses only the
        // ten digits.
        assertTrue(message.getDataString().startsWith("https://api.whatsapp.com/send?phone=+919844400001&text="));
        dialog.findViewById(R.id.call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9844400001", call.getDataString());
    }

    @Test
    public void explainerVideoIsDownloadedOnceAndOpened() throws Exception {
        // Grants write access to external storage before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's shared storage: Documents lies under the root that the FileProvider's external-path names
        Path sdcard = Files.createTempDirectory("sdcard");
        // The root and the public directory both point at the same temp folder, so Documents
        // resolves inside it and the file can be checked directly.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        MainActivity activity = SignedInStart.start(SignedInStart.customer("+919833300004"), "shop_video", null).get();
        // The path where the downloaded video is expected to be saved.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "customer_demo_video_4.mp4");

        // a failed download leaves no file, so the next tap downloads again
        activity.findViewById(R.id.open_explainer_video).performClick();
        // Nothing has been uploaded yet, so the first download fails with this toast.
        waitFor(() -> "Unable to download the video".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(video.exists());
        // Uploads three bytes, so the second tap has a file to fetch.
        FirebaseStorage.getInstance().getReference().child("customer_demo_video_4.mp4").putBytes(new byte[]{1, 2, 3});

        activity.findViewById(R.id.open_explainer_video).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // The view intent carries a content URI that maps the Documents file through the
        // provider's documents path, not a raw file path.
        assertEquals("content://com.zenvodor.retailx.provider/documents/customer_demo_video_4.mp4", view.getDataString());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(video.toPath()));

        // Changes the stored bytes: the third tap must open the same URI while the saved file
        // still holds 1, 2, 3, which shows that it was not downloaded again.
        FirebaseStorage.getInstance().getReference().child("customer_demo_video_4.mp4").putBytes(new byte[]{4});
        activity.findViewById(R.id.open_explainer_video).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(video.toPath()));
    }
}
