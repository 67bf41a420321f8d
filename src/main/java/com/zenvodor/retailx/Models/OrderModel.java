/*
 * Describes one order as a flat property bag: identity and timestamps, line items, totals,
 * statuses, recipient and sender details, several address forms, bill image URLs, a tagged
 * position with its address parts, and reseller details. The constructor fills most string fields
 * with empty strings and sets processing_status to "na" and from_app to "retailx". The id,
 * timestamps, status, shop_id, order_type, payment fields, user_type, address_keyboard, and the
 * tagged address and reseller strings stay null until set. Apart from three index-based helpers
 * for bill images, every method is a plain getter or setter with no checks.
 */
package com.zenvodor.retailx.Models;

import java.util.ArrayList;
import java.util.List;

public class OrderModel {
    private String id;
    private String updated_at_timestamp;
    private String created_at_timestamp;
    private String status;
    private String shop_id;
    /**
     * Created along with the object, so getLineItems returns a usable empty list until
     * setLineItems replaces it.
     */
    private List<LineItem> lineItems = new ArrayList<LineItem>();
    private String order_type;
    /**
     * Discount and total are ints, so fractional values cannot be stored in them.
     */
    private int discount;
    private int total;
    private String processing_status;

    private String payment_method;
    private String payment_status;

    private boolean loaded_from_whatsapp;
    private String order_sent_to_name;
    private AddressModel address_keyboard; // if from keyboard

    private String order_sent_to_phone; // phone number to which order will be sent
    private String order_sent_from_phone;
    private String location; // location of the order.
    /**
     * address_mode, location, gps_address and address_image_url all start as empty strings, so for
     * an order built with this constructor an empty value, not null, means the field was never
     * filled in.
     */
    private String address_mode;
    private String address_image_url; // to store image of address
    private String gps_address;

    private String user_referred_by_phone;
    private String user_type;
    /**
     * Initialised here and again in the constructor, so an order always begins with its own empty,
     * mutable list; there is no setter to replace it, only the add, edit and remove helpers below.
     */
    private List<String> bill_image_urls = new ArrayList<String>();
    private String from_app;
    /**
     * A stored number set by callers; nothing in this class updates it when lineItems changes, so
     * it can differ from getLineItems().size().
     */
    private int line_items_count;

    /**
     * Both coordinates start at 0.0, so an order with no tagged position reads as latitude 0,
     * longitude 0 rather than as missing.
     */
    private double tagged_latitude;
    private double tagged_longitude;
    private String tagged_google_address_line_0;
    private String tagged_google_city;
    private String tagged_google_state;
    private String tagged_google_country;
    private String tagged_google_postal_code;
    private String tagged_google_known_name;

    private String reseller_app_referral_code;
    private String reseller_store_name;
    private String reseller_name;


    public OrderModel() {
        loaded_from_whatsapp = false;
        order_sent_to_name = "";
        order_sent_to_phone = "";
        order_sent_from_phone = "";
        user_referred_by_phone = "";
        location = "";
        address_image_url = "";
        address_mode = "";
        gps_address = "";
        bill_image_urls = new ArrayList<String>();

        processing_status = "na";

        from_app = "retailx";

        line_items_count = 0;

        tagged_latitude = 0.0;
        tagged_longitude = 0.0;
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

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    /**
     * Replaces the list reference outright; passing null makes getLineItems return null, and
     * line_items_count is left as it was.
     */
    public void setLineItems(List<LineItem> lineItems) {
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

    /**
     * A plain int with Java's default of 0; the class does not relate discount to total or to the
     * line items.
     */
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

    /**
     * Returns the live list, so callers can also change it directly, bypassing the helpers below.
     */
    public List<String> getBill_image_urls() {
        return bill_image_urls;
    }

    /**
     * Appends at the end, so the new URL gets index size-1; for example, the third URL added sits
     * at position 2.
     */
    public void addBillImage(String bill_image_url) {
        this.bill_image_urls.add(bill_image_url);
    }

    /**
     * Replaces the URL at an existing index only; position must be in 0..size-1 or ArrayList
     * throws IndexOutOfBoundsException, so this cannot be used to append.
     */
    public void editBillImage(String bill_image_url, int position) {
        this.bill_image_urls.set(position, bill_image_url);
    }

    /**
     * The int argument selects List.remove(int index), not remove(Object), so later URLs shift
     * down one place. Removing position 1 from [a, b, c] leaves [a, c], with c now at position 1,
     * so any positions a caller held before this call no longer point at the same URLs.
     */
    public void removeBillImage(int position) {
        this.bill_image_urls.remove(position);
    }

    public String getAddress_mode() {
        return address_mode;
    }

    public void setAddress_mode(String address_mode) {
        this.address_mode = address_mode;
    }

    public AddressModel getAddress_keyboard() {
        return address_keyboard;
    }

    /**
     * Unlike the string address fields, which start empty, address_keyboard stays null until it is
     * set here.
     */
    public void setAddress_keyboard(AddressModel address_keyboard) {
        this.address_keyboard = address_keyboard;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getProcessing_status() {
        return processing_status;
    }

    public void setProcessing_status(String processing_status) {
        this.processing_status = processing_status;
    }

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

    /**
     * The reseller fields have no default and stay null for any order on which they are never set.
     */
    public void setReseller_name(String reseller_name) {
        this.reseller_name = reseller_name;
    }
}
