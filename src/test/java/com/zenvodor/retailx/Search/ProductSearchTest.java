/*
 * Tests ProductSearch scoring on three fixed products, with Tamil and Tanglish queries and
 * misspellings. `ranked()` fills a score map keyed by variant barcode, orders it with
 * `SortHelper.sortByValues` and returns the barcodes in that order. The tests expect the best
 * match first, so a query's product's variants must take the top places. Barcodes that get no
 * score are absent from the list.
 */
package com.zenvodor.retailx.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenvodor.retailx.Helpers.SortHelper;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.VariantModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

    /**
     * Every variant carries the product's Tamil name and its Tanglish name as its total names,
     * which is the text the queries are scored against; the barcodes become the score keys.
     */
    static ProductModel product(String id, String type, String tamil, String tanglish, String... barcodes) {
        ProductModel p = new ProductModel();
        p.setId(id);
        p.setProduct_type(type);
        p.setProduct_name_tamil(tamil);
        ArrayList<VariantModel> variants = new ArrayList<>();
        for (String b : barcodes) {
            VariantModel v = new VariantModel();
            v.setBarcode_id(b);
            v.setTotal_name_tamil(tamil);
            v.setTotal_name_tanglish(tanglish);
            variants.add(v);
        }
        p.setVariants(variants);
        return p;
    }

    /**
     * Two barcoded products and one nbl product, with five barcodes in all: 111 and 112, 211, 311
     * and 312.
     */
    private final List<ProductModel> products = Arrays.asList(
            product("p1", "barcoded", "சர்க்கரை", "sarkarai", "111", "112"),
            product("p2", "barcoded", "உப்பு", "uppu", "211"),
            product("p3", "nbl", "அரிசி", "arisi", "311", "312"));

    /**
     * Keys come back in the order `sortByValues` gives, and the tests read index 0 as the best
     * match.
     */
    private List<String> ranked(String query) {
        HashMap<String, Double> scores = new HashMap<>();
        HashMap<String, ProductModel> matched = new HashMap<>();
        ProductSearch.ScoreProductsWithThreads(products, query, scores, matched, false);
        return new ArrayList<>(SortHelper.sortByValues(scores).keySet());
    }

    @Test
    public void tamilQueryRanksThatProductsVariantsFirst() {
        List<String> ranked = ranked("சர்க்கரை");
        // Both variants of the matching product lead, and a product sharing no text with the query
        // gets no score at all.
        assertEquals(Arrays.asList("111", "112"), ranked.subList(0, 2));
        assertFalse(ranked.contains("211"));
    }

    @Test
    public void tanglishQueryWithATypoStillFindsTheProduct() {
        // "arsi" is "arisi" missing one letter and still ranks that product's two variants first,
        // while an unrelated product's barcode is not scored.
        List<String> ranked = ranked("arsi");
        assertEquals(Arrays.asList("311", "312"), ranked.subList(0, 2));
        assertFalse(ranked.contains("111"));
        // swapped letters cost one deletion and one insertion, also at the start of the word
        assertEquals(Arrays.asList("311", "312"), ranked("raisi").subList(0, 2));
        // a leading space is no empty word that every name contains
        assertFalse(ranked(" arsi").contains("111"));
    }
}
