/*
 * Holds configuration data as plain properties: two string-to-string maps and six string lists,
 * each with a retailer variant beside a non-retailer one, with the lists arranged in three
 * numbered groups. The constructor sets nothing, so every field stays null until its setter runs.
 * Each getter hands back the stored collection itself, so changes made through a returned map or
 * list show up in the model.
 */
package com.zenvodor.retailx.Models;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigsModel {
    /**
     * Keys and values are both strings, and as with any HashMap, putting the same key twice keeps
     * only the last value.
     */
    private HashMap<String,String> button_name_cat_name_mapping;
    private HashMap<String,String> button_name_cat_name_mapping_retailer;
    /**
     * The three group lists and their retailer counterparts are independent of each other; nothing
     * in this class ties a list entry to a key in the mappings above.
     */
    private ArrayList<String> cat_buttons_group1;
    private ArrayList<String> cat_buttons_group2;
    private ArrayList<String> cat_buttons_group3;

    private ArrayList<String> cat_buttons_group1_retailer;
    private ArrayList<String> cat_buttons_group2_retailer;
    private ArrayList<String> cat_buttons_group3_retailer;

    /**
     * Left empty so an instance can be built with no arguments and then filled field by field
     * through the setters.
     */
    public ConfigsModel() {

    }

    public HashMap<String, String> getButton_name_cat_name_mapping() {
        return button_name_cat_name_mapping;
    }

    /**
     * Stores the caller's map by reference, so later edits the caller makes to that map are seen
     * through this model too.
     */
    public void setButton_name_cat_name_mapping(HashMap<String, String> button_name_cat_name_mapping) {
        this.button_name_cat_name_mapping = button_name_cat_name_mapping;
    }

    public HashMap<String, String> getButton_name_cat_name_mapping_retailer() {
        return button_name_cat_name_mapping_retailer;
    }

    public void setButton_name_cat_name_mapping_retailer(HashMap<String, String> button_name_cat_name_mapping_retailer) {
        this.button_name_cat_name_mapping_retailer = button_name_cat_name_mapping_retailer;
    }

    public ArrayList<String> getCat_buttons_group1() {
        return cat_buttons_group1;
    }

    public void setCat_buttons_group1(ArrayList<String> cat_buttons_group1) {
        this.cat_buttons_group1 = cat_buttons_group1;
    }

    public ArrayList<String> getCat_buttons_group2() {
        return cat_buttons_group2;
    }

    public void setCat_buttons_group2(ArrayList<String> cat_buttons_group2) {
        this.cat_buttons_group2 = cat_buttons_group2;
    }

    public ArrayList<String> getCat_buttons_group3() {
        return cat_buttons_group3;
    }

    public void setCat_buttons_group3(ArrayList<String> cat_buttons_group3) {
        this.cat_buttons_group3 = cat_buttons_group3;
    }

    public ArrayList<String> getCat_buttons_group1_retailer() {
        return cat_buttons_group1_retailer;
    }

    public void setCat_buttons_group1_retailer(ArrayList<String> cat_buttons_group1_retailer) {
        this.cat_buttons_group1_retailer = cat_buttons_group1_retailer;
    }

    public ArrayList<String> getCat_buttons_group2_retailer() {
        return cat_buttons_group2_retailer;
    }

    public void setCat_buttons_group2_retailer(ArrayList<String> cat_buttons_group2_retailer) {
        this.cat_buttons_group2_retailer = cat_buttons_group2_retailer;
    }

    public ArrayList<String> getCat_buttons_group3_retailer() {
        return cat_buttons_group3_retailer;
    }

    public void setCat_buttons_group3_retailer(ArrayList<String> cat_buttons_group3_retailer) {
        this.cat_buttons_group3_retailer = cat_buttons_group3_retailer;
    }
}
