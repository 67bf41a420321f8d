package com.zenvodor.retailx;

import static com.zenvodor.retailx.ScreenshotTest.waitFor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.firestore.FirebaseFirestore;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;

import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The home screen of a signed-in customer with a shop, on the seed of stubs/, and what a user does there. */
final class HomeScreen {

    /** The state of a fresh process in the app's singletons: nobody signed in, nothing loaded. */
    static FirebaseFirestore freshProcess() throws Exception {
        // The handle is taken before the reset, which the callers then use.
        FirebaseFirestore db = SignedInStart.db();
        SignedInStart.reset();
        // Clearing the three loaded flags makes the next start load products again rather than
        // reuse earlier ones.
        GlobalData.getInstance().setUniversal_products_loaded(false);
        GlobalData.getInstance().setShop_items_loaded(false);
        GlobalData.getInstance().setLocal_products_loaded(false);
        return db;
    }

    /** Starts a customer with the shop "shop_<phone>" up to the home screen, with its canvas, categories and cart loaded. */
    static ActivityController<MainActivity> start(String phone) throws Exception {
        // The shop id is "shop_" plus the phone, e.g. "shop_+919822200001".
        ActivityController<MainActivity> controller = SignedInStart.start(SignedInStart.customer(phone), "shop_" + phone, null);
        MainActivity activity = controller.get();
        // Home counts as ready only when a category button is visible, view 1001 exists and the
        // cart has an id.
        waitFor(() -> shown(activity, R.id.quick_categories_hw_suggestions_holder, R.id.category_button_1) != null
                && activity.findViewById(1001) != null && cart(activity).getId() != null);
        return controller;
    }

    /** Waits until the universal products are loaded into the app. */
    static void productsLoaded(MainActivity activity) throws Exception {
        MutableLiveData<List<ProductModel>> products = new ViewModelProvider(activity).get(AllProductsViewModel.class).getAllProducts();
        // Ten or more products means the universal list has arrived, not just a partial value.
        waitFor(() -> GlobalData.getInstance().isUniversal_products_loaded() && products.getValue() != null && products.getValue().size() >= 10);
    }

    /** The view of that id in the fragment now in the holder, or null. */
    static View shown(MainActivity activity, int holder, int id) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(holder);
        // Only a resumed fragment with a view counts, so a fragment being replaced does not
        // satisfy a wait.
        View view = fragment != null && fragment.isResumed() && fragment.getView() != null ? fragment.getView().findViewById(id) : null;
        // A view that is present but not shown counts as absent.
        return view != null && view.isShown() ? view : null;
    }

    static Fragment fragmentIn(MainActivity activity, int holder) {
        return activity.getSupportFragmentManager().findFragmentById(holder);
    }

    /** Waits for the list of that id in the holder's fragment to show an item whose text view contains the text, and returns the item. */
    static View itemWithText(MainActivity activity, int holder, int listId, int textId, String text) throws Exception {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals.
        View[] found = new View[1];
        waitFor(() -> {
            RecyclerView list = (RecyclerView) shown(activity, holder, listId);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                // Positions not laid out have no holder and are skipped. The list is not scrolled,
                // so only visible items can match.
                RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(i);
                if (item != null && text(item.itemView.findViewById(textId)).contains(text)) {
                    found[0] = item.itemView;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the view of that id in the holder's fragment and clicks it. */
    static void click(MainActivity activity, int holder, int id) throws Exception {
        waitFor(() -> shown(activity, holder, id) != null);
        // Looked up again after the wait rather than kept from inside it.
        shown(activity, holder, id).performClick();
    }

    static String text(View view) {
        // A missing view reads as "", so a search for non-empty text does not match it.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** The view of that id on the page the quick-category pager shows, or null. */
    static View onPage(MainActivity activity, int id) {
        ViewPager2 pager = (ViewPager2) shown(activity, R.id.quick_categories_hw_suggestions_holder, R.id.quick_categories_viewpager);
        // The pager's first child is its inner RecyclerView. The holder at the current item is the
        // page shown.
        RecyclerView.ViewHolder page = pager == null ? null : ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
        return page == null ? null : page.itemView.findViewById(id);
    }

    /** One stroke on the handwriting canvas; the recognizer stand-in answers retailx.handwriting.candidates. */
    static void write(MainActivity activity) {
        View canvas = activity.findViewById(1001);
        long down = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 40, 0));
        // Ten moves, 10 ms apart, each 8 px right and 5 px down, go from (40,40) to (120,90),
        // where the UP at +120 ms ends.
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 40 + 8 * i, 40 + 5 * i, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 120, 90, 0));
    }

    /**
     * Same cart as SignedInStart.cart, kept here so home-screen callers need one import.
     */
    static OrderModel cart(MainActivity activity) {
        return SignedInStart.cart(activity);
    }
}
