/*
 * Records one shop's stock entry for a barcode: three identifiers, the stock quantity, units sold
 * over four periods, and three prices. Quantities start at 0 and the int prices default to 0. No
 * accessor computes anything, so each value is only what its setter last received.
 */
package com.zenvodor.retailx.Models;

public class ShopItemModel {

    /**
     * All three identifiers are null until set.
     */
    private String id, shop_id, barcode_id;

    private int stock_qty=0;
    /**
     * Each period is a separate counter: setting qty_sold_today to 5 leaves the seven-day and
     * thirty-day values unchanged.
     */
    private int qty_sold_today=0, qty_sold_yesterday=0, qty_sold_last_seven_days=0, qty_sold_last_thirty_days=0;

    /**
     * Plain ints with the Java default of 0; nothing here fixes a unit or scale for them.
     */
    private int sale_price, wholesale_price1, wholesale_price2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getBarcode_id() {
        return barcode_id;
    }

    public void setBarcode_id(String barcode_id) {
        this.barcode_id = barcode_id;
    }

    public int getStock_qty() {
        return stock_qty;
    }

    public void setStock_qty(int stock_qty) {
        this.stock_qty = stock_qty;
    }

    public int getQty_sold_today() {
        return qty_sold_today;
    }

    public void setQty_sold_today(int qty_sold_today) {
        this.qty_sold_today = qty_sold_today;
    }

    public int getQty_sold_yesterday() {
        return qty_sold_yesterday;
    }

    public void setQty_sold_yesterday(int qty_sold_yesterday) {
        this.qty_sold_yesterday = qty_sold_yesterday;
    }

    public int getQty_sold_last_seven_days() {
        return qty_sold_last_seven_days;
    }

    public void setQty_sold_last_seven_days(int qty_sold_last_seven_days) {
        this.qty_sold_last_seven_days = qty_sold_last_seven_days;
    }

    public int getQty_sold_last_thirty_days() {
        return qty_sold_last_thirty_days;
    }

    public void setQty_sold_last_thirty_days(int qty_sold_last_thirty_days) {
        this.qty_sold_last_thirty_days = qty_sold_last_thirty_days;
    }

    public int getSale_price() {
        return sale_price;
    }

    public void setSale_price(int sale_price) {
        this.sale_price = sale_price;
    }

    public int getWholesale_price1() {
        return wholesale_price1;
    }

    public void setWholesale_price1(int wholesale_price1) {
        this.wholesale_price1 = wholesale_price1;
    }

    public int getWholesale_price2() {
        return wholesale_price2;
    }

    public void setWholesale_price2(int wholesale_price2) {
        this.wholesale_price2 = wholesale_price2;
    }
}
