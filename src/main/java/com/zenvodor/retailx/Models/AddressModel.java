package com.zenvodor.retailx.Models;

/**
 * A typed delivery address, kept in ShopModel.keyboard_addresses and OrderModel.address_keyboard.
 */
public class AddressModel {

    /**
     * Fields start empty rather than null, so isAddressValid can trim them on a freshly made
     * address.
     */
    private String name = "", line_1 = "", line_2 = "", city = "", pincode = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLine_1() {
        return line_1;
    }

    public void setLine_1(String line_1) {
        this.line_1 = line_1;
    }

    public String getLine_2() {
        return line_2;
    }

    public void setLine_2(String line_2) {
        this.line_2 = line_2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    /**
     * Returns "field_message" for the first field that is not filled in properly (field is name,
     * line1, line2, city or pincode), or "valid".
     */
    public String isAddressValid() {
        // Checks run in field order and stop at the first failure, so only one message comes back
        // even when several fields are blank.
        if (name.trim().isEmpty())
            return "name_Enter the name";
        if (line_1.trim().isEmpty())
            return "line1_Enter address line 1";
        if (line_2.trim().isEmpty())
            return "line2_Enter address line 2";
        if (city.trim().isEmpty())
            return "city_Enter the city";
        // After trimming, exactly six ASCII digits pass. " 600001 " is valid, while "60001" or
        // "6000011" is not.
        if (!pincode.trim().matches("[0-9]{6}"))
            return "pincode_Enter a 6 digit pincode";
        return "valid";
    }
}
