/*
 * Builds, once, the Firestore, Storage and Remote Config handles the app works with, and hands out
 * collection references plus slots for live listener registrations. The eager static field runs
 * the constructor the first time the class is touched, which configures the local cache, resolves
 * every collection name and starts a Remote Config fetch. getProductRef and getShopItemRef choose
 * between retail and wholesale collections by reading the current user from GlobalData on each
 * call, so their result changes once a user is set. The registration getters and setters only
 * store handles; NotificationService removes the old order handle before storing a new one.
 */
package com.zenvodor.retailx.Singletons;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.zenvodor.retailx.R;

public class FirestoreInstanceForUse {
    private static final FirestoreInstanceForUse firestoreInstanceForUse = new FirestoreInstanceForUse();

    private FirebaseFirestore firestoreDb;
    private CollectionReference productRef;
    private CollectionReference wholesaleProductRef;
    private CollectionReference shopItemRef;
    private CollectionReference wholesaleShopItemRef;
    private CollectionReference shopRef;
    private CollectionReference userRef;
    private CollectionReference ordersRef;
    private CollectionReference orderIndexesRef;
    private CollectionReference paymentDetailsRef;
    private CollectionReference configsRef;
    private CollectionReference productOffers;

    /**
     * Each slot holds at most one registration; storing a new one without first removing the old
     * one leaves the old listener running with no reference kept here.
     */
    private ListenerRegistration shopItemUpdatesRegistration;
    private ListenerRegistration localShopProductsRegistration;
    private ListenerRegistration universalProductsRegistration;
    private ListenerRegistration orderUpdatesRegistration;
    private ListenerRegistration liveOrderListenerRegistration;
    private ListenerRegistration configsListenerRegistration;
    private ListenerRegistration productOffersListenerRegistration;

    StorageReference storageRef;
    private FirebaseStorage firebaseStorage;
    /**
     * Stays null until setmFirebaseAnalytics is called with an Activity.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    public static FirestoreInstanceForUse getInstance() {
        return firestoreInstanceForUse;
    }

    /**
     * Private, so getInstance is the only way to reach the handles, and the settings below are
     * applied once, when the class is first loaded.
     */
    private FirestoreInstanceForUse() {
        // 50 MB local cache
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setCacheSizeBytes(52428800L)
                .setPersistenceEnabled(true)
                .build();

        // Settings must be applied before this Firestore instance is used for any read, write or
        // listener, since Firestore refuses settings changes after that; this constructor
        // therefore has to run before other code touches FirebaseFirestore.getInstance().
        firestoreDb = FirebaseFirestore.getInstance();
        firestoreDb.setFirestoreSettings(settings);
        // Root reference of the default Storage bucket; callers build child paths from it.
        storageRef = FirebaseStorage.getInstance().getReference();
        productRef = firestoreDb.collection("products");
        wholesaleProductRef = firestoreDb.collection("wholesale_products");
        shopItemRef = firestoreDb.collection("shop_items");
        wholesaleShopItemRef = firestoreDb.collection("wholesale_shop_items");
        shopRef = firestoreDb.collection("shops");
        userRef = firestoreDb.collection("users");
        ordersRef = firestoreDb.collection("orders");
        orderIndexesRef = firestoreDb.collection("order_indexes");
        paymentDetailsRef = firestoreDb.collection("payment_details");
        configsRef = firestoreDb.collection("configs");
        productOffers = firestoreDb.collection("product_offers");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of 0 lets every fetch go to the server instead of being
        // answered from the cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // fetchAndActivate runs asynchronously and its result is not awaited, so values read right
        // after construction may still be the XML defaults set above or values activated earlier.
        mFirebaseRemoteConfig.fetchAndActivate();
    }

    public CollectionReference getProductRef() {
        try {
            // Any failure here, such as no user set yet or a null user type, falls into the catch
            // and yields the retail collection; the match is exact and case-sensitive, so only
            // "retailer" selects wholesale_products.
            if (GlobalData.getInstance().getUser().getUser_type().equals("retailer"))
                return wholesaleProductRef;
            else
                return productRef;
        } catch (Exception e) {
            return productRef;
        }
    }

