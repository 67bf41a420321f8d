/*
 * Holds one cart line: the product's name and barcode, the quantity, the unit price, the line
 * amount and the product it came from. The full constructor fills everything except description.
 * Amount is stored exactly as given and is never worked out from qty and price, so any code that
 * changes qty or price must also set amount to keep the line consistent.
 */
package com.zenvodor.retailx.Models;

/**
 * One line of an order: the product with the quantity, price and amount in the cart. Money is in
 * paise; LineItemSimplified is its reduced copy.
 */
public class LineItem {

    private String name;
    private String barcode_id;
    private int qty;
    private double price;
    private double amount;

    /**
     * Keeps the whole product beside the copied name and barcode; there is no setter, so only the
     * full constructor can set it.
     */
    private ProductModel product;

    /**
     * Starts as an empty string, unlike name and barcode_id, which stay null when the no-argument
     * constructor is used.
     */
    private String description="";

    public LineItem() {

    }

    public LineItem(String name, int qty, double price, double amount, String barcode_id, ProductModel product) {
        this.name = name;
        this.qty = qty;
        this.price = price;
        this.amount = amount;
        this.barcode_id = barcode_id;
        this.product = product;
    }

    public String getName() {
        return name;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public ProductModel getProduct() {
        return product;
    }

    public String getBarcode_id() {
        return barcode_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
