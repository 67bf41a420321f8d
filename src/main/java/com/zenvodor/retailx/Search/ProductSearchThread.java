/*
 * Wraps one slice of products as a Runnable that runs ProductSearch.ScoreProducts, writing into
 * the score and product maps it was given. In ScoreProductsWithThreads, each thread gets its own
 * pair of maps, which are merged after all threads are joined.
 */
package com.zenvodor.retailx.Search;

import com.zenvodor.retailx.Models.ProductModel;

import java.util.HashMap;
import java.util.List;

public class ProductSearchThread implements Runnable {
    private List<ProductModel> products;
    private String search_query;
    private HashMap<String, Double> barcodeIdScores;
    private HashMap<String, ProductModel> matchedProducts;
    private boolean from_voice;

    public ProductSearchThread(List<ProductModel> products, String search_query, HashMap<String, Double> barcodeIdScores, HashMap<String, ProductModel> matchedProducts, boolean from_voice) {
        this.products = products;
        this.search_query = search_query;
        this.barcodeIdScores = barcodeIdScores;
        this.matchedProducts = matchedProducts;
        this.from_voice = from_voice;
    }

    public void run() {

        // ScoreProducts catches and logs each product's exception, so one bad product does not end
        // this thread's run.
        ProductSearch.ScoreProducts(products, search_query, barcodeIdScores, matchedProducts, from_voice);
    }
}
