/*
 * Plain holder for a category's numeric id, names, type and image URL. Every accessor only reads
 * or writes its field, with no checks or conversion, and nothing is given a default value, so an
 * unset object reports id 0 and null for every string.
 */
package com.zenvodor.retailx.Models;

/**
 * A product category, as stored inside ProductModel.categories and sent by the backend's all_cat.
 */
public class CategoryModel {

    /**
     * Stays 0 until setCategory_id is called or a value is filled in from stored data.
     */
    private int category_id;
    /**
     * None of these has an initializer, so callers must allow for null until each one is set.
     */
    private String category_name, category_name_tamil, category_type, image_url;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_name_tamil() {
        return category_name_tamil;
    }

    public void setCategory_name_tamil(String category_name_tamil) {
        this.category_name_tamil = category_name_tamil;
    }

    public String getCategory_type() {
        return category_type;
    }

    public void setCategory_type(String category_type) {
        this.category_type = category_type;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
