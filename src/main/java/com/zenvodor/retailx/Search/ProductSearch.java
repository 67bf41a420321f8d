package com.zenvodor.retailx.Search;

import android.util.Log;

import com.google.android.gms.common.util.ArrayUtils;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.VariantModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductSearch {

    private static double search_threshold_b = 0.3;
    private static double search_threshold_b_voice = 0.3;
    private static double search_threshold_nb = 0.4;
    private static double search_threshold_nb_voice = 0.4;


    /**
     * Passes straight through to the weighted Levenshtein distance; the arguments must not be
     * null.
     */
    public static double computeDistance(String s1, String s2) {
        return LevenshteinDistance.getLevenshteinDistance(s1,s2);
    }

    /**
     * Returns 1 for equal strings and 0 when s1 is null or empty. A null s2 throws. Example:
     * distance 1 on strings of length 4 gives 1 - 2/4*1 = 0.5.
     */
    public static double TextSimilarity(String s1, String s2, boolean from_voice) {
        if(s1 == null || s1.isEmpty()){
            return 0;
        }
        double score;
        double distance = computeDistance(s1,s2);
        if (distance == 0.0) {
            score = 1;
        } else {
            // normalize distance between 0 and 1 and invert
            score = 1 - (2.0f / Integer.max(s2.length(), s1.length()) * distance);
            // A negative score is shrunk to a fifth for voice input, since voice transcripts are
            // noisy, and doubled otherwise, so a poor typed match pulls the result down harder.
            if (score < 0) {
                score = score * (from_voice ? 0.2 : 2);
            }
        }
        return score;
    }

    /**
     * This is the scoring function that matches incoming search queries to a relevancy score.
     * This function looks at the querry and the important fields of a given variant
     * to compare them to each token in the query.
     *
     * For every query token, each token of the total name and the actual item name is checked:
     * 1. For barcoded items, a fixed weight is chosen depending on which field contains the token
     * 2. If the token does not contain the query token, that weight is multiplied by the
     *      similarity computed with the TextSimilarity function
     *
     * The query tokens and the field's tokens need not be in corresponding order, because within
     * each query token, the search is iterated over all the tokens, and the best match is kept
     *
     * **TLDR** Complex scoring system dealing with fields of a variant and a search query,
     * returning a 'similarity score' measure
     */
    private static double doWeightedScoring(String[] total_name_split,
                                            String[] actual_item_name_split,
                                            String[] search_query_split,
                                            ProductModel product,
                                            VariantModel variant,
                                            boolean from_voice,
                                            boolean english
                                            ) {
        // The score is the sum of the best per-token matches, so longer queries can score above 1.
        // If no name token qualifies, a query token adds -1.
        double score = 0;
        //For each token in query
        for (int i = 0; i < search_query_split.length; i++) {
            double max_score = -1;
            //For each token in total name and actual item name
            for (int j = 0; j < (total_name_split.length + actual_item_name_split.length); j++) {
                String current_token_total_name;

                if (j < total_name_split.length) {
                    current_token_total_name = total_name_split[j];
                } else {
                    current_token_total_name = actual_item_name_split[j - total_name_split.length];
                }

                // The Tamil fields are read on every iteration and replaced by lowercased English
                // ones when english is true. Null Tamil fields throw on contains when english is
                // false.
                String total_name_variant = variant.getTotal_name_tamil();
                String product_name_product = product.getProduct_name_tamil();
                String actual_item_name_variant = product.getActual_item_name_tamil();
                String flavour_variant = variant.getFlavour_tamil();
                String color_variant = variant.getColor_tamil();
                String brand_name_product = product.getBrand_name_tamil();
                String packaging_variant = variant.getPackaging_tamil();

                if(english){
                    String default_val = "";
                    total_name_variant =    ((variant.getTotal_name() != null ? variant.getTotal_name().toLowerCase() :  default_val) + " " +
                                            (variant.getTotal_name_tanglish() != null ? variant.getTotal_name_tanglish().toLowerCase() :  default_val)) ;
                    product_name_product = product.getProduct_name() != null ? product.getProduct_name().toLowerCase() :  default_val;
                    actual_item_name_variant = product.getActual_item_name() != null ? product.getActual_item_name().toLowerCase() :  default_val;
                    flavour_variant = variant.getFlavour() != null ? variant.getFlavour().toLowerCase() :  default_val;
                    color_variant = variant.getColor() != null ? variant.getColor().toLowerCase() :  default_val;
                    brand_name_product = product.getBrand_name() != null ? product.getBrand_name().toLowerCase() :  default_val;
                    packaging_variant = variant.getPackaging() != null ? variant.getPackaging().toLowerCase() :  default_val;
                }
                //Total name tokens always count; actual item name tokens only if not already in the total name
                if ((j >= total_name_split.length && !total_name_variant.contains(current_token_total_name)) || (j < total_name_split.length)) {
                    double metric_score = 1;
                    //Only for barcoded items, higher fields will count
                    if (product.getProduct_type().equals("barcoded")) {
                        if(!product_name_product.contains(current_token_total_name)) {
                            //Basically, if the token matches any of the relevant fields, then set a hard coded value for that token
                            if (actual_item_name_variant.contains(current_token_total_name)) {
                                metric_score = 0.8;
                            } else if (flavour_variant.contains(current_token_total_name)) {
                                metric_score = 0.7;
                            } else if (color_variant.contains(current_token_total_name)) {
                                metric_score = 0.75;
                            } else if (brand_name_product.contains(current_token_total_name)) {
                                metric_score = 0.6;
                            } else {
                                packaging_variant.contains(current_token_total_name);
                                metric_score = 0.5;
                            }
                        }
                    }

                    //Because this scoring function does give more weight on exact matches.
                    if(!current_token_total_name.contains(search_query_split[i])) {
                        metric_score = metric_score * TextSimilarity(current_token_total_name, search_query_split[i], from_voice);
                    }

                    //Basically, choose the best match of all of the tokens of all of the fields
                    if (metric_score > max_score) {
                        max_score = metric_score;
                    }
                }
            }
            score += max_score;
        }
        return score;
    }

    /**
     * Scores each variant of a product against the query and records each variant that passes its
     * threshold under its barcode id. A later product with the same barcode id overwrites an
     * earlier entry.
     */
    public static void ScoreVariant(ProductModel product, String search_query, HashMap<String, Double> barcodeIdScores, HashMap<String, ProductModel> matchedProducts, boolean from_voice) {

        String category_name_tamil = product.getCategories() != null && product.getCategories().size() > 0 && product.getCategories().get(0).getCategory_name_tamil() != null ? product.getCategories().get(0).getCategory_name_tamil() : "";
        String category_name = product.getCategories() != null && product.getCategories().size() > 0 && product.getCategories().get(0).getCategory_name() != null ? product.getCategories().get(0).getCategory_name() : "";

        String[] search_query_split = search_query.trim().split(" +");
        //Iterating over all the variants of a given product
        List<VariantModel> variants = product.getVariants();
        String[] product_name_split = product.getProduct_name_tamil().split(" ");
        String[] brand_from_product_split = product.getBrand_name_tamil().split(" ");
        String[] actual_name_item_name_split = (product.getActual_item_name_tamil() + category_name_tamil).split(" ");
        // The category name is appended without a space, so the last item-name word and the
        // category name join into one token.
        String[] actual_name_item_name_split_en = product.getActual_item_name() != null ? (product.getActual_item_name().toLowerCase() + category_name.toLowerCase()).split(" ") : new String[]{" "};
        String[] product_full_name_split_tamil = product.getProduct_full_name_tamil().split(" ");

        String[] product_type_split = product.getProduct_type().split(" ");

        double score = 0;
        int variant_index = 0;
        for (VariantModel variant : variants) {
            String[] total_name_split = variant.getTotal_name_tamil().split(" ");
            String[] total_name_split_en = ArrayUtils.concat(variant.getTotal_name() != null? variant.getTotal_name().toLowerCase().split(" ") : new String[]{""}, variant.getTotal_name_tanglish() != null ?variant.getTotal_name_tanglish().toLowerCase().split(" ") : new String[]{""});

            String[] unit_split = variant.getUnit().split(" ");
            String[] color_split = variant.getColor_tamil().split(" ");
            String[] flavour_split = variant.getFlavour_tamil().split(" ");
            String[] packaging_split = variant.getPackaging_tamil().split(" ");
            String[] variant_full_name_split = variant.getVariant_full_name_tamil().split(" ");
            String[] variant_type_split = variant.getVariant_type().split(" ");
            variant.getMrp();
            variant.getSize();

            //Barcoded items score every variant; other items score only the first variant
            //and the later variants reuse that score
            if (variant_index == 0 || product.getProduct_type().equals("barcoded")) {
                //If the queries starts with an English alphabet, then it wants an English result
                if(!search_query.isEmpty() && (!search_query.trim().isEmpty()) && (((search_query.trim().charAt(0) >= 'a') && (search_query.trim().charAt(0) <= 'z')) || ((search_query.trim().charAt(0) >= 'A') && (search_query.trim().charAt(0) <= 'Z')))){
                    search_query_split = search_query.trim().toLowerCase().split(" +");
                    score = doWeightedScoring(total_name_split_en,
                            actual_name_item_name_split_en,
                            search_query_split,
                            product,
                            variant, from_voice, true);
                }
                else{
                    score = doWeightedScoring(total_name_split,
                            actual_name_item_name_split,
                            search_query_split,
                            product,
                            variant, from_voice, false);
                }
            }

            //Statically set threshold value, to keep out highly dissimilar items
            double current_search_threshold_b = from_voice == true ? search_threshold_b_voice : search_threshold_b;
            double current_search_threshold_nb = from_voice == true ? search_threshold_nb_voice : search_threshold_nb;

            // Keep only variants whose score reaches the threshold for their product type
            if ((score >= current_search_threshold_b && product.getProduct_type().equals("barcoded")) || (score >= current_search_threshold_nb && !product.getProduct_type().equals("barcoded"))) {
                barcodeIdScores.put(variant.getBarcode_id(), score);
                matchedProducts.put(variant.getBarcode_id(), product);
            }
            variant_index++;
        }
    }

    /**
     * Any exception in a single product is logged and that product is skipped, so one bad record
     * does not stop the search.
     */
    public static void ScoreProducts(List<ProductModel> products, String search_query, HashMap<String, Double> barcodeIdScores, HashMap<String, ProductModel> matchedProducts, boolean from_voice) {

        for (ProductModel product : products) {
            try {

                ScoreVariant(product, search_query, barcodeIdScores, matchedProducts, from_voice);
            } catch (Exception e) {
                Log.d("score_variant", e.toString());
            }
        }
    }

    private static final int NUM_THREADS = 4;

    /**
     * Splits the products into 4 contiguous slices, and the last slice takes the remainder.
     * Example: 10 products give slices of 2, 2, 2 and 4. Each thread writes to its own maps, which
     * are merged only after every join, so the caller's HashMaps are never written concurrently.
     */
    public static void ScoreProductsWithThreads(List<ProductModel> products, String search_query, HashMap<String, Double> barcodeIdScores, HashMap<String, ProductModel> matchedProducts, boolean from_voice) {

        // An empty list leaves both output maps untouched.
        if(products.size()>0) {
            List<List<ProductModel>> slices = new ArrayList<>();
            for (int slice_i = 0; slice_i < NUM_THREADS; slice_i++) {
                List<ProductModel> prod_slice = new ArrayList<>();
                int start_idx = (products.size() / NUM_THREADS) * slice_i;
                int end_idx = (slice_i == NUM_THREADS - 1) ? products.size() :  (products.size() / NUM_THREADS) * (slice_i + 1);

                for (int j = start_idx; j < end_idx; j++) {
                    prod_slice.add(products.get(j));
                }
                slices.add(prod_slice);
            }

            List<HashMap<String, Double>> barcode_id_slices = new ArrayList<>();
            List<HashMap<String, ProductModel>> product_slices = new ArrayList<>();
            List<Thread> threads = new ArrayList<>();
            for (int thread_i = 0; thread_i < NUM_THREADS; thread_i++) {
                barcode_id_slices.add(new HashMap<String, Double>());
                product_slices.add(new HashMap<String, ProductModel>());

                Thread thread = new Thread(new ProductSearchThread(slices.get(thread_i), search_query, barcode_id_slices.get(thread_i), product_slices.get(thread_i), from_voice));
                threads.add(thread);
                thread.start();
            }

            for (int thread_i = 0; thread_i < NUM_THREADS; thread_i++) {
                try {
                    threads.get(thread_i).join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            for (int thread_i = 0; thread_i < NUM_THREADS; thread_i++) {
                for (HashMap.Entry<String, Double> entry : barcode_id_slices.get(thread_i).entrySet()) {
                    barcodeIdScores.put(entry.getKey(), entry.getValue());
                }
                for (HashMap.Entry<String, ProductModel> entry : product_slices.get(thread_i).entrySet()) {
                    matchedProducts.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
