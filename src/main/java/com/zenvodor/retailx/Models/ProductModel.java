/*
 * Carries one catalogue product: its id, product and brand names in several forms with Tamil
 * variants, image link, type, hide flag, universal-search number, barcodes, categories and
 * variants. Text fields start as empty strings, while id and the three lists start null. Callers
 * that iterate barcodes, categories or variants must set them first; ProductSimplifiedModel's
 * converter, for one, loops over getVariants directly. The accessors only read and write fields,
 * with no checks or derived values.
 */
package com.zenvodor.retailx.Models;

import java.util.ArrayList;

public class ProductModel {

    /**
     * No default, so id is null until set, unlike the name strings below.
     */
    private String id;
    /**
     * Empty-string defaults let callers concatenate or compare names on a fresh product without
     * null checks.
     */
    private String product_name="";
    private String product_name_tamil="";

    private String brand_name="";
    private String brand_name_tamil="";

    private String actual_item_name="";
    private String actual_item_name_tamil="";

    private String product_full_name="";
    private String product_full_name_tamil="";

    private String product_full_name_tanglish="";

    private String product_print_name="";

    private String product_print_name_tamil="";

    private String image_url="";
    private String product_type="";
    /**
     * False unless setTo_hide_product changes it.
     */
    private boolean to_hide_product=false;

    /**
     * Stored as an int defaulting to 0, not a boolean, and nothing here limits which numbers it
     * may hold.
     */
    private int is_available_in_universal_search;

    /**
     * Null until setBarcode_ids is called; there is no empty-list default as for the text fields.
     */
    private ArrayList<String> barcode_ids;

    private ArrayList<CategoryModel> categories;
    /**
     * Null until set. formatSimplifiedProductFromProduct iterates this list and throws a
     * NullPointerException when it was never set.
     */
    private ArrayList<VariantModel> variants;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_name_tamil() {
        return product_name_tamil;
    }

    public void setProduct_name_tamil(String product_name_tamil) {
        this.product_name_tamil = product_name_tamil;
    }

    /**
     * Returns the stored list itself, or null, so changes the caller makes show in this product.
     */
    public ArrayList<String> getBarcode_ids() {
        return barcode_ids;
    }

    public void setBarcode_ids(ArrayList<String> barcode_ids) {
        this.barcode_ids = barcode_ids;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getBrand_name_tamil() {
        return brand_name_tamil;
    }

    public void setBrand_name_tamil(String brand_name_tamil) {
        this.brand_name_tamil = brand_name_tamil;
    }

    public String getActual_item_name() {
        return actual_item_name;
    }

    public void setActual_item_name(String actual_item_name) {
        this.actual_item_name = actual_item_name;
    }

    public String getActual_item_name_tamil() {
        return actual_item_name_tamil;
    }

    public void setActual_item_name_tamil(String actual_item_name_tamil) {
        this.actual_item_name_tamil = actual_item_name_tamil;
    }

    public String getProduct_full_name() {
        return product_full_name;
    }

    public void setProduct_full_name(String product_full_name) {
        this.product_full_name = product_full_name;
    }

    public String getProduct_full_name_tamil() {
        return product_full_name_tamil;
    }

    public void setProduct_full_name_tamil(String product_full_name_tamil) {
        this.product_full_name_tamil = product_full_name_tamil;
    }

    public String getProduct_print_name() {
        return product_print_name;
    }

    public void setProduct_print_name(String product_print_name) {
        this.product_print_name = product_print_name;
    }

    public String getProduct_print_name_tamil() {
        return product_print_name_tamil;
    }

    public void setProduct_print_name_tamil(String product_print_name_tamil) {
        this.product_print_name_tamil = product_print_name_tamil;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getIs_available_in_universal_search() {
        return is_available_in_universal_search;
    }

    public void setIs_available_in_universal_search(int is_available_in_universal_search) {
        this.is_available_in_universal_search = is_available_in_universal_search;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public ArrayList<CategoryModel> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<CategoryModel> categories) {
        this.categories = categories;
    }

    /**
     * Returns the live list, or null if setVariants was never called.
     */
    public ArrayList<VariantModel> getVariants() {
        return variants;
    }

    public void setVariants(ArrayList<VariantModel> variants) {
        this.variants = variants;
    }

    public String getProduct_full_name_tanglish() {
        return product_full_name_tanglish;
    }

    public void setProduct_full_name_tanglish(String product_full_name_tanglish) {
        this.product_full_name_tanglish = product_full_name_tanglish;
    }

    public boolean isTo_hide_product() {
        return to_hide_product;
    }

    public void setTo_hide_product(boolean to_hide_product) {
        this.to_hide_product = to_hide_product;
    }
}
