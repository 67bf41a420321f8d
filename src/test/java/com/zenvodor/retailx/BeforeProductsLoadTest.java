/*
 * Runs one Robolectric pass through the app to check that search, a category's products and the
 * category list all answer while GlobalData still reports the full catalogue as not loaded. It
 * seeds a fresh Firestore with 2500 copies of one product, each given its own id, barcode and
 * Tamil names and no categories. It then starts the app for a phone number, writes into search and
 * taps through the screens. After each step it asserts that the load flag is still false, so every
 * result shown was produced before the catalogue finished.
 */
package com.zenvodor.retailx;

import static com.zenvodor.retailx.HomeScreen.cart;
import static com.zenvodor.retailx.HomeScreen.fragmentIn;
import static com.zenvodor.retailx.HomeScreen.itemWithText;
import static com.zenvodor.retailx.HomeScreen.shown;
import static com.zenvodor.retailx.ScreenshotTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenvodor.retailx.Fragments.CartFragment;
import com.zenvodor.retailx.Fragments.ProductFeedFragment;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.Singletons.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * J2, J3 and J12 before the products have loaded: the search, the category products and the
 * categories come from the backend stand-in (/search, /category, /all_cat).
 */
@RunWith(RobolectricTestRunner.class)
public class BeforeProductsLoadTest {
    /**
     * Id of the container that hosts the cart, search and product-feed fragments; every view and
     * fragment lookup below is scoped to it.
     */
    private static final int CART = R.id.cart_search_holder;

    @Test
    public void theBackendAnswersTheSearchTheCategoryAndTheCategoriesUntilTheProductsLoad() throws Exception {
        FirebaseFirestore db = HomeScreen.freshProcess();
        // a catalogue large enough to be still loading while the user starts (the app rests 200 ms
        // every 25 products); the new products listed first have no category yet
        for (int i = 0; i < 2500; i++) {
            // Reads the p_marie document again on each pass, so every copy starts from the stored
            // template and not from the previous iteration's edits.
            ProductModel product = db.collection("products").document("p_marie").get().getResult().toObject(ProductModel.class);
            VariantModel variant = product.getVariants().get(0);
            // Zero-padded ids, for example i = 7 giving a_new_0007, sort ahead of p_marie, which
            // is how these copies come first.
            product.setId(String.format("a_new_%04d", i));
            product.setProduct_name_tamil("பொருள் " + i);
            product.setProduct_full_name_tamil("பொருள் " + i);
            product.setCategories(new ArrayList<>());
            variant.setBarcode_id("NEW" + i);
            variant.setTotal_name_tamil("பொருள் " + i);
            // The list is rebuilt to hold only the copy's own barcode, for example NEW7, so no
            // copy carries the template's barcode.
            product.setBarcode_ids(new ArrayList<>(List.of(variant.getBarcode_id())));
            db.collection("products").document(product.getId()).set(product);
        }
        // Set before the activity starts, so the value is already in place when the app starts up.
        System.setProperty("retailx.handwriting.candidates", "மாரி");
        MainActivity activity = HomeScreen.start("+919844400001").get();

        HomeScreen.write(activity);
        itemWithText(activity, CART, R.id.search_results, R.id.search_item_text, "மாரி பிஸ்கட் 100 gm").performClick();
        waitFor(() -> fragmentIn(activity, CART) instanceof CartFragment);
        // The chosen result adds the template's own barcode to the cart, not the barcode of any
        // NEW copy.
        assertEquals("8901000000033", cart(activity).getLineItems().get(0).getBarcode_id());
        assertFalse(GlobalData.getInstance().isUniversal_products_loaded());

        HomeScreen.onPage(activity, R.id.category_button_1_2).performClick();
        itemWithText(activity, CART, R.id.category_products_recycler_view, R.id.product_item_text, "மாரி பிஸ்கட்");
        // Only one product is listed for the category, so none of the copies, which have no
        // category, are counted.
        assertEquals(1, ((RecyclerView) shown(activity, CART, R.id.category_products_recycler_view)).getAdapter().getItemCount());
        assertFalse(GlobalData.getInstance().isUniversal_products_loaded());

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_2);
        waitFor(() -> fragmentIn(activity, CART) instanceof ProductFeedFragment);
        itemWithText(activity, CART, R.id.category_list, R.id.category_text, "பிஸ்கட்");
        // The list must hold exactly nine categories even though the catalogue is still loading.
        assertEquals(9, ((RecyclerView) shown(activity, CART, R.id.category_list)).getAdapter().getItemCount());
        assertFalse(GlobalData.getInstance().isUniversal_products_loaded());
    }
}
