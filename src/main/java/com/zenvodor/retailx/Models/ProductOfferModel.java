/*
 * Extends ProductModel with an original price, an offer price and an offer message; the prices are
 * ints that default to 0 and the message is null until set.
 */
package com.zenvodor.retailx.Models;

public class ProductOfferModel extends ProductModel {
    private int original_price,offer_price;
    private String offer_msg;

    public int getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(int original_price) {
        this.original_price = original_price;
    }

    public int getOffer_price() {
        return offer_price;
    }

    public void setOffer_price(int offer_price) {
        this.offer_price = offer_price;
    }

    public String getOffer_msg() {
        return offer_msg;
    }

    public void setOffer_msg(String offer_msg) {
        this.offer_msg = offer_msg;
    }
}
