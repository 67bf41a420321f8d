/*
 * Robolectric tests that start MainActivity on a Firestore seeded from the file named by the
 * retailx.firestore.seed setting, with the signed-in phone number taken from retailx.phone. Each
 * test stores its own documents, builds the activity, polls with waitFor until the expected screen
 * or data appears, and then checks the UI, Firestore documents, logs or the next started activity.
 * The FirebaseAuth and GlobalData singletons are shared across tests, so each test resets them
 * first, and the seed setting is set before the Firestore instance is fetched.
 */
package com.zenvodor.retailx;

import static com.zenvodor.retailx.ScreenshotTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Models.ShopModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

/** J1: first start and sign-up from a fresh install, and the later start of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SignUpAndStartTest {
    /**
     * Firestore handle for the current test, fetched again in every setup.
     */
    private FirebaseFirestore db;

    /**
     * Clears the signed-in user and the held user and shop id, since these singletons would
     * otherwise carry one test's sign-in into the next.
     */
    @Before
    public void freshProcessState() throws Exception {
        System.setProperty("retailx.firestore.seed", "stubs/seed.json");
        db = FirebaseFirestore.getInstance();
        // The current user is cleared by reflection, and setAccessible lets the write through even
        // if the field is not public.
        Field currentUser = FirebaseAuth.class.getDeclaredField("currentUser");
        currentUser.setAccessible(true);
        currentUser.set(FirebaseAuth.getInstance(), null);
        GlobalData.getInstance().setUser(null);
        GlobalData.getInstance().setShop_id(null);
    }

    /**
     * Home counts as shown only when the pay button exists and is visible, category_button_1
     * exists and a view with id 1001 exists; any missing view makes this false.
     */
    private static boolean homeShows(MainActivity activity) {
        View pay = activity.findViewById(R.id.pay_button);
        return pay != null && pay.getVisibility() == View.VISIBLE && activity.findViewById(R.id.category_button_1) != null
                && activity.findViewById(1001) != null;
    }

    /**
     * Reads product ids from the activity-scoped AllProductsViewModel after idling the main looper
     * so that posted LiveData values land; the value must already be set.
     */
    private static List<String> productIds(MainActivity activity) {
        MutableLiveData<List<ProductModel>> products = new ViewModelProvider(activity).get(AllProductsViewModel.class).getAllProducts();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return products.getValue().stream().map(ProductModel::getId).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void freshInstallSignsUpAShopkeeperWhoReadsTheWholesaleCatalogue() throws Exception {
        System.setProperty("retailx.phone", "+919811100001");
        // Copies the seeded p_marie into wholesale_products as w_marie, so the catalogue the
        // retailer sees can be told apart: w_marie must appear and p_marie must not.
        ProductModel wholesale = db.collection("products").document("p_marie").get().getResult().toObject(ProductModel.class);
        wholesale.setId("w_marie");
        db.collection("wholesale_products").document("w_marie").set(wholesale);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.images_view_pager) != null);
        ViewPager2 pages = activity.findViewById(R.id.images_view_pager);
        // Next, next, back moves the pager 0 → 1 → 2 → 1, so page 1 is expected, and onboarding
        // still hides home.
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.back).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertFalse(homeShows(activity));
        // Three more clicks leave onboarding, after which the user-type dialog is awaited.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.next).performClick();
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog userType = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second list item; the assertions below show that it saves the user as
        // "retailer".
        shadowOf(userType).clickOnItem(1);
        userType.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> homeShows(activity));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserModel user = db.collection("users").document(uid).get().getResult().toObject(UserModel.class);
        assertEquals("retailer", user.getUser_type());
        assertEquals("+919811100001", user.getPhone_number());
        // Sign-up must create exactly one shop whose owner.id is the new uid.
        assertEquals(1, db.collection("shops").whereEqualTo("owner.id", uid).get().getResult().getDocuments().size());
        assertTrue(ShadowLog.getLogsForTag("fcm_sub").stream().anyMatch(log -> log.msg.equals("retailer_fcm sub success")));
        waitFor(() -> productIds(activity).contains("w_marie"));
        assertFalse(productIds(activity).contains("p_marie"));
    }

    @Test
    public void laterStartSkipsOnboardingAndLoadsUniversalAndLocalProducts() throws Exception {
        System.setProperty("retailx.phone", "+919811100002");
        // Signing in before the activity starts means it finds a current user and skips
        // onboarding.
        FirebaseUser signedIn = FirebaseAuth.getInstance().signInWithPhoneNumber().getResult();
        UserModel user = new UserModel(signedIn.getUid());
        user.setPhone_number(signedIn.getPhoneNumber());
        user.setUser_type("customer");
        db.collection("users").document(user.getId()).set(user);
        ShopModel shop = new ShopModel();
        shop.setId("shop_later_start");
        shop.setOwner(user);
        db.collection("shops").document(shop.getId()).set(shop);
        ProductModel local = db.collection("products").document("p_milk").get().getResult().toObject(ProductModel.class);
        local.setId("p_local_milk");
        // The local product is hidden from universal search and gets the barcode LOCAL0001 on its
        // first barcode and first variant; the shop item ties that barcode to the user's shop at
        // sale price 2500, so the listing must hold both the seeded p_marie and p_local_milk.
        local.setIs_available_in_universal_search(0);
        local.getBarcode_ids().set(0, "LOCAL0001");
        local.getVariants().get(0).setBarcode_id("LOCAL0001");
        db.collection("products").document(local.getId()).set(local);
        ShopItemModel item = new ShopItemModel();
        item.setId("si_local_milk");
        item.setShop_id(shop.getId());
        item.setBarcode_id("LOCAL0001");
        item.setSale_price(2500);
        db.collection("shop_items").document(item.getId()).set(item);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> homeShows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.onboarding_fragment_holder).getVisibility());
        assertEquals(shop.getId(), GlobalData.getInstance().getShop().getId());
        waitFor(() -> productIds(activity).containsAll(List.of("p_marie", "p_local_milk")));
    }

    @Test
    public void aServerUserTypeThatDiffersFromTheHeldOneRestartsTheApp() throws Exception {
        System.setProperty("retailx.phone", "+919811100003");
        FirebaseUser signedIn = FirebaseAuth.getInstance().signInWithPhoneNumber().getResult();
        UserModel user = new UserModel(signedIn.getUid());
        user.setPhone_number(signedIn.getPhoneNumber());
        user.setUser_type("customer");
        db.collection("users").document(user.getId()).set(user);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> homeShows(activity));

        // Single-element array so the lambda can write to it; -1 means no exit has been requested
        // yet.
        int[] exitStatus = {-1};
        // checkPermission allows everything, including removing this manager later; checkExit
        // records the status and throws, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // Changing the stored type to retailer while the app holds "customer" must end with
            // System.exit(0).
            user.setUser_type("retailer");
            db.collection("users").document(user.getId()).set(user);
            waitFor(() -> exitStatus[0] == 0);
        } finally {
            // Removing the manager in finally restores normal exits for later tests, even if
            // waitFor fails.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        // The restart is shown by the activity finishing and its next started activity being
        // MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
