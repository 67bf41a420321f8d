/*
 * Describes one variant of an item as a mutable bean. It holds a barcode id, an integer MRP,
 * descriptive attributes with _tamil counterparts, several full, print and total name forms, an
 * image URL, a hide flag and the list of ShopItemModel entries attached to it. No method derives
 * one field from another: each name form is stored as given, so a changed size or colour does not
 * update total_name or any other name. VariantSimplifiedModel copies a subset of these fields out
 * of an instance through the getters.
 */
package com.zenvodor.retailx.Models;

import java.util.ArrayList;

public class VariantModel {

    /**
     * Null until set, unlike the text fields below, and never checked for format.
     */
    private String barcode_id;
    /**
     * Held as an int, so the setter accepts no fractional amount and an unset variant reports 0.
     */
    private int mrp;

    /**
     * Every attribute and name string starts as "", so a freshly built variant returns empty
     * strings from these getters rather than null until a setter stores something else.
     */
    private String size = "";
    private String unit = "";
    private String color = "";
    private String color_tamil = "";
    private String flavour = "";
    private String flavour_tamil = "";
    private String packaging = "";
    private String packaging_tamil = "";
    /**
     * The variant_ and total_ name fields each have a plain and a _tamil form, and the print forms
     * are kept separately from the full forms; all are independent fields.
     */
    private String variant_full_name = "";
    private String variant_full_name_tamil = "";
    private String variant_print_name = "";
    private String variant_print_name_tamil = "";
    private String variant_type = "";
    private String total_name = "";
    private String total_name_tamil = "";
    /**
     * VariantSimplifiedModel copies total_name and total_name_tamil but not this third form of the
     * total name.
     */
    private String total_name_tanglish = "";
    private String total_print_name = "";
    private String total_print_name_tamil = "";
    private String image_url = "";

    /**
     * False by default, so a variant is marked hidden only once setTo_hide_variant(true) is
     * called; the getter uses the is prefix.
     */
    private boolean to_hide_variant = false;

    /**
     * Null until set; the setter keeps the given list reference and the getter hands back that
     * same list, so it is shared with whoever passed it in, including any VariantSimplifiedModel
     * filled from this variant.
     */
    private ArrayList<ShopItemModel> shop_items;

    public ArrayList<ShopItemModel> getShop_items() {
        return shop_items;
    }

    public void setShop_items(ArrayList<ShopItemModel> shop_items) {
        this.shop_items = shop_items;
    }

    public String getBarcode_id() {
        return barcode_id;
    }

    public void setBarcode_id(String barcode_id) {
        this.barcode_id = barcode_id;
    }

    public int getMrp() {
        return mrp;
    }

    public void setMrp(int mrp) {
        this.mrp = mrp;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor_tamil() {
        return color_tamil;
    }

    public void setColor_tamil(String color_tamil) {
        this.color_tamil = color_tamil;
    }

    public String getFlavour() {
        return flavour;
    }

    public void setFlavour(String flavour) {
        this.flavour = flavour;
    }

    public String getFlavour_tamil() {
        return flavour_tamil;
    }

    public void setFlavour_tamil(String flavour_tamil) {
        this.flavour_tamil = flavour_tamil;
    }

    public String getPackaging() {
        return packaging;
    }

    public void setPackaging(String packaging) {
        this.packaging = packaging;
    }

    public String getPackaging_tamil() {
        return packaging_tamil;
    }

    public void setPackaging_tamil(String packaging_tamil) {
        this.packaging_tamil = packaging_tamil;
    }

    public String getVariant_full_name() {
        return variant_full_name;
    }

    public void setVariant_full_name(String variant_full_name) {
        this.variant_full_name = variant_full_name;
    }

    public String getVariant_full_name_tamil() {
        return variant_full_name_tamil;
    }

    public void setVariant_full_name_tamil(String variant_full_name_tamil) {
        this.variant_full_name_tamil = variant_full_name_tamil;
    }

    public String getVariant_print_name() {
        return variant_print_name;
    }

    public void setVariant_print_name(String variant_print_name) {
        this.variant_print_name = variant_print_name;
    }

    public String getVariant_print_name_tamil() {
        return variant_print_name_tamil;
    }

    public void setVariant_print_name_tamil(String variant_print_name_tamil) {
        this.variant_print_name_tamil = variant_print_name_tamil;
    }

    public String getVariant_type() {
        return variant_type;
    }

    public void setVariant_type(String variant_type) {
        this.variant_type = variant_type;
    }

    public String getTotal_name() {
        return total_name;
    }

    public void setTotal_name(String total_name) {
        this.total_name = total_name;
    }

    public String getTotal_name_tamil() {
        return total_name_tamil;
    }

    public void setTotal_name_tamil(String total_name_tamil) {
        this.total_name_tamil = total_name_tamil;
    }

    public String getTotal_print_name() {
        return total_print_name;
    }

    public void setTotal_print_name(String total_print_name) {
        this.total_print_name = total_print_name;
    }

    public String getTotal_print_name_tamil() {
        return total_print_name_tamil;
    }

    public void setTotal_print_name_tamil(String total_print_name_tamil) {
        this.total_print_name_tamil = total_print_name_tamil;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getTotal_name_tanglish() {
        return total_name_tanglish;
    }

    public void setTotal_name_tanglish(String total_name_tanglish) {
        this.total_name_tanglish = total_name_tanglish;
    }

    public boolean isTo_hide_variant() {
        return to_hide_variant;
    }

    public void setTo_hide_variant(boolean to_hide_variant) {
        this.to_hide_variant = to_hide_variant;
    }
}
