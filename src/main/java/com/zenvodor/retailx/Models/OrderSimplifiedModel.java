/*
 * Holds a flattened copy of an order (identity, line items, amounts, contact, address, payment and
 * tagged-location fields) built from an OrderModel by the static formatSimplifiedOrderFromOrder.
 * That method fills a target the caller creates, instead of returning a new one. It converts each
 * LineItem through LineItemSimplified and copies every other field with one setter call. The
 * no-argument constructor sets the contact and address strings to empty. A model that is never
 * filled therefore holds empty strings in those fields and null in most others. The remaining
 * members are plain getters and setters with no checks.
 */
package com.zenvodor.retailx.Models;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class OrderSimplifiedModel {

    /**
     * Timestamps and id are kept as strings and copied as given; nothing here parses or compares
     * them.
     */
    private String updated_at_timestamp, created_at_timestamp, id;
    /**
     * Starts as an empty list so getLineItems is non-null on a fresh model;
     * formatSimplifiedOrderFromOrder replaces this list with a new one rather than adding to it.
     */
    private List<LineItemSimplified> lineItems=new ArrayList<>();
    private String shop_id, order_type, status;
    private int discount, total;

    private boolean loaded_from_whatsapp;
    private String order_sent_to_name, order_sent_to_phone, order_sent_from_phone, user_referred_by_phone, location;
    private String address_image_url, address_mode, gps_address;
    private AddressModel address_keyboard;

    private String payment_method, payment_status;

    /**
     * Holds "na" only until formatSimplifiedOrderFromOrder runs, which always overwrites it with
     * the source value, even when that value is null.
     */
    private String processing_status="na";

    private String user_type;

    /**
     * formatSimplifiedOrderFromOrder never sets this, so every model it fills keeps this default
     * label unless setFrom_app is called.
     */
    private String from_app="retailx";
    /**
     * Not derived from lineItems anywhere here: after the copy of an order with three line items
     * this is still 0, so a caller that needs the count must set it.
     */
    private int line_items_count=0;

    // tagged location
    private double tagged_latitude = 0, tagged_longitude = 0;

    /**
     * Like the tagged latitude and longitude above, which stay 0, these stay at their defaults
     * (null here) until the tagged-location block of the copy succeeds.
     */
    private String tagged_google_address_line_0, tagged_google_city, tagged_google_state;
    private String tagged_google_country, tagged_google_postal_code, tagged_google_known_name;

    /**
     * Null until copied; the referral code and the two names are copied in separate guarded
     * blocks.
     */
    private String reseller_app_referral_code, reseller_store_name,reseller_name;


    /**
     * Only the flag and the contact and address strings are set here; id, status, payment, user
     * type, tagged-address and reseller strings stay null.
     */
    public OrderSimplifiedModel() {
        loaded_from_whatsapp =false;
        order_sent_to_name ="";
        order_sent_to_phone = "";
        order_sent_from_phone = "";
        user_referred_by_phone = "";
        location = "";
        address_image_url = "";

        address_mode = "";
        gps_address = "";
    }


    /**
     * Line items are converted first, outside any try block, so a null item list or a failing item
     * conversion throws before any other field is copied. Plain fields follow with no guard. Then
     * come three guarded groups: tagged location, referral code, and reseller names. Each group
     * logs and swallows its exception, so a failure in one keeps the fields already set and still
     * lets later groups run.
     */
    public static void formatSimplifiedOrderFromOrder(OrderModel orderModel, OrderSimplifiedModel orderSimplifiedModel){


        // A fresh list on each call keeps repeated calls from piling up items and keeps the target
        // from sharing the source's list object.
        List<LineItemSimplified> lineItemSimplifiedList =new  ArrayList<>();

        // Order is kept: source items A, B, C become simplified items at indexes 0, 1 and 2 in
        // that order.
        for(LineItem lineItem:orderModel.getLineItems()){
            LineItemSimplified lineItemSimplified = new LineItemSimplified();
            LineItemSimplified.formatSimplifiedLineItemFromLineItem(lineItem, lineItemSimplified);

            lineItemSimplifiedList.add(lineItemSimplified);
        }
        // Replaces the target's existing list, including the empty one from the field initializer.
        orderSimplifiedModel.setLineItems(lineItemSimplifiedList);

        orderSimplifiedModel.setShop_id(orderModel.getShop_id());
        orderSimplifiedModel.setOrder_type(orderModel.getOrder_type());
        orderSimplifiedModel.setStatus(orderModel.getStatus());
        orderSimplifiedModel.setId(orderModel.getId());
        orderSimplifiedModel.setDiscount(orderModel.getDiscount());
        orderSimplifiedModel.setTotal(orderModel.getTotal());
        orderSimplifiedModel.setCreated_at_timestamp(orderModel.getCreated_at_timestamp());
        orderSimplifiedModel.setUpdated_at_timestamp(orderModel.getUpdated_at_timestamp());
        orderSimplifiedModel.setLoaded_from_whatsapp(orderModel.isLoaded_from_whatsapp());
        orderSimplifiedModel.setOrder_sent_to_phone(orderModel.getOrder_sent_to_phone());
        orderSimplifiedModel.setOrder_sent_to_name(orderModel.getOrder_sent_to_name());
        orderSimplifiedModel.setOrder_sent_from_phone(orderModel.getOrder_sent_from_phone());
        orderSimplifiedModel.setUser_referred_by_phone(orderModel.getUser_referred_by_phone());
        orderSimplifiedModel.setLocation(orderModel.getLocation());
        orderSimplifiedModel.setAddress_image_url(orderModel.getAddress_image_url());
        // Stores whatever AddressModel reference the source getter returns, with no conversion to
        // a simplified type.
        orderSimplifiedModel.setAddress_keyboard(orderModel.getAddress_keyboard());

        orderSimplifiedModel.setAddress_mode(orderModel.getAddress_mode());
        orderSimplifiedModel.setGps_address(orderModel.getGps_address());
        orderSimplifiedModel.setPayment_method(orderModel.getPayment_method());
        orderSimplifiedModel.setPayment_status(orderModel.getPayment_status());
        // Overwrites the "na" default on every call.
        orderSimplifiedModel.setProcessing_status(orderModel.getProcessing_status());
        orderSimplifiedModel.setUser_type(orderModel.getUser_type());



        //tagged location
        try{
            // Within this block, an exception on any line skips the lines after it. For example, a
            // failure while copying the city leaves state, country, postal code and known name at
            // their previous values.
            orderSimplifiedModel.setTagged_latitude(orderModel.getTagged_latitude());
            orderSimplifiedModel.setTagged_longitude(orderModel.getTagged_longitude());
            orderSimplifiedModel.setTagged_google_address_line_0(orderModel.getTagged_google_address_line_0());
            orderSimplifiedModel.setTagged_google_city(orderModel.getTagged_google_city());
            orderSimplifiedModel.setTagged_google_state(orderModel.getTagged_google_state());
            orderSimplifiedModel.setTagged_google_country(orderModel.getTagged_google_country());
            orderSimplifiedModel.setTagged_google_postal_code(orderModel.getTagged_google_postal_code());
            orderSimplifiedModel.setTagged_google_known_name(orderModel.getTagged_google_known_name());

        }catch(Exception ex){
            // Logged at debug level under tag order_simp_err and not rethrown, so the caller gets
            // no signal that the copy was partial.
            Log.d("order_simp_err", ex.toString());
        }


        //reseller

        try{
            // The referral code has its own guard, so a failure here does not stop the store and
            // reseller names below from being copied.
            orderSimplifiedModel.setReseller_app_referral_code(orderModel.getReseller_app_referral_code());
        }catch(Exception ex){
            Log.d("order_simp_err", ex.toString());
        }

        // Store name and reseller name share one guard: if the store name fails, the reseller name
        // is not copied.
        try{
            orderSimplifiedModel.setReseller_store_name(orderModel.getReseller_store_name());
            orderSimplifiedModel.setReseller_name(orderModel.getReseller_name());
        }catch(Exception ex){
            Log.d("order_simp_err", ex.toString());
        }


    }

    public String getUpdated_at_timestamp() {
        return updated_at_timestamp;
    }

    public void setUpdated_at_timestamp(String updated_at_timestamp) {
        this.updated_at_timestamp = updated_at_timestamp;
    }

    public String getCreated_at_timestamp() {
        return created_at_timestamp;
    }

    public void setCreated_at_timestamp(String created_at_timestamp) {
        this.created_at_timestamp = created_at_timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show in this model.
     */
    public List<LineItemSimplified> getLineItems() {
        return lineItems;
    }

    /**
     * Keeps the given reference without copying; passing null makes getLineItems return null.
     */
    public void setLineItems(List<LineItemSimplified> lineItems) {
        this.lineItems = lineItems;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isLoaded_from_whatsapp() {
        return loaded_from_whatsapp;
    }

    public void setLoaded_from_whatsapp(boolean loaded_from_whatsapp) {
        this.loaded_from_whatsapp = loaded_from_whatsapp;
    }

    public String getOrder_sent_to_name() {
        return order_sent_to_name;
    }

    public void setOrder_sent_to_name(String order_sent_to_name) {
        this.order_sent_to_name = order_sent_to_name;
    }

    public String getOrder_sent_to_phone() {
        return order_sent_to_phone;
    }

    public void setOrder_sent_to_phone(String order_sent_to_phone) {
        this.order_sent_to_phone = order_sent_to_phone;
    }

    public String getOrder_sent_from_phone() {
        return order_sent_from_phone;
    }

    public void setOrder_sent_from_phone(String order_sent_from_phone) {
        this.order_sent_from_phone = order_sent_from_phone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress_image_url() {
        return address_image_url;
    }

    public void setAddress_image_url(String address_image_url) {
        this.address_image_url = address_image_url;
    }

    public String getGps_address() {
        return gps_address;
    }

    public void setGps_address(String gps_address) {
        this.gps_address = gps_address;
    }

    public String getUser_referred_by_phone() {
        return user_referred_by_phone;
    }

    public void setUser_referred_by_phone(String user_referred_by_phone) {
        this.user_referred_by_phone = user_referred_by_phone;
    }

    public AddressModel getAddress_keyboard() {
        return address_keyboard;
    }

    public void setAddress_keyboard(AddressModel address_keyboard) {
        this.address_keyboard = address_keyboard;
    }

    public String getAddress_mode() {
        return address_mode;
    }

    public void setAddress_mode(String address_mode) {
        this.address_mode = address_mode;
    }

    public String getPayment_method() { return payment_method; }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    /**
     * Returns "na" on a model that was never filled or set.
     */
    public String getProcessing_status() { return processing_status; }

    public void setProcessing_status(String processing_status) { this.processing_status = processing_status; }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getFrom_app() {
        return from_app;
    }

    public void setFrom_app(String from_app) {
        this.from_app = from_app;
    }

    /**
     * Reports only what setLine_items_count stored, not the size of lineItems.
     */
    public int getLine_items_count() {
        return line_items_count;
    }

    public void setLine_items_count(int line_items_count) {
        this.line_items_count = line_items_count;
    }

    public double getTagged_latitude() {
        return tagged_latitude;
    }

    public void setTagged_latitude(double tagged_latitude) {
        this.tagged_latitude = tagged_latitude;
    }

    public double getTagged_longitude() {
        return tagged_longitude;
    }

    public void setTagged_longitude(double tagged_longitude) {
        this.tagged_longitude = tagged_longitude;
    }

    public String getTagged_google_address_line_0() {
        return tagged_google_address_line_0;
    }

    public void setTagged_google_address_line_0(String tagged_google_address_line_0) {
        this.tagged_google_address_line_0 = tagged_google_address_line_0;
    }

    public String getTagged_google_city() {
        return tagged_google_city;
    }

    public void setTagged_google_city(String tagged_google_city) {
        this.tagged_google_city = tagged_google_city;
    }

    public String getTagged_google_state() {
        return tagged_google_state;
    }

    public void setTagged_google_state(String tagged_google_state) {
        this.tagged_google_state = tagged_google_state;
    }

    public String getTagged_google_country() {
        return tagged_google_country;
    }

    public void setTagged_google_country(String tagged_google_country) {
        this.tagged_google_country = tagged_google_country;
    }

    public String getTagged_google_postal_code() {
        return tagged_google_postal_code;
    }

    public void setTagged_google_postal_code(String tagged_google_postal_code) {
        this.tagged_google_postal_code = tagged_google_postal_code;
    }

    public String getTagged_google_known_name() {
        return tagged_google_known_name;
    }

    public void setTagged_google_known_name(String tagged_google_known_name) {
        this.tagged_google_known_name = tagged_google_known_name;
    }

    public String getReseller_app_referral_code() {
        return reseller_app_referral_code;
    }

    public void setReseller_app_referral_code(String reseller_app_referral_code) {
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
}
