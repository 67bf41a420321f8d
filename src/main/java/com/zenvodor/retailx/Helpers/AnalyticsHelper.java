/*
 * Sends user-interaction events to two analytics sinks at once: the Firebase Analytics object held
 * by the FirestoreInstanceForUse singleton, and the logger held by the GlobalData singleton. Each
 * static method builds a Bundle, usually keyed by the current user's phone number from GlobalData,
 * and logs it to Firebase first and then to the logger. Every method wraps its work in a catch of
 * Exception, so a missing user, an uninitialized singleton or a logging failure only writes a
 * debug line and never reaches the caller. A failure after the Firebase call leaves that event
 * recorded in one sink only. The order methods read amounts from OrderModel and divide them by 100
 * before logging.
 */
package com.zenvodor.retailx.Helpers;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

/**
 * Has no fields and no constructor of its own; every member is a public static method, so methods
 * share state only through the GlobalData, FirestoreInstanceForUse and FirebaseAuth singletons
 * they read on each call.
 */
public class AnalyticsHelper {

    /**
     * Logs "share_button_click" to both sinks, with a different parameter layout for each:
     * Firebase gets its standard CONTENT_TYPE and ITEM_ID keys, while the logger gets plain
     * "platform" and "content" keys with fixed text. Two separate Bundles are built so the keys
     * can differ per sink.
     */
    public static void logShareButtonClick(){
        try {
            Bundle params = new Bundle();
            // Fixed text here, unlike logShareSuccess, logShareCancelled and logShareError, which
            // put their app argument into the same key.
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "App Link Share");
            // ITEM_ID is the constant "1" in all five share methods, so it never tells one shared
            // item from another.
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
            // If getUser() returns null, the NullPointerException is thrown here, before either
            // sink is called, so nothing is logged for this click.
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            // Firebase is called before the logger; the logger's bundle below is built only after
            // this call returns.
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("share_button_click", params);

            Bundle bundle = new Bundle();
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            bundle.putString("platform", "Facebook or WhatsApp");
            bundle.putString("content", "App");
            // If this call throws, the Firebase event above has already been sent, and the catch
            // below only writes a debug line.
            GlobalData.getInstance().getLogger().logEvent("share_button_click", bundle);
        }catch (Exception e){
            // Every exception, including a NullPointerException from an unset user or singleton,
            // ends here; the method then returns normally, so the calling UI code cannot tell that
            // logging failed.
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Same two bundles as logShareButtonClick; only the event name
     * "share_after_order_button_click" differs, and it is the same in both sinks.
     */
    public static void logShareAfterOrderButtonClick(){
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "App Link Share");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("share_after_order_button_click", params);

            Bundle bundle = new Bundle();
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            bundle.putString("platform", "Facebook or WhatsApp");
            bundle.putString("content", "App");
            GlobalData.getInstance().getLogger().logEvent("share_after_order_button_click", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * The app argument fills CONTENT_TYPE for Firebase and "platform" for the logger.
     * Bundle.putString accepts a null value, so a null app is stored as null rather than throwing.
     */
    public static void logShareSuccess(String app){
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, app);
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            // The Firebase event is named "share", while the logger event below is
            // "share_success", so a query that joins both sinks must map one name to the other.
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("share", params);

            Bundle bundle = new Bundle();
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            bundle.putString("platform", app);
            bundle.putString("content", "App");
            GlobalData.getInstance().getLogger().logEvent("share_success", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Follows logShareSuccess, but the event name "share_cancelled" is the same in both sinks.
     */
    public static void logShareCancelled(String app){
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, app);
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("share_cancelled", params);

            Bundle bundle = new Bundle();
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            bundle.putString("platform", app);
            bundle.putString("content", "App");
            GlobalData.getInstance().getLogger().logEvent("share_cancelled", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Follows logShareSuccess, with the event name "share_error" used in both sinks.
     */
    public static void logShareError(String app){
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, app);
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("share_error", params);

            Bundle bundle = new Bundle();
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            bundle.putString("platform", app);
            bundle.putString("content", "App");
            GlobalData.getInstance().getLogger().logEvent("share_error", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "offer_button_click" with only the phone number. The two Bundles hold identical content
     * but are separate objects.
     */
    public static void offersButtonClicked(){
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("offer_button_click", params);

            Bundle bundle = new Bundle();
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            GlobalData.getInstance().getLogger().logEvent("offer_button_click", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * barcode_id and product_name are passed through unchanged to both sinks under the same keys,
     * next to the phone number, as event "offer_add_to_cart".
     */
    public static void offerAddToCart(String barcode_id, String product_name) {
        try {
            Bundle params = new Bundle();
            params.putString("barcode_id", barcode_id);
            params.putString("product_name", product_name);
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("offer_add_to_cart", params);

            Bundle bundle = new Bundle();
            bundle.putString("barcode_id", barcode_id);
            bundle.putString("product_name", product_name);
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            GlobalData.getInstance().getLogger().logEvent("offer_add_to_cart", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * The order must be non-null; a null order fails at getId() before anything is logged, and the
     * catch absorbs it.
     */
    public static void checkoutDialogCancelClicked(OrderModel order) {
        try {
            Bundle params = new Bundle();

            params.putString("order_id", order.getId());
            // The stored total is divided by 100 to form the logged amount: a total of 12345 gives
            // 12345/100.0f = 123.45, which Float.toString sends as "123.45".
            params.putString("order_total", Float.toString(order.getTotal()/100.0f));
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("checkout_dialog_cancel_clicked", params);


            Bundle bundle = new Bundle();
            bundle.putString("order_id", order.getId());
            // The same quotient is recomputed for the logger's Bundle rather than read back from
            // the Firebase Bundle.
            bundle.putString("order_total", Float.toString(order.getTotal()/100.0f));
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            GlobalData.getInstance().getLogger().logEvent("checkout_dialog_cancel_clicked", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "refer_button_clicked" with the phone number only, in two separate Bundles.
     */
    public static void referButtonClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("refer_button_clicked", params);

            Bundle bundle = new Bundle();
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            GlobalData.getInstance().getLogger().logEvent("refer_button_clicked", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "share_button_from_dialog_click". Unlike the share methods above, it carries no
     * CONTENT_TYPE, ITEM_ID or platform keys.
     */
    public static void shareButtonFromDialogClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("share_button_from_dialog_click", params);

            Bundle bundle = new Bundle();
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            GlobalData.getInstance().getLogger().logEvent("share_button_from_dialog_click", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "copy_referral_code_button_click" with the phone number only; the referral code itself
     * is not included.
     */
    public static void copyReferralCodeButtonClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("copy_referral_code_button_click", params);

            Bundle bundle = new Bundle();
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            GlobalData.getInstance().getLogger().logEvent("copy_referral_code_button_click", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * The event name is "enter_referral_code", in a different word order from the method name, so
     * searches by method name will not match it.
     */
    public static void referralCodeEnter() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("enter_referral_code", params);

            Bundle bundle = new Bundle();
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            GlobalData.getInstance().getLogger().logEvent("enter_referral_code", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }


    /**
     * Records both the code and the referrer's phone number next to the current user's phone,
     * under the same three keys in each sink, as event "referral_code_set".
     */
    public static void referralCodeSet(String referral_code, String referrer_phone_number) {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            params.putString("referral_code", referral_code);
            params.putString("referrer_phone_number", referrer_phone_number);
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("referral_code_set", params);

            Bundle bundle = new Bundle();
            bundle.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            bundle.putString("referral_code", referral_code);
            bundle.putString("referrer_phone_number", referrer_phone_number);
            GlobalData.getInstance().getLogger().logEvent("referral_code_set", bundle);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * From this method on, one Bundle is built and the same instance is passed to both sinks,
     * unlike the methods above, which fill a separate Bundle for each. Any key added to params
     * reaches both events.
     */
    public static void addBillImageClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("add_bill_image_clicked", params);
            // Receives the same params object that Firebase just received, not a copy made here.
            GlobalData.getInstance().getLogger().logEvent("add_bill_image_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "view_bill_image_clicked" to both sinks with a single shared Bundle holding only the
     * phone number.
     */
    public static void viewBillImageClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("view_bill_image_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("view_bill_image_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * The event name is "add_bill_image_from_camera_clicked", with "bill" added that the method
     * name lacks; the gallery method below follows the same pattern.
     */
    public static void addImageFromCameraClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("add_bill_image_from_camera_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("add_bill_image_from_camera_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Gallery counterpart of addImageFromCameraClicked, logged as
     * "add_bill_image_from_gallery_clicked".
     */
    public static void addImageFromGalleryClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("add_bill_image_from_gallery_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("add_bill_image_from_gallery_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }


    /**
     * image_url is logged as given, next to the phone number, as
     * "bill_image_uploaded_from_camera". The gallery method below differs only in its event name.
     */
    public static void imageUploadedFromCamera(String image_url) {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            params.putString("image_url", image_url);

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("bill_image_uploaded_from_camera", params);
            GlobalData.getInstance().getLogger().logEvent("bill_image_uploaded_from_camera", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Gallery counterpart of imageUploadedFromCamera, logged as
     * "bill_image_uploaded_from_gallery", with the same keys.
     */
    public static void imageUploadedFromGallery(String image_url) {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());
            params.putString("image_url", image_url);

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("bill_image_uploaded_from_gallery", params);
            GlobalData.getInstance().getLogger().logEvent("bill_image_uploaded_from_gallery", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "bill_image_remove"; no image URL or identifier is attached, so the event cannot say
     * which image was removed.
     */
    public static void imageRemoveClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("bill_image_remove", params);
            GlobalData.getInstance().getLogger().logEvent("bill_image_remove", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }


    /**
     * Logs "customer_care_clicked". msgCustomerCare and callCustomerCare below log
     * "message_customer_care" and "call_customer_care" with the same single-key Bundle.
     */
    public static void customerCareClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("customer_care_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("customer_care_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "message_customer_care" with only the phone number, shared by both sinks.
     */
    public static void msgCustomerCare() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("message_customer_care", params);
            GlobalData.getInstance().getLogger().logEvent("message_customer_care", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "call_customer_care" with only the phone number, shared by both sinks.
     */
    public static void callCustomerCare() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("call_customer_care", params);
            GlobalData.getInstance().getLogger().logEvent("call_customer_care", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }


    /**
     * First of three methods whose event names share the prefix "give_addr_while_confirm_", ending
     * in "clicked", "confirmed" and "cancelled". Each sends only the phone number, so the step is
     * told apart by the event name alone.
     */
    public static void giveAddressWhileConfirmationButtonClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("give_addr_while_confirm_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("give_addr_while_confirm_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "give_addr_while_confirm_confirmed", the confirm step of the trio above.
     */
    public static void giveAddressWhileConfirmationConfirmed() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("give_addr_while_confirm_confirmed", params);
            GlobalData.getInstance().getLogger().logEvent("give_addr_while_confirm_confirmed", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "give_addr_while_confirm_cancelled", the cancel step of the trio above.
     */
    public static void giveAddressWhileConfirmationCancelled() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("give_addr_while_confirm_cancelled", params);
            GlobalData.getInstance().getLogger().logEvent("give_addr_while_confirm_cancelled", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Starts a trio with the prefix "addr_select_" (clicked, confirmed, cancelled); no address
     * identifier is logged, only the phone number.
     */
    public static void addressSelectClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("addr_select_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("addr_select_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "addr_select_confirmed" with the shared phone-number Bundle.
     */
    public static void addressSelectConfirmed() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("addr_select_confirmed", params);
            GlobalData.getInstance().getLogger().logEvent("addr_select_confirmed", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "addr_select_cancelled" with the shared phone-number Bundle.
     */
    public static void addressSelectCancelled() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("addr_select_cancelled", params);
            GlobalData.getInstance().getLogger().logEvent("addr_select_cancelled", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Starts a trio with the prefix "addr_remove_"; as with address selection, the removed address
     * is not identified in the event.
     */
    public static void addressRemoveClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("addr_remove_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("addr_remove_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "addr_remove_confirmed" with only the phone number.
     */
    public static void addressRemoveConfirmed() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("addr_remove_confirmed", params);
            GlobalData.getInstance().getLogger().logEvent("addr_remove_confirmed", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "addr_remove_cancelled" with only the phone number.
     */
    public static void addressRemoveCancelled() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("addr_remove_cancelled", params);
            GlobalData.getInstance().getLogger().logEvent("addr_remove_cancelled", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "add_hw_addr_button_clicked", using the shortened "hw" in the event name.
     */
    public static void addHandwritingAddressButtonClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("add_hw_addr_button_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("add_hw_addr_button_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "add_keyboard_addr_button_clicked" with only the phone number.
     */
    public static void addKeyboardAddressButtonClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("add_keyboard_addr_button_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("add_keyboard_addr_button_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "hw_addr_added"; no address content is attached.
     */
    public static void handwritingAddressAdded() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("hw_addr_added", params);
            GlobalData.getInstance().getLogger().logEvent("hw_addr_added", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "keyboard_addr_added"; no address content is attached.
     */
    public static void keyboardAddressAdded() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("keyboard_addr_added", params);
            GlobalData.getInstance().getLogger().logEvent("keyboard_addr_added", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "close_addr_fragment" with only the phone number.
     */
    public static void closeAddressFragmentClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("close_addr_fragment", params);
            GlobalData.getInstance().getLogger().logEvent("close_addr_fragment", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }


    /**
     * Unlike the other methods, this one reads the user's phone from FirebaseAuth, not GlobalData.
     * It logs two Firebase events and a logger purchase, all from one Bundle. A failure at any
     * step skips the steps after it, so the sinks can disagree.
     */
    public static void checkoutSuccess(OrderModel order) {
        try {
            Bundle params = new Bundle();

            // FirebaseAuth.getCurrentUser() returns null when no one is signed in; the
            // NullPointerException then ends the method before any event is sent.
            params.putString("user_phone", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            // The literal "91" is prepended to whatever MsgHelper.formatPhoneNumber returns, and
            // the result is stored as-is.
            params.putString("receiver_phone", "91"+ MsgHelper.formatPhoneNumber(order.getOrder_sent_to_phone()));
            params.putString("receiver_name", order.getOrder_sent_to_name());
            params.putString("order_id", order.getId());
            // Same division as the other order methods: a total of 12345 is sent as "123.45". The
            // purchase call below uses the same quotient.
            params.putString("total", Float.toString(order.getTotal()/100.0f));
            params.putString("payment_method", order.getPayment_method());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("send_order", params);
            // The same params object is sent under a second event name, so both "send_order" and
            // "ecommerce_purchase" carry identical keys.
            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("ecommerce_purchase", params);
            // Currency.getInstance(Locale) returns the currency of the locale's country, which is
            // INR for country "IN". The float amount is widened to double by BigDecimal.valueOf,
            // and params travels with it as extra data.
            GlobalData.getInstance().getLogger().logPurchase(BigDecimal.valueOf(order.getTotal()/100.0f), Currency.getInstance(new Locale("en", "IN")), params);
        }catch (Exception e){
            // This method and paymentFailed log under the tag "analytics", not "analytics_error",
            // so a logcat filter on the other tag misses their failures.
            Log.d("analytics", e.toString());
        }
    }

    /**
     * Builds the same six keys as checkoutSuccess, with the same FirebaseAuth and null-user
     * behaviour, but sends a single "payment_failed" event to each sink through logEvent rather
     * than logPurchase.
     */
    public static void paymentFailed(OrderModel order) {
        try {
            Bundle params = new Bundle();

            params.putString("user_phone", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            // Same "91" prefix on the helper's output as in checkoutSuccess, so receiver_phone
            // values line up between the two events.
            params.putString("receiver_phone", "91"+MsgHelper.formatPhoneNumber(order.getOrder_sent_to_phone()));
            params.putString("receiver_name", order.getOrder_sent_to_name());
            params.putString("order_id", order.getId());
            params.putString("total", Float.toString(order.getTotal()/100.0f));
            params.putString("payment_method", order.getPayment_method());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("payment_failed", params);
            // The logger receives the same params instance that Firebase just received.
            GlobalData.getInstance().getLogger().logEvent("payment_failed", params);
        }catch (Exception e){
            Log.d("analytics", e.toString());
        }
    }

    /**
     * Starts a trio with the prefix "go_to_keyboard_search_": dialog, clicked and cancelled. Each
     * sends only the phone number.
     */
    public static void gotoKeyboardSearchDialog() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("go_to_keyboard_search_dialog", params);
            GlobalData.getInstance().getLogger().logEvent("go_to_keyboard_search_dialog", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "go_to_keyboard_search_clicked" with the shared phone-number Bundle.
     */
    public static void gotoKeyboardSearchClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("go_to_keyboard_search_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("go_to_keyboard_search_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "go_to_keyboard_search_cancelled" with the shared phone-number Bundle.
     */
    public static void gotoKeyboardSearchCancelled() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("go_to_keyboard_search_cancelled", params);
            GlobalData.getInstance().getLogger().logEvent("go_to_keyboard_search_cancelled", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "close_shops_fragment" with only the phone number.
     */
    public static void closeShopsFragment() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("close_shops_fragment", params);
            GlobalData.getInstance().getLogger().logEvent("close_shops_fragment", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "close_order_confirmation_fragment"; no order data is attached, unlike
     * checkoutDialogCancelClicked.
     */
    public static void closeOrderConfirmationFragment() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("close_order_confirmation_fragment", params);
            GlobalData.getInstance().getLogger().logEvent("close_order_confirmation_fragment", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * The chosen type is carried only by the event name, "customer_user_type_set"; the Bundle
     * holds just the phone number. retailerUserTypeSet below mirrors it.
     */
    public static void customerUserTypeSet() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("customer_user_type_set", params);
            GlobalData.getInstance().getLogger().logEvent("customer_user_type_set", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "retailer_user_type_set", the counterpart of customerUserTypeSet, with the same
     * single-key Bundle.
     */
    public static void retailerUserTypeSet() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("retailer_user_type_set", params);
            GlobalData.getInstance().getLogger().logEvent("retailer_user_type_set", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "open_live_order_clicked"; hideLiveOrderClicked below logs "hide_live_order_clicked".
     * Neither includes an order identifier.
     */
    public static void openLiveOrderClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("open_live_order_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("open_live_order_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }

    /**
     * Logs "hide_live_order_clicked" with only the phone number.
     */
    public static void hideLiveOrderClicked() {
        try {
            Bundle params = new Bundle();
            params.putString("phone_number", GlobalData.getInstance().getUser().getPhone_number());

            FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("hide_live_order_clicked", params);
            GlobalData.getInstance().getLogger().logEvent("hide_live_order_clicked", params);
        }catch (Exception e){
            Log.d("analytics_error", e.toString());
        }
    }
}
