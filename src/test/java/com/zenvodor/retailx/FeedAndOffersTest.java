/*
 * Exercises two pages of the bottom navigation under Robolectric: the category grid and the offers
 * list. Each test starts a seeded customer and shop through SignedInStart and polls with waitFor.
 * The feed test reads every category label, opens one and changes the coconut already in the cart;
 * the offers test adds the offered product, checks its price on the cart line and removes it with
 * a second tap.
 */
package com.zenvodor.retailx;

import static com.zenvodor.retailx.ScreenshotTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.retailx.Fragments.CategoryProductsFragment;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J12 product feed and J13 offers, the pages of the bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class FeedAndOffersTest {

    @Before
    public void noUser() throws Exception {
        // Only the signed-in state is reset; each test then starts its own customer.
        SignedInStart.reset();
    }

    private static RecyclerView list(MainActivity activity, int id) {
        // Returns the list only once it has an adapter with at least one item and null otherwise,
        // so waitFor conditions can test for null.
        RecyclerView list = activity.findViewById(id);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null;
    }

    @Test
    public void feedShowsTheCategoriesOfTheLoadedProductsAndOpensOne() throws Exception {
        MainActivity activity = SignedInStart.start(SignedInStart.customer("+919822200001"), "shop_feed", null).get();
        List<ProductModel> products = new ViewModelProvider(activity).get(AllProductsViewModel.class).getAllProducts().getValue();
        waitFor(() -> products != null && products.stream().anyMatch(p -> p.getId().equals("p_coconut")));

        // page_2 opens the category grid.
        activity.findViewById(R.id.page_2).performClick();
        waitFor(() -> list(activity, R.id.category_list) != null);
        RecyclerView grid = list(activity, R.id.category_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            waitFor(() -> true);
            shown.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.category_text)).getText().toString());
        }
        // Labels carry a 1-based index prefix in grid order.
        assertEquals(List.of("1. அரிசி", "2. இனிப்பு", "3. எண்ணெய்", "4. காய்கறி", "5. சோப்பு", "6. பருப்பு", "7. பால்", "8. பிஸ்கட்", "9. பூ"), shown);

        // The coconut is put in the cart before its category is opened, so its row shows the
        // change button.
        activity.addToCart(SignedInStart.db().collection("products").document("p_coconut").get().getResult().toObject(ProductModel.class), 1);
        waitFor(() -> grid.findViewHolderForAdapterPosition(3) != null);
        // Position 3 is the fourth label above.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor(() -> list(activity, R.id.category_products_recycler_view) != null);
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.cart_search_holder);
        assertTrue(screen instanceof CategoryProductsFragment);
        RecyclerView items = list(activity, R.id.category_products_recycler_view);
        // That category lists two products.
        assertEquals(2, items.getAdapter().getItemCount());

        // the coconut in the cart is changed: a quick second tap, while the list updates, is dropped
        Button change = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            Button button = items.getChildAt(i).findViewById(R.id.add_to_cart);
            // The button whose text is "மாற்று" marks the product already in the cart; if several
            // match, the last one is kept.
            change = button.getText().toString().equals("மாற்று") ? button : change;
        }
        change.performClick();
        // The second tap is dropped, so the cart ends empty rather than changed twice.
        change.performClick();
        waitFor(() -> SignedInStart.cart(activity).getLineItems().isEmpty());
    }

    @Test
    public void offerAddsItsProductAtTheOfferPriceAndRemovesIt() throws Exception {
        MainActivity activity = SignedInStart.start(SignedInStart.customer("+919822200002"), "shop_offers", null).get();
        // page_4 opens the offers list.
        activity.findViewById(R.id.page_4).performClick();
        waitFor(() -> list(activity, R.id.product_offers_list) != null && list(activity, R.id.product_offers_list).getChildCount() > 0);
        RecyclerView offers = list(activity, R.id.product_offers_list);
        assertEquals(1, offers.getAdapter().getItemCount());
        Button add = offers.getChildAt(0).findViewById(R.id.add);
        // The text shows 29.99 while the cart line below stores 2999, the same price in
        // hundredths.
        assertTrue(((TextView) offers.getChildAt(0).findViewById(R.id.product_text)).getText().toString().contains("29.99"));

        add.performClick();
        waitFor(() -> SignedInStart.cart(activity).getLineItems().size() == 1);
        LineItem line = SignedInStart.cart(activity).getLineItems().get(0);
        assertEquals("8901000000019", line.getBarcode_id());
        assertEquals(1, line.getQty());
        assertEquals(2999, (int) line.getPrice());

        // A second tap on the same button removes the offered product, emptying the cart.
        add.performClick();
        waitFor(() -> SignedInStart.cart(activity).getLineItems().isEmpty());
    }
}
