/*
 * Drives MainActivity through the main product-finding flows. Handwriting candidates come from a
 * system property, and voice results are fed back as a recognizer activity result. Tests cover the
 * sizes, pieces and rupees screens, the quick category pages, and the product feed. Each test
 * resets the process, starts with its own phone number, waits for products, and then clicks,
 * waiting on fragments in the cart holder. It checks the order's lines and total through
 * `cart(activity)`, and Firestore documents where products change. Amounts are in hundredths of a
 * rupee, so 2700 is ₹27.
 */
package com.zenvodor.retailx;

import static com.zenvodor.retailx.HomeScreen.cart;
import static com.zenvodor.retailx.HomeScreen.click;
import static com.zenvodor.retailx.HomeScreen.fragmentIn;
import static com.zenvodor.retailx.HomeScreen.itemWithText;
import static com.zenvodor.retailx.HomeScreen.shown;
import static com.zenvodor.retailx.HomeScreen.text;
import static com.zenvodor.retailx.ScreenshotTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenvodor.retailx.Fragments.CartFragment;
import com.zenvodor.retailx.Fragments.CategoryProductsBarcodedFragment;
import com.zenvodor.retailx.Fragments.CategoryProductsFragment;
import com.zenvodor.retailx.Fragments.PiecesScreenFragment;
import com.zenvodor.retailx.Fragments.ProductFeedFragment;
import com.zenvodor.retailx.Fragments.RupeesScreenFragment;
import com.zenvodor.retailx.Fragments.SearchFragment;
import com.zenvodor.retailx.Fragments.SizesScreenFragment;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.ViewModels.HandwritingSearchViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J2 handwriting search, J19 voice search, J3 quick categories and J4 the sizes, pieces and rupees screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndCategoriesTest {
    /**
     * The holder that shows the cart, search results, product lists and the sizes, pieces and
     * rupees screens, and the holder of the suggestion buttons and quick category pages.
     */
    private static final int CART = R.id.cart_search_holder;
    private static final int SUGGESTIONS = R.id.quick_categories_hw_suggestions_holder;
    private FirebaseFirestore db;

    @Before
    public void freshProcess() throws Exception {
        db = HomeScreen.freshProcess();
    }

    /** Writes on the canvas and waits for the recognizer's words on the suggestion buttons. */
    private static void writeAndWaitForSuggestions(MainActivity activity) throws Exception {
        // The first suggestion button appearing shows that the recognizer's words have been
        // posted.
        HomeScreen.write(activity);
        waitFor(() -> shown(activity, SUGGESTIONS, R.id.hw_suggestion_button_1) != null);
    }

    /**
     * A row of the search results list, found by its text.
     */
    private static View result(MainActivity activity, String text) throws Exception {
        return itemWithText(activity, CART, R.id.search_results, R.id.search_item_text, text);
    }

    /**
     * Price and amount are compared with zero tolerance, so each value must match exactly.
     */
    private static void assertLine(LineItem line, String barcode, int qty, int price, int amount) {
        assertEquals(barcode, line.getBarcode_id());
        assertEquals(qty, line.getQty());
        assertEquals(price, line.getPrice(), 0);
        assertEquals(amount, line.getAmount(), 0);
    }

    @Test
    public void handwritingIsSearchedAndAResultGoesToTheCartOrToItsScreen() throws Exception {
        // One candidate per suggestion button, in order. The first leads to a product with a
        // barcode, the second matches nothing, and the third opens the pieces screen.
        System.setProperty("retailx.handwriting.candidates", "பால்,ஞஞஞஞஞஞ,தேங்காய்");
        MainActivity activity = HomeScreen.start("+919822200001").get();
        HomeScreen.productsLoaded(activity);

        writeAndWaitForSuggestions(activity);
        assertEquals("பால்", text(shown(activity, SUGGESTIONS, R.id.hw_suggestion_button_1)));
        // undo takes back one stroke, also after a stroke written since the last undo: the results stay
        for (int i = 0; i < 2; i++) {
            HomeScreen.write(activity);
            click(activity, R.id.hw_search_canvas_holder, R.id.undo_canvas_button);
        }
        waitFor(() -> shown(activity, SUGGESTIONS, R.id.hw_suggestion_button_1) != null);
        assertTrue(fragmentIn(activity, CART) instanceof SearchFragment);
        // ranked by ProductSearch: the milk packet first
        assertTrue(text(result(activity, "").findViewById(R.id.search_item_text)).startsWith("பால் 500 ml"));
        // The milk packet is added as one line with quantity 1, and price and amount both 2700.
        result(activity, "பால் 500 ml").performClick();
        waitFor(() -> fragmentIn(activity, CART) instanceof CartFragment);
        assertLine(cart(activity).getLineItems().get(0), "8901000000064", 1, 2700, 2700);

        writeAndWaitForSuggestions(activity);
        // The second candidate gives an empty result list and shows the no-results help.
        click(activity, SUGGESTIONS, R.id.hw_suggestion_button_2);
        waitFor(() -> shown(activity, CART, R.id.no_results_help) != null);
        assertEquals(0, ((RecyclerView) shown(activity, CART, R.id.search_results)).getAdapter().getItemCount());
        // Choosing this product opens the pieces screen without adding a line, so the cart keeps
        // its one line.
        click(activity, SUGGESTIONS, R.id.hw_suggestion_button_3);
        result(activity, "தேங்காய்").performClick();
        waitFor(() -> fragmentIn(activity, CART) instanceof PiecesScreenFragment);
        assertEquals(1, cart(activity).getLineItems().size());

        // a search made while the one before is still in flight: only its suggestions are posted
        HandwritingSearchViewModel hw = new ViewModelProvider(activity).get(HandwritingSearchViewModel.class);
        List<List<String>> posted = new ArrayList<>();
        hw.getHandwritingSuggestions().observeForever(posted::add);
        // `observeForever` delivers the current value at once, so the list is cleared to count
        // only the posts from the two searches below.
        posted.clear();
        // One stroke of two points, each given as [x, y].
        List<List<List<Float>>> ink = Arrays.asList(Arrays.asList(Arrays.asList(40f, 120f), Arrays.asList(40f, 90f)));
        // Both searches start before either returns, so the first one is still in flight.
        hw.search(ink, activity, new Handler(Looper.getMainLooper()));
        hw.search(ink, activity, new Handler(Looper.getMainLooper()));
        // After the first post, the test sleeps and moves the looper on one more second so a late
        // second post would be counted; exactly one post is expected.
        waitFor(() -> !posted.isEmpty());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, posted.size());
    }

    @Test
    public void voiceSearchSearchesTheSpokenText() throws Exception {
        MainActivity activity = HomeScreen.start("+919822200002").get();
        HomeScreen.productsLoaded(activity);

        // The voice button starts the speech recognizer for a result, and the test checks the
        // action and request code it uses.
        click(activity, R.id.hw_search_canvas_holder, R.id.open_voice_input);
        ShadowActivity.IntentForResult recognizer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.getAction());
        assertEquals(1212, recognizer.requestCode);
        ArrayList<String> spoken = new ArrayList<>(List.of("மாரி பிஸ்கட்"));
        // The spoken text is returned as the first entry of EXTRA_RESULTS with RESULT_OK, as the
        // recognizer would return it.
        shadowOf(activity).receiveResult(recognizer.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, spoken));

        // The spoken text is searched as written: it becomes the first suggestion, and its
        // product's row adds barcode 8901000000033.
        waitFor(() -> shown(activity, SUGGESTIONS, R.id.hw_suggestion_button_1) != null);
        assertEquals("மாரி பிஸ்கட்", text(shown(activity, SUGGESTIONS, R.id.hw_suggestion_button_1)));
        result(activity, "மாரி பிஸ்கட் 100 gm").performClick();
        waitFor(() -> cart(activity).getLineItems().size() == 1);
        assertEquals("8901000000033", cart(activity).getLineItems().get(0).getBarcode_id());

        // a product with several variants lists them; each tap, a quick second one too, adds its own
        click(activity, R.id.hw_search_canvas_holder, R.id.open_voice_input);
        recognizer = shadowOf(activity).getNextStartedActivityForResult();
        spoken = new ArrayList<>(List.of("குளியல் சோப்பு"));
        shadowOf(activity).receiveResult(recognizer.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, spoken));
        // Tapping the product row lists its variants. Both variant rows are found before either
        // tap, and the taps come back to back.
        result(activity, "குளியல் சோப்பு").performClick();
        View gram = result(activity, "குளியல் சோப்பு 100 gm");
        View pieces = result(activity, "குளியல் சோப்பு 3 pc");
        gram.performClick();
        pieces.performClick();
        // Each tap adds its own line in tap order: 100 gm as the second line and 3 pc as the
        // third.
        waitFor(() -> cart(activity).getLineItems().size() == 3);
        assertEquals("8901000000019", cart(activity).getLineItems().get(1).getBarcode_id());
        assertEquals("8901000000026", cart(activity).getLineItems().get(2).getBarcode_id());
    }

    @Test
    public void sizesPiecesAndRupeesScreensAddTheChoiceAndGoBackWhereTheyCameFrom() throws Exception {
        // The first candidate opens the sizes screen, and the second opens the pieces screen.
        System.setProperty("retailx.handwriting.candidates", "பொன்னி,தேங்காய்");
        MainActivity activity = HomeScreen.start("+919822200003").get();
        HomeScreen.productsLoaded(activity);

        // sizes, from the search: a pack size, then the pack closest to a typed price; back to the results
        writeAndWaitForSuggestions(activity);
        // This nbl product opens the sizes screen.
        result(activity, "பொன்னி அரிசி").performClick();
        waitFor(() -> fragmentIn(activity, CART) instanceof SizesScreenFragment);
        // The 250 gm button adds nbl0001 at 1500.
        click(activity, CART, R.id.button_250_gm);
        ((EditText) shown(activity, CART, R.id.price)).setText(".");
        // A price of "." alone disables add. A price of 28 adds the pack closest to it, nbl0002 at
        // 2900, and back returns to the search results.
        assertFalse(shown(activity, CART, R.id.add).isEnabled());
        ((EditText) shown(activity, CART, R.id.price)).setText("28");
        click(activity, CART, R.id.add);
        click(activity, CART, R.id.back);
        waitFor(() -> fragmentIn(activity, CART) instanceof SearchFragment);

        // pieces: three coconuts, their price follows; close goes to the cart
        click(activity, SUGGESTIONS, R.id.hw_suggestion_button_2);
        // The pieces screen opens with the price of one piece, 30.0.
        result(activity, "தேங்காய்").performClick();
        waitFor(() -> fragmentIn(activity, CART) instanceof PiecesScreenFragment);
        assertEquals("30.0", text(shown(activity, CART, R.id.price)));
        ((EditText) shown(activity, CART, R.id.price)).setText(".");
        ((EditText) shown(activity, CART, R.id.pieces)).setText("3");
        // Typing 3 pieces sets the price to 3 × 30 = 90.0, replacing the "." typed into the price
        // field. Add makes nbnl0001 with quantity 3, price 3000 and amount 9000.
        assertEquals("90.0", text(shown(activity, CART, R.id.price)));
        click(activity, CART, R.id.add);
        click(activity, CART, R.id.close);
        waitFor(() -> fragmentIn(activity, CART) instanceof CartFragment);

        // rupees, from a category: a listed price, then a new one saved as a variant; back to the category
        HomeScreen.onPage(activity, R.id.category_button_4).performClick();
        // This category product opens the rupees screen with its listed prices as buttons.
        itemWithText(activity, CART, R.id.category_products_recycler_view, R.id.product_item_text, "மல்லிகைப் பூ").performClick();
        waitFor(() -> fragmentIn(activity, CART) instanceof RupeesScreenFragment);
        assertEquals("₹. 20.0", text(shown(activity, CART, R.id.button_1_2)));
        // The ₹. 20.0 button adds rs0002 at 2000.
        click(activity, CART, R.id.button_1_2);
        ((EditText) shown(activity, CART, R.id.price)).setText(".");
        // "." disables add again. 35 is not a listed price, so adding it saves a new variant and
        // adds a line at 3500.
        assertFalse(shown(activity, CART, R.id.add).isEnabled());
        ((EditText) shown(activity, CART, R.id.price)).setText("35");
        click(activity, CART, R.id.add);
        // a new price with paise, added twice: one variant at that price, its line counted twice
        ((EditText) shown(activity, CART, R.id.price)).setText("35.1");
        // 35.1 added twice saves one variant at 3510, and its line gets quantity 2 and amount
        // 7020. Back then returns to the category's list.
        click(activity, CART, R.id.add);
        click(activity, CART, R.id.add);
        click(activity, CART, R.id.back);
        waitFor(() -> fragmentIn(activity, CART) instanceof CategoryProductsFragment);

        List<LineItem> lines = cart(activity).getLineItems();
        // The six lines in the order they were added. Their amounts sum to 1500 + 2900 + 9000 +
        // 2000 + 3500 + 7020 = 25920.
        assertEquals(6, lines.size());
        assertLine(lines.get(0), "nbl0001", 1, 1500, 1500);
        assertLine(lines.get(1), "nbl0002", 1, 2900, 2900);
        assertLine(lines.get(2), "nbnl0001", 3, 3000, 9000);
        assertLine(lines.get(3), "rs0002", 1, 2000, 2000);
        assertEquals(3500, lines.get(4).getPrice(), 0);
        assertLine(lines.get(5), lines.get(5).getBarcode_id(), 2, 3510, 7020);
        assertEquals(1500 + 2900 + 9000 + 2000 + 3500 + 7020, cart(activity).getTotal());
        // The product document in Firestore now lists both new barcodes and has 5 variants.
        ProductModel jasmine = db.collection("products").document("p_jasmine").get().getResult().toObject(ProductModel.class);
        assertTrue(jasmine.getBarcode_ids().contains(lines.get(4).getBarcode_id()));
        assertTrue(jasmine.getBarcode_ids().contains(lines.get(5).getBarcode_id()));
        assertEquals(5, jasmine.getVariants().size());
    }

    @Test
    public void quickCategoriesShowTheirProductsAndChangeTheCart() throws Exception {
        MainActivity activity = HomeScreen.start("+919822200004").get();
        HomeScreen.productsLoaded(activity);
        // The view pager behind the quick category pages; its current item shows which page the
        // arrows have reached.
        ViewPager2 pages = (ViewPager2) shown(activity, SUGGESTIONS, R.id.quick_categories_viewpager);

        // the buttons are labelled from the configs document; the arrows switch the pages
        assertEquals("அரிசி", text(HomeScreen.onPage(activity, R.id.category_button_1)));
        // Several of the first page's buttons are labelled from the configs document.
        assertEquals("பால்", text(HomeScreen.onPage(activity, R.id.category_button_1_4)));
        // move_left goes forward one page, to page 1 and then 2, each with its own first label;
        // move_left1 goes from page 2 back to page 0.
        HomeScreen.onPage(activity, R.id.move_left).performClick();
        waitFor(() -> pages.getCurrentItem() == 1 && HomeScreen.onPage(activity, R.id.category_button_1) != null);
        assertEquals("சோப்பு", text(HomeScreen.onPage(activity, R.id.category_button_1)));
        HomeScreen.onPage(activity, R.id.move_left).performClick();
        waitFor(() -> pages.getCurrentItem() == 2 && HomeScreen.onPage(activity, R.id.category_button_1) != null);
        assertEquals("பால்", text(HomeScreen.onPage(activity, R.id.category_button_1)));
        HomeScreen.onPage(activity, R.id.move_left1).performClick();
        waitFor(() -> pages.getCurrentItem() == 0);

        // a barcoded product opens its variants; a variant goes to the cart and is counted on the product
        HomeScreen.onPage(activity, R.id.category_button_1_1).performClick();
        // A barcoded product opens the list of its variants.
        itemWithText(activity, CART, R.id.category_products_recycler_view, R.id.product_item_text, "குளியல் சோப்பு").performClick();
        waitFor(() -> fragmentIn(activity, CART) instanceof CategoryProductsBarcodedFragment);
        // Tapping the 3 pc variant adds 8901000000026 as a line and sets the cart badge on the
        // bottom navigation to 1.
        itemWithText(activity, CART, R.id.category_products_recycler_view, R.id.product_item_text, "3 pc").performClick();
        waitFor(() -> cart(activity).getLineItems().size() == 1);
        assertEquals("8901000000026", cart(activity).getLineItems().get(0).getBarcode_id());
        assertEquals(1, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getBadge(R.id.page_1).getNumber());
        // Back to the category list, where the product's row now shows a count of 1 added; close
        // returns to the cart.
        click(activity, CART, R.id.back);
        itemWithText(activity, CART, R.id.category_products_recycler_view, R.id.product_item_text, "(1 பொருட்கள் சேர்கப்பட்டுள்ளது)");
        click(activity, CART, R.id.close_products);
        waitFor(() -> fragmentIn(activity, CART) instanceof CartFragment);

        // opened from the product feed, a product shows its quantity in the cart, with add, plus and minus
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_2);
        // Selecting the feed page puts the product feed in the cart holder.
        waitFor(() -> fragmentIn(activity, CART) instanceof ProductFeedFragment);
        itemWithText(activity, CART, R.id.category_list, R.id.category_text, "பிஸ்கட்").performClick();
        View marie = itemWithText(activity, CART, R.id.category_products_recycler_view, R.id.product_item_text, "மாரி பிஸ்கட்");
        // Add replaces the button with plus and minus around the quantity. Plus takes it to 2 and
        // minus back to 1.
        marie.findViewById(R.id.add_to_cart).performClick();
        waitFor(() -> marie.findViewById(R.id.plus_minus_qty).isShown() && text(marie.findViewById(R.id.qty_text)).equals("1"));
        marie.findViewById(R.id.plus_button).performClick();
        waitFor(() -> text(marie.findViewById(R.id.qty_text)).equals("2"));
        marie.findViewById(R.id.minus_button).performClick();
        waitFor(() -> text(marie.findViewById(R.id.qty_text)).equals("1"));
        // The order has the soap line and the biscuit line with quantity 1, so the total is 9500 +
        // 1000.
        OrderModel order = cart(activity);
        assertEquals(2, order.getLineItems().size());
        assertEquals(1, order.getLineItems().get(1).getQty());
        assertEquals(9500 + 1000, order.getTotal());

        // a second variant of the soap: its screen and the category's list merge the product's two lines, the order's lines stay as they are
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_1);
        waitFor(() -> fragmentIn(activity, CART) instanceof CartFragment);
        HomeScreen.onPage(activity, R.id.category_button_1_1).performClick();
        itemWithText(activity, CART, R.id.category_products_recycler_view, R.id.product_item_text, "குளியல் சோப்பு").performClick();
        waitFor(() -> fragmentIn(activity, CART) instanceof CategoryProductsBarcodedFragment);
        // Adding the 100 gm variant makes a third line.
        itemWithText(activity, CART, R.id.category_products_recycler_view, R.id.product_item_text, "100 gm").performClick();
        waitFor(() -> cart(activity).getLineItems().size() == 3);
        // The first line's product still has a single variant; merging the lines for display
        // leaves each line's product unchanged.
        assertEquals(1, cart(activity).getLineItems().get(0).getProduct().getVariants().size());
        click(activity, CART, R.id.back);
        waitFor(() -> fragmentIn(activity, CART) instanceof CategoryProductsFragment);
        itemWithText(activity, CART, R.id.category_products_recycler_view, R.id.product_item_text, "(2 பொருட்கள் சேர்கப்பட்டுள்ளது)");
        assertEquals(1, cart(activity).getLineItems().get(0).getProduct().getVariants().size());
    }
}
