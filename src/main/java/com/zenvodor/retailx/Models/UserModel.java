/*
 * Holds one user's profile as a plain mutable object. It covers identity and contact fields, a
 * type string, linked shops, primary store names, referral codes, a set of google_ prefixed
 * address parts, a coordinate pair and reseller details. Nothing is computed or checked: each
 * field is read and written only through its own getter and setter, whose names keep the field's
 * snake_case. Fields start at their Java defaults unless given an initial value, so most strings
 * read null until set, while the three referral strings read empty and the coordinates read 0.
 */
package com.zenvodor.retailx.Models;

import java.util.List;

public class UserModel {
    private String id;
    private String phone_number;
    private String name;
    private String address_image_url;
    private String user_type;
    /**
     * Stores whatever list reference the setter receives and returns that same reference, so
     * adding to or removing from it elsewhere changes this model too; it is null until set.
     */
    private List<ShopModel> associated_shops;
    private String primary_store_name_tamil;
    private String primary_store_name;
    /**
     * These three start as empty strings, so their getters give "" rather than null on an object
     * whose setters were never called; a setter can still store null.
     */
    private String my_referral_code = "";
    private String referred_by_code = "";
    private String referred_by_phone_num = "";

    /**
     * The google_ address parts are independent strings with no link to latitude and longitude in
     * this class; setting one updates none of the others.
     */
    private String google_address_line_0;
    private String google_city;
    private String google_state;
    private String google_country;
    private String google_postal_code;
    private String google_known_name;

    /**
     * Both coordinates start at 0 and no setter checks range, so a model never given a location
     * reports 0, 0, which these fields alone cannot tell apart from a real point at that position.
     */
    private double latitude = 0;
    private double longitude = 0;

    private String reseller_app_referral_code;
    private String reseller_store_name;
    private String reseller_name;
    private String reseller_phone;

    /**
     * Leaves every field at its default, for code that fills the object through setters
     * afterwards.
     */
    public UserModel() {

    }
    /**
     * Sets only the id; every other field keeps its default, for example phone_number stays null
     * and my_referral_code stays empty.
     */
    public UserModel(String id) {
        this.id = id;
    }
    public String getGoogle_address_line_0() {
        return google_address_line_0;
    }
    public void setGoogle_address_line_0(String google_address_line_0) {
        this.google_address_line_0 = google_address_line_0;
    }
    public String getGoogle_city() {
        return google_city;
    }
    public void setGoogle_city(String google_city) {
        this.google_city = google_city;
    }
    public String getGoogle_state() {
        return google_state;
    }
    public void setGoogle_state(String google_state) {
        this.google_state = google_state;
    }
    public String getGoogle_country() {
        return google_country;
    }
    public void setGoogle_country(String google_country) {
        this.google_country = google_country;
    }
    public String getGoogle_postal_code() {
        return google_postal_code;
    }
    public void setGoogle_postal_code(String google_postal_code) {
        this.google_postal_code = google_postal_code;
    }
    public String getGoogle_known_name() {
        return google_known_name;
    }
    public void setGoogle_known_name(String google_known_name) {
        this.google_known_name = google_known_name;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getPhone_number() {
        return phone_number;
    }
    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public List<ShopModel> getAssociated_shops() {
        return associated_shops;
    }
    public void setAssociated_shops(List<ShopModel> associated_shops) {
        this.associated_shops = associated_shops;
    }
    public String getAddress_image_url() {
        return address_image_url;
    }
    public void setAddress_image_url(String address_image_url) {
        this.address_image_url = address_image_url;
    }

    public String getUser_type() { return user_type; }
    public void setUser_type(String user_type) { this.user_type = user_type; }

    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public String getPrimary_store_name_tamil() {
        return primary_store_name_tamil;
    }
    public void setPrimary_store_name_tamil(String primary_store_name_tamil) {
        this.primary_store_name_tamil = primary_store_name_tamil;
    }
    public String getPrimary_store_name() {
        return primary_store_name;
    }
    public void setPrimary_store_name(String primary_store_name) {
        this.primary_store_name = primary_store_name;
    }
    public String getMy_referral_code() {return my_referral_code;}
    public void setMy_referral_code(String my_referral_code) {this.my_referral_code = my_referral_code;}
    public String getReferred_by_code() {
        return referred_by_code;
    }
    public void setReferred_by_code(String referred_by_code) {
        this.referred_by_code = referred_by_code;
    }
    public String getReferred_by_phone_num() {
        return referred_by_phone_num;
    }
    public void setReferred_by_phone_num(String referred_by_phone_num) {
        this.referred_by_phone_num = referred_by_phone_num;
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

    public String getReseller_phone() {
        return reseller_phone;
    }
    public void setReseller_phone(String reseller_phone) {
        this.reseller_phone = reseller_phone;
    }
}
