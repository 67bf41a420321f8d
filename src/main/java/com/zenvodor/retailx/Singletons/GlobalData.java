/*
 * Keeps app-wide session state in one eager instance: the signed-in user and shop, payment
 * details, contacts, the shared Volley queue and event logger, listener registrations, screen
 * positions and a set of loading flags. Every member is a plain field with a getter and setter,
 * with no synchronization and no checks, so values are visible to whoever calls getInstance next
 * and the last write wins. Objects, lists and registrations are stored as given, so later changes
 * made to them by a caller show through here. Fields start as null, false, 0 or the initial string
 * until set.
 */
package com.zenvodor.retailx.Singletons;

import android.app.Dialog;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.firestore.ListenerRegistration;
import com.zenvodor.retailx.Models.ContactModel;
import com.zenvodor.retailx.Models.PaymentDetailsModel;
import com.zenvodor.retailx.Models.ShopModel;
import com.zenvodor.retailx.Models.UserModel;

import java.util.List;

public class GlobalData {
    private static final GlobalData ourInstance = new GlobalData();

    /**
     * Stored only; this class never posts to or clears the handler.
     */
    private Handler allow_user_updates_handler;
    private RequestQueue requestQueue;
    private PaymentDetailsModel payment_details;
    /**
     * Read by FirestoreInstanceForUse to pick retail or wholesale collections and by
     * NotificationService for its phone number filter; while null, the former falls back to retail
     * collections and the latter's registration throws and is only logged.
     */
    private UserModel user;
    /**
     * Holders for registrations so they can be removed later; replacing one here does not remove
     * the listener it held.
     */
    private ListenerRegistration user_listener;
    private ListenerRegistration shop_listener;

    private String shop_id;
    private ShopModel shop;

    /**
     * Null until setContacts; getContacts returns that same list, not a copy.
     */
    private List<ContactModel> contacts;

    private AppEventsLogger logger;

    private boolean is_address_image_loading = false;

    /**
     * These flags start false and change only through their own setters; nothing here resets them
     * together, so each one has to be cleared by its own setter when a caller needs it false
     * again.
     */
    private boolean universal_products_loaded = false;
    private boolean local_products_loaded = false;
    private boolean shop_items_loaded = false;
    private boolean allShopItemsObserverCalled = false;
    private boolean has_user_loaded = false;
    private boolean has_shop_loaded = false;
    private boolean has_user_loaded_from_server = false;
    private boolean has_configs_loaded = false;

    private Dialog payment_options_dialog;
    private String reseller_app_referral_code;
    private String reseller_name;
    private String reseller_phone;
    private String reseller_store_name;

    /**
     * Remember a category name, a list index and a search index between screens; each keeps its
     * last value until set again.
     */
    private String category_products_fragment_cat_name = "";
    private int category_products_fragment_r_view_idx = 0;
    private int search_idx = 0;

    /**
     * Private constructor makes ourInstance the only instance.
     */
    private GlobalData() {
    }

    public static GlobalData getInstance() {
        return ourInstance;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        // Replaces the reference only; it does not touch has_user_loaded or any other flag, which
        // callers set separately.
        this.user = user;
    }

    public boolean isIs_address_image_loading() {
        return is_address_image_loading;
    }

    public void setIs_address_image_loading(boolean is_address_image_loading) {
        this.is_address_image_loading = is_address_image_loading;
    }

    public List<ContactModel> getContacts() {
        return contacts;
    }

    /**
     * Stores the given list itself; passing null makes getContacts return null.
     */
    public void setContacts(List<ContactModel> contacts) {
        this.contacts = contacts;
    }

    public boolean isUniversal_products_loaded() {
        return universal_products_loaded;
    }

    public void setUniversal_products_loaded(boolean universal_products_loaded) {
        this.universal_products_loaded = universal_products_loaded;
    }

    public boolean isLocal_products_loaded() {
        return local_products_loaded;
    }

    public void setLocal_products_loaded(boolean local_products_loaded) {
        this.local_products_loaded = local_products_loaded;
    }

    public boolean isShop_items_loaded() {
        return shop_items_loaded;
    }

    public void setShop_items_loaded(boolean shop_items_loaded) {
        this.shop_items_loaded = shop_items_loaded;
    }

    public PaymentDetailsModel getPayment_details() {
        return payment_details;
    }

