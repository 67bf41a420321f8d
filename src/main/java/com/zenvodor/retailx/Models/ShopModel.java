/*
 * Describes a shop: owner and users, name, address, pincode, type, active flag, saved keyboard and
 * handwriting addresses, and a tagged location with its address parts. It can be built empty or
 * with only an id, and every other field is filled by setters. The two address lists start empty,
 * so entries can be added to them at once. The users list starts null.
 */
package com.zenvodor.retailx.Models;

import java.util.ArrayList;
import java.util.List;

public class ShopModel {
    private UserModel owner;
    private List<UserModel> users;
    private String shop_name;
    private String shop_address;
    private String pincode;
    private String shop_type;
    /**
     * Has package access, unlike the other fields, and is false until setIs_active is called.
     */
    boolean is_active;

    /**
     * Both getters return these lists themselves, so entries added through a returned list are
     * stored in this shop.
     */
    private List<AddressModel> keyboard_addresses = new ArrayList<>();
    private List<String> handwriting_addresses = new ArrayList<>();

    /**
     * Null unless given to the one-argument constructor or setId.
     */
    private String id;

    //actual tagged location
    private double tagged_latitude = 0, tagged_longitude = 0;

    /**
     * Like the 0 coordinates above, these address parts stay null until their setters are called.
     */
    private String tagged_google_address_line_0, tagged_google_city, tagged_google_state;
    private String tagged_google_country, tagged_google_postal_code, tagged_google_known_name;

    /**
     * Leaves every field at its declared default, including a null id.
     */
    public ShopModel(){
    }

    public ShopModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserModel getOwner() {
        return owner;
    }

    public void setOwner(UserModel owner) {
        this.owner = owner;
    }

    /**
     * Returns null when setUsers was never called.
     */
    public List<UserModel> getUsers() {
        return users;
    }

    public void setUsers(List<UserModel> users) {
        this.users = users;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_address() {
        return shop_address;
    }

    public void setShop_address(String shop_address) {
        this.shop_address = shop_address;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    /**
     * Returns the live list, which is empty rather than null on a fresh shop.
     */
    public List<AddressModel> getKeyboard_addresses() {
        return keyboard_addresses;
    }

    public void setKeyboard_addresses(List<AddressModel> keyboard_addresses) {
        this.keyboard_addresses = keyboard_addresses;
    }

    public List<String> getHandwriting_addresses() {
        return handwriting_addresses;
    }

    public void setHandwriting_addresses(List<String> handwriting_addresses) {
        this.handwriting_addresses = handwriting_addresses;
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
}
