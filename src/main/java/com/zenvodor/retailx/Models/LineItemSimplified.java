/*
 * A line item reduced to name, quantity, unit price, amount, barcode id, description and a
 * simplified product, plus a static helper that fills one in from a full LineItem.
 */
package com.zenvodor.retailx.Models;

public class LineItemSimplified {

    private String name;
    private String barcode_id;
    private int qty;
    private double price;
    private double amount;

    private ProductSimplifiedModel product;

    /**
     * Starts as an empty string so neither constructor leaves it null; the copy helper can still
     * replace it with whatever the source item holds.
     */
    private String description="";

    public LineItemSimplified() {

    }

    /**
     * Takes amount exactly as given; nothing here computes it from qty and price, so the caller
     * keeps the three consistent.
     */
    public LineItemSimplified(String name, int qty, double price, double amount, String barcode_id, ProductSimplifiedModel product) {
        this.name = name;
        this.qty = qty;
        this.price = price;
        this.amount = amount;
        this.barcode_id = barcode_id;
        this.product = product;
    }

    /**
     * Writes into the target passed in rather than returning a new object. The product is not
     * shared with the source: it is converted into a fresh ProductSimplifiedModel by that class's
     * own formatter, and the target ends up referencing the new instance, not the source's product
     * object.
     */
    public static void formatSimplifiedLineItemFromLineItem(LineItem oldLineItem, LineItemSimplified newLineItem) {
        newLineItem.setName(oldLineItem.getName());
        newLineItem.setQty(oldLineItem.getQty());
        newLineItem.setPrice(oldLineItem.getPrice());
        newLineItem.setAmount(oldLineItem.getAmount());

        ProductSimplifiedModel newProduct = new ProductSimplifiedModel();
        ProductSimplifiedModel.formatSimplifiedProductFromProduct(oldLineItem.getProduct(), newProduct);
        newLineItem.setProduct(newProduct);

        newLineItem.setBarcode_id(oldLineItem.getBarcode_id());

        newLineItem.setDescription(oldLineItem.getDescription());

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public ProductSimplifiedModel getProduct() {
        return product;
    }

    public void setProduct(ProductSimplifiedModel product) {
        this.product = product;
    }

    public String getBarcode_id() {
        return barcode_id;
    }

    public void setBarcode_id(String barcode_id) {
        this.barcode_id = barcode_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
