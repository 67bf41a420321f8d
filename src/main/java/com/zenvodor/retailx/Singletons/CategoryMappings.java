/*
 * Holds two sets of category data, one for ordinary users and one for retailers: three ordered
 * lists of button names per set, plus a map from button name to category name. One eager instance
 * is shared, and each getter returns the live collection rather than a copy, so anything a caller
 * adds or removes is seen by every other reader. The list setters replace contents in place, while
 * the map setters only merge new entries in.
 */
package com.zenvodor.retailx.Singletons;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryMappings {
    private static final CategoryMappings ourInstance = new CategoryMappings();

    /**
     * Static, so these lists belong to the class; the single instance's getters and setters read
     * and write these same objects.
     */
    private static final ArrayList<String> cat_buttons_group1 = new ArrayList<>();
    private static final ArrayList<String> cat_buttons_group2 = new ArrayList<>();
    private static final ArrayList<String> cat_buttons_group3 = new ArrayList<>();

    private static final ArrayList<String> cat_buttons_group1_retailer = new ArrayList<>();
    private static final ArrayList<String> cat_buttons_group2_retailer = new ArrayList<>();
    private static final ArrayList<String> cat_buttons_group3_retailer = new ArrayList<>();

    //the mapping from button name -> cat name
    private HashMap<String, String> button_name_cat_name_mapping = new HashMap<>();
    /**
     * Never reassigned; setMappingRetailer merges into this same map, so references handed out
     * earlier stay current.
     */
    private HashMap<String, String> button_name_cat_name_mapping_retailer = new HashMap<>();

    public static CategoryMappings getInstance() {
        return ourInstance;
    }

    public HashMap<String, String> getMapping() {
        return button_name_cat_name_mapping;
    }

    public HashMap<String, String> getMappingRetailer() {
        return button_name_cat_name_mapping_retailer;
    }

    public ArrayList<String> getCat_buttons_group1() {
        return cat_buttons_group1;
    }

    public ArrayList<String> getCat_buttons_group1_retailer() {
        return cat_buttons_group1_retailer;
    }

    public ArrayList<String> getCat_buttons_group2() {
        return cat_buttons_group2;
    }

    public ArrayList<String> getCat_buttons_group2_retailer() {
        return cat_buttons_group2_retailer;
    }

    public ArrayList<String> getCat_buttons_group3() {
        return cat_buttons_group3;
    }

    public ArrayList<String> getCat_buttons_group3_retailer() {
        return cat_buttons_group3_retailer;
    }

    public void setMapping(HashMap<String, String> mapping) {
        // putAll merges: keys absent from the argument keep their old values, and a repeated key
        // takes the new one, e.g. an existing "A"->"x" plus an argument with "A"->"y" leaves
        // "A"->"y". A null argument throws NullPointerException.
        this.button_name_cat_name_mapping.putAll(mapping);
    }

    public void setMappingRetailer(HashMap<String, String> mapping_retailer) {
        this.button_name_cat_name_mapping_retailer.putAll(mapping_retailer);
    }

    public void setCat_buttons_group1(ArrayList<String> cats) {
        // Clearing before addAll keeps the same list object for existing holders; cats must be a
        // different list, since the list from getCat_buttons_group1 would be emptied by clear()
        // before being copied. The same holds for every list setter below.
        cat_buttons_group1.clear();
        cat_buttons_group1.addAll(cats);
    }

    public void setCat_buttons_group1_retailer(ArrayList<String> cats) {
        cat_buttons_group1_retailer.clear();
        cat_buttons_group1_retailer.addAll(cats);
    }

    public void setCat_buttons_group2(ArrayList<String> cats) {
        cat_buttons_group2.clear();
        cat_buttons_group2.addAll(cats);
    }

    public void setCat_buttons_group2_retailer(ArrayList<String> cats) {
        cat_buttons_group2_retailer.clear();
        cat_buttons_group2_retailer.addAll(cats);
    }

    public void setCat_buttons_group3(ArrayList<String> cats) {
        cat_buttons_group3.clear();
        cat_buttons_group3.addAll(cats);
    }

    public void setCat_buttons_group3_retailer(ArrayList<String> cats) {
        cat_buttons_group3_retailer.clear();
        cat_buttons_group3_retailer.addAll(cats);
    }

}