    public CollectionReference getShopItemRef() {
        try {
            // Same rule as getProductRef: "retailer" picks wholesale_shop_items, and any other
            // value or an exception picks shop_items.
            if (GlobalData.getInstance().getUser().getUser_type().equals("retailer"))
                return wholesaleShopItemRef;
            else
                return shopItemRef;
        } catch (Exception e) {
            return shopItemRef;
        }
    }

    public CollectionReference getShopRef() {
        return shopRef;
    }

    public CollectionReference getUserRef() {
        return userRef;
    }

    public CollectionReference getOrdersRef() {
        return ordersRef;
    }

    public CollectionReference getOrderIndexesRef() {
        return orderIndexesRef;
    }

    public CollectionReference getPaymentDetailsRef() {
        return paymentDetailsRef;
    }

    public void setPaymentDetailsRef(
            CollectionReference paymentDetailsRef) {
        // Replaces the reference for every later caller; code already holding the old reference
        // keeps using it.
        this.paymentDetailsRef = paymentDetailsRef;
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public StorageReference getStorageRef() {
        return storageRef;
    }

    /**
     * Needs an Activity; until this runs, getmFirebaseAnalytics returns null.
     */
    public void setmFirebaseAnalytics(Activity activity) {
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public ListenerRegistration getLocalShopProductsRegistration() {
        return localShopProductsRegistration;
    }

    public void setLocalShopProductsRegistration(
            ListenerRegistration localShopProductsRegistration) {
        this.localShopProductsRegistration = localShopProductsRegistration;
    }

    public ListenerRegistration getUniversalProductsRegistration() {
        return universalProductsRegistration;
    }

    public void setUniversalProductsRegistration(
            ListenerRegistration universalProductsRegistration) {
        this.universalProductsRegistration = universalProductsRegistration;
    }

    public ListenerRegistration getShopItemUpdatesRegistration() {
        return shopItemUpdatesRegistration;
    }

    public void setShopItemUpdatesRegistration(
            ListenerRegistration shopItemUpdatesRegistration) {
        this.shopItemUpdatesRegistration = shopItemUpdatesRegistration;
    }

    public CollectionReference getConfigsRef() {
        return configsRef;
    }

    public void setConfigsRef(
            CollectionReference configsRef) {
        this.configsRef = configsRef;
    }

    public FirebaseRemoteConfig getmFirebaseRemoteConfig() {
        return mFirebaseRemoteConfig;
    }

    public ListenerRegistration getOrderUpdatesRegistration() {
        return orderUpdatesRegistration;
    }

    public void setOrderUpdatesRegistration(
            ListenerRegistration orderUpdatesRegistration) {
        // NotificationService reads this slot to remove its previous order listener before each
        // new registration, and again in onDestroy.
        this.orderUpdatesRegistration = orderUpdatesRegistration;
    }

    public CollectionReference getProductOffers() {
        return productOffers;
    }

    public ListenerRegistration getLiveOrderListenerRegistration() {
        return liveOrderListenerRegistration;
    }

    public void setLiveOrderListenerRegistration(
            ListenerRegistration liveOrderListenerRegistration) {
        this.liveOrderListenerRegistration = liveOrderListenerRegistration;
    }

    public ListenerRegistration getConfigsListenerRegistration() {
        return configsListenerRegistration;
    }

    public void setConfigsListenerRegistration(
            ListenerRegistration configsListenerRegistration) {
        this.configsListenerRegistration = configsListenerRegistration;
    }

    public ListenerRegistration getProductOffersListenerRegistration() {
        return productOffersListenerRegistration;
    }

    public void setProductOffersListenerRegistration(
            ListenerRegistration product_offers_listener_registration) {
        this.productOffersListenerRegistration = product_offers_listener_registration;
    }
}
