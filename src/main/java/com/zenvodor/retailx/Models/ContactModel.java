package com.zenvodor.retailx.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone contact: its name and every number it was read with.
 */
public class ContactModel {

    private String name;
    private List<String> phone_num = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the list itself, so a caller's changes alter this contact.
     */
    public List<String> getPhone_num() {
        return phone_num;
    }

    /**
     * Adds one more number to the contact.
     */
    public void setPhone_num(String phone_num) {
        // Appends rather than replaces, so adding the same number twice keeps both copies.
        this.phone_num.add(phone_num);
    }
}
