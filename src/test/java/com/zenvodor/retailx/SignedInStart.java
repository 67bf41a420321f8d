package com.zenvodor.retailx;

import static com.zenvodor.retailx.ScreenshotTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ShopModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.OrdersViewModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The start of a signed-in user with a shop, as SignUpAndStartTest's later start; the seed of stubs/ loaded. */
final class SignedInStart {
    /**
     * The seed is set on every call, so every caller gets the seeded database.
     */
    static FirebaseFirestore db() {
        System.setProperty("retailx.firestore.seed", "stubs/seed.json");
        return FirebaseFirestore.getInstance();
    }

    /** Nobody signed in, no user or shop held (the app's singletons outlive a test). */
    static void reset() throws Exception {
        Field currentUser = FirebaseAuth.class.getDeclaredField("currentUser");
        currentUser.setAccessible(true);
        currentUser.set(FirebaseAuth.getInstance(), null);
        GlobalData.getInstance().setUser(null);
        GlobalData.getInstance().setShop_id(null);
    }

    /** Signs the phone in and returns its customer, not yet saved. */
    static UserModel customer(String phone) {
        // The signed-in phone number comes from this property, so it must be set before signing
        // in.
        System.setProperty("retailx.phone", phone);
        FirebaseUser signedIn = FirebaseAuth.getInstance().signInWithPhoneNumber().getResult();
        UserModel user = new UserModel(signedIn.getUid());
        user.setPhone_number(signedIn.getPhoneNumber());
        user.setUser_type("customer");
        return user;
    }

    /** Saves the user and its shop, starts MainActivity (with the intent, if any) and waits for the home screen. */
    static ActivityController<MainActivity> start(UserModel user, String shopId, Intent intent) throws Exception {
        db().collection("users").document(user.getId()).set(user);
        ShopModel shop = new ShopModel();
        shop.setId(shopId);
        shop.setOwner(user);
        db().collection("shops").document(shopId).set(shop);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Unlike the test's homeShows, this waits only for a visible pay button.
        waitFor(() -> {
            View pay = activity.findViewById(R.id.pay_button);
            return pay != null && pay.getVisibility() == View.VISIBLE;
        });
        return controller;
    }

    /**
     * The main looper is idled so that posted orders land first. This throws if no order list has
     * been posted or if it is empty.
     */
    static OrderModel cart(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return new ViewModelProvider(activity).get(OrdersViewModel.class).getOrders().getValue().get(0);
    }
}
