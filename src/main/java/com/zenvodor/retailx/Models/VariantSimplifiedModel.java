/*
 * Carries a reduced copy of a VariantModel: barcode id, MRP, size, unit, variant type, the plain
 * and _tamil total names and the shop item list. It is filled by a static copy method and
 * otherwise read and written through plain accessors.
 */
package com.zenvodor.retailx.Models;

import java.util.ArrayList;

public class VariantSimplifiedModel {
    private String barcode_id;
    private int mrp;

    private String size = "";
    private String unit = "";
    private String variant_type = "";
    private String total_name = "";
    private String total_name_tamil = "";

    /**
     * Null until set; after formatSimplifiedVariantFromVariant it is the very list held by the
     * source variant, not a copy.
     */
    private ArrayList<ShopItemModel> shop_items;

    /**
     * Writes eight fields of the target from the source through getter and setter pairs and
     * returns nothing; both arguments must be non-null. For example, a source with size "500",
     * unit "g" and mrp 45 leaves the target with those same values. The source's colour, flavour,
     * print names and total_name_tanglish are not carried over.
     */
    public static void formatSimplifiedVariantFromVariant(VariantModel variantModel, VariantSimplifiedModel variantSimplifiedModel) {
        variantSimplifiedModel.setBarcode_id(variantModel.getBarcode_id());
        variantSimplifiedModel.setMrp(variantModel.getMrp());

        variantSimplifiedModel.setSize(variantModel.getSize());
        variantSimplifiedModel.setUnit(variantModel.getUnit());

        variantSimplifiedModel.setVariant_type(variantModel.getVariant_type());

        variantSimplifiedModel.setTotal_name(variantModel.getTotal_name());
        variantSimplifiedModel.setTotal_name_tamil(variantModel.getTotal_name_tamil());

        variantSimplifiedModel.setShop_items(variantModel.getShop_items());
    }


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


}