    public void setPayment_details(PaymentDetailsModel payment_details) {
        this.payment_details = payment_details;
    }

    public AppEventsLogger getLogger() {
        return logger;
    }

    public void setLogger(AppEventsLogger logger) {
        this.logger = logger;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public boolean isAllShopItemsObserverCalled() {
        return allShopItemsObserverCalled;
    }

    public void setAllShopItemsObserverCalled(boolean allShopItemsObserverCalled) {
        this.allShopItemsObserverCalled = allShopItemsObserverCalled;
    }

    public ShopModel getShop() {
        return shop;
    }

    public void setShop(ShopModel shop) {
        this.shop = shop;
    }

    public Dialog getPayment_options_dialog() {
        return payment_options_dialog;
    }

    public void setPayment_options_dialog(Dialog payment_options_dialog) {
        // Holds the Dialog object itself; it stays referenced here until replaced.
        this.payment_options_dialog = payment_options_dialog;
    }

    public String getCategory_products_fragment_cat_name() {
        return category_products_fragment_cat_name;
    }

    public void setCategory_products_fragment_cat_name(String category_products_fragment_cat_name) {
        this.category_products_fragment_cat_name = category_products_fragment_cat_name;
    }

    public int getCategory_products_fragment_r_view_idx() {
        return category_products_fragment_r_view_idx;
    }

    public void setCategory_products_fragment_r_view_idx(int category_products_fragment_r_view_idx) {
        this.category_products_fragment_r_view_idx = category_products_fragment_r_view_idx;
    }

    public ListenerRegistration getUser_listener() {
        return user_listener;
    }

    public void setUser_listener(ListenerRegistration user_listener) {
        // Setting a new registration does not stop the previous listener; to stop it, take the old
        // one from getUser_listener and call remove first.
        this.user_listener = user_listener;
    }

    public ListenerRegistration getShop_listener() {
        return shop_listener;
    }

    public void setShop_listener(ListenerRegistration shop_listener) {
        this.shop_listener = shop_listener;
    }

    public boolean isHas_user_loaded() {
        return has_user_loaded;
    }

    public void setHas_user_loaded(boolean has_user_loaded) {
        this.has_user_loaded = has_user_loaded;
    }

    public boolean isHas_shop_loaded() {
        return has_shop_loaded;
    }

    public void setHas_shop_loaded(boolean has_shop_loaded) {
        this.has_shop_loaded = has_shop_loaded;
    }

    public boolean isHas_user_loaded_from_server() {
        return has_user_loaded_from_server;
    }

    public void setHas_user_loaded_from_server(boolean has_user_loaded_from_server) {
        this.has_user_loaded_from_server = has_user_loaded_from_server;
    }

    public Handler getAllow_user_updates_handler() {
        return allow_user_updates_handler;
    }

    public void setAllow_user_updates_handler(Handler allow_user_updates_handler) {
        this.allow_user_updates_handler = allow_user_updates_handler;
    }

    public int getSearch_idx() {
        return search_idx;
    }

    public void setSearch_idx(int search_idx) {
        // Any int is accepted, including negatives; no bound against a list size is checked here.
        this.search_idx = search_idx;
    }

    public boolean isHas_configs_loaded() {
        return has_configs_loaded;
    }

    public void setHas_configs_loaded(boolean has_configs_loaded) {
        // Only flips the flag; no load is started or awaited here.
        this.has_configs_loaded = has_configs_loaded;
    }

    public String getReseller_app_referral_code() {
        return reseller_app_referral_code;
    }

    public void setReseller_app_referral_code(String reseller_app_referral_code) {
        // The reseller fields are independent strings; setting the referral code does not fill in
        // the name, phone or store name.
        this.reseller_app_referral_code = reseller_app_referral_code;
    }

    public String getReseller_store_name() {
        return reseller_store_name;
    }

    public void setReseller_store_name(String reseller_store_name) {
        this.reseller_store_name = reseller_store_name;
    }

    public String getReseller_name() {
        return reseller_name;
    }

    public void setReseller_name(String reseller_name) {
        this.reseller_name = reseller_name;
    }

    public String getReseller_phone() {
        return reseller_phone;
    }

    public void setReseller_phone(String reseller_phone) {
        this.reseller_phone = reseller_phone;
    }
}
