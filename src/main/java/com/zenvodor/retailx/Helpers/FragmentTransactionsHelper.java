/*
 * Switches the app's screens by swapping fragments into container views: cart_search_holder,
 * hw_search_canvas_holder, quick_categories_hw_suggestions_holder and onboarding_fragment_holder.
 * Each static method follows the same sequence: flush pending transactions, return if the target
 * fragment is already added, attach arguments or callbacks, then replace whatever sits in the
 * container and commit. Some methods reuse a fragment instance the caller passes in, while others
 * build a new one on every call. Those that call addToBackStack record the swap under a name so
 * Back restores the previous screen of that container. Exceptions from flushing and committing are
 * caught and logged with the tags exec_trans and frag_error, so a failed swap leaves the previous
 * screen in place.
 */
package com.zenvodor.retailx.Helpers;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvodor.retailx.Adapters.OrderItemAdapter;
import com.zenvodor.retailx.Adapters.OrderItemAdapter2;
import com.zenvodor.retailx.Fragments.AddressesFragment;
import com.zenvodor.retailx.Fragments.BarcodeScanFragment;
import com.zenvodor.retailx.Fragments.CartFragment;
import com.zenvodor.retailx.Fragments.CategoryProductsBarcodedFragment;
import com.zenvodor.retailx.Fragments.CategoryProductsFragment;
import com.zenvodor.retailx.Fragments.CheckoutChooserFragment;
import com.zenvodor.retailx.Fragments.ContactsFragment;
import com.zenvodor.retailx.Fragments.HWCanvasFragment;
import com.zenvodor.retailx.Fragments.HandwritingSuggestionsFragment;
import com.zenvodor.retailx.Fragments.NumpadFragment;
import com.zenvodor.retailx.Fragments.OnboardingFragment;
import com.zenvodor.retailx.Fragments.OrderConfirmationFragment;
import com.zenvodor.retailx.Fragments.OrderDetailsFragment;
import com.zenvodor.retailx.Fragments.OrdersFragment;
import com.zenvodor.retailx.Fragments.PiecesScreenFragment;
import com.zenvodor.retailx.Fragments.ProductFeedFragment;
import com.zenvodor.retailx.Fragments.ProductOffersFragment;
import com.zenvodor.retailx.Fragments.QuickCategoriesChooserFragment;
import com.zenvodor.retailx.Fragments.RupeesScreenFragment;
import com.zenvodor.retailx.Fragments.SearchFragment;
import com.zenvodor.retailx.Fragments.SizesScreenFragment;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.R;

import java.util.List;

/**
 * Has no fields, so all state lives in the FragmentManager and in the fragment instances the
 * callers keep and pass back in.
 */
public class FragmentTransactionsHelper {
    /**
     * Shows the caller's cart fragment in the upper container and checks isAdded both before and
     * after flushing. The first check skips the flush when the cart is plainly on screen. The
     * second catches a cart whose add was queued by an earlier commit() but has not run yet.
     * init_bundle is passed through unchanged, so a null bundle leaves the cart with no arguments.
     */
    public static void addOrReplaceWithCartFragment(FragmentManager supportFragmentManager, Bundle init_bundle, CartFragment cartFragment) {
        try {
            if (cartFragment.isAdded())
                //noinspection UnnecessaryReturnStatement
                return;
            else {
                try{
                    // executePendingTransactions throws IllegalStateException if the manager is
                    // already running transactions, for example when called from a fragment
                    // lifecycle callback. The catch lets the method go on using whatever isAdded
                    // reports at that point.
                    supportFragmentManager.executePendingTransactions();
                }
                catch (Exception e) {
                    Log.d("exec_trans", e.toString());
                }
                if (cartFragment.isAdded())
                    //noinspection UnnecessaryReturnStatement
                    return;
                else {
                    cartFragment.setArguments(init_bundle);
                    FragmentTransaction t = supportFragmentManager.beginTransaction();
                    t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // replace removes every fragment now in cart_search_holder, such as search or
                    // the barcode scanner, before adding the cart.
                    t.replace(R.id.cart_search_holder, cartFragment);
                    // commitNow runs the swap synchronously, so isAdded is already true when the
                    // method returns. This swap is not put on the back stack, and commitNow would
                    // reject one.
                    t.commitNow();
                }
            }
        } catch (Exception e) {
            // The outer catch also covers setArguments and the commit, for example commitNow after
            // the activity has saved its state. In that case the upper container keeps its old
            // screen.
            Log.d("frag_error", e.getMessage());
        }

    }

    /**
     * Puts the caller's handwriting canvas into the lower container. It flushes first so that a
     * queued add shows up in isAdded. A null bundle is swapped for an empty one, so the canvas
     * always gets non-null arguments. replace evicts a cart or numpad placed in this same
     * container by moveCartToBottom or replaceWithNumpadFragment.
     */
    public static void addorReplaceWithHWCanvasFragment(FragmentManager supportFragmentManager, HWCanvasFragment hwCanvasFragment, boolean animate, Bundle bundle) {
        try {
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if (hwCanvasFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            if(bundle == null)
                bundle = new Bundle();
            hwCanvasFragment.setArguments(bundle);
            // With animate false the transaction carries no transition, so the canvas appears with
            // no fade.
            if(animate)
                fragmentTransaction.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            fragmentTransaction.replace(R.id.hw_search_canvas_holder, hwCanvasFragment);
            try {
                // The synchronous commit means the canvas is attached before the caller continues.
                // If it fails, the previous lower-container screen stays.
                fragmentTransaction.commitNow();
            } catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Shows search in the upper container with the same double isAdded check as the cart helper.
     * There is no transition, and a null bundle becomes an empty Bundle.
     */
    public static void replaceWithSearchFragment(FragmentManager supportFragmentManager, SearchFragment searchFragment, Bundle bundle) {
        if (searchFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            try {
                supportFragmentManager.executePendingTransactions();
            }
            catch (Exception e) {
                Log.d("exec_trans", e.toString());
            }
            if (searchFragment.isAdded())
                //noinspection UnnecessaryReturnStatement
                return;
            else {
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                if(bundle == null)
                    bundle = new Bundle();
                searchFragment.setArguments(bundle);
                // Replacing here takes the cart placed by addOrReplaceWithCartFragment out of
                // cart_search_holder.
                fragmentTransaction.replace(R.id.cart_search_holder, searchFragment);
                try {
                    // commitNow makes the search screen live as soon as this returns, so a caller
                    // that calls the cart helper next sees isAdded true on the right fragment.
                    fragmentTransaction.commitNow();
                } catch (Exception e) {
                    Log.d("frag_error", e.getMessage());
                }
            }
        }
    }

    /**
     * Shows the barcode scanner in the upper container, but with commit(), so the swap is only
     * queued and isAdded stays false until the main thread runs it. Example: two quick calls. The
     * first queues the replace. The second call's flush runs that queued transaction, its second
     * isAdded check then returns true, and it returns without queueing the scanner again.
     */
    public static void replaceWithBarcodeScanFragment(FragmentManager supportFragmentManager, Bundle bundle, BarcodeScanFragment barcodeScanFragment) {
        if(barcodeScanFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            try{
                supportFragmentManager.executePendingTransactions();
            }
            catch (Exception e) {
                Log.d("exec_trans", e.toString());
            }
            if(barcodeScanFragment.isAdded())
                //noinspection UnnecessaryReturnStatement
                return;
            else {
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                // The bundle is used as given; a null here leaves the scanner with no arguments,
                // unlike the search helper, which substitutes an empty Bundle.
                barcodeScanFragment.setArguments(bundle);
                fragmentTransaction.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
                fragmentTransaction.replace(R.id.cart_search_holder, barcodeScanFragment);
                try {
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    Log.d("frag_error", e.getMessage());
                }
            }
        }
    }

    /**
     * Fills the small suggestions slot with the quick-categories chooser, using an open transition
     * and a queued commit. It shares that slot with replaceWithHandwritingSuggestionsFragment, so
     * each call evicts whichever of the two is shown. No arguments are set here.
     */
    public static void addOrReplaceWithQuickCategoriesFragment(FragmentManager supportFragmentManager, QuickCategoriesChooserFragment quickCatFrag) {
        if(quickCatFrag.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            try{
                supportFragmentManager.executePendingTransactions();
            }
            catch (Exception e) {
                Log.d("exec_trans", e.toString());
            }
            if(quickCatFrag.isAdded())
                //noinspection UnnecessaryReturnStatement
                return;
            else {
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN );
                fragmentTransaction.replace(R.id.quick_categories_hw_suggestions_holder, quickCatFrag);
                try {
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    Log.d("frag_error", e.getMessage());
                }
            }
        }
    }

    /**
     * Puts handwriting suggestions into the shared suggestions slot with no transition. Unlike the
     * queued chooser swap, commitNow has the suggestions attached before the caller continues.
     */
    public static void replaceWithHandwritingSuggestionsFragment(FragmentManager supportFragmentManager, HandwritingSuggestionsFragment suggestionsFragment) {
        if(suggestionsFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            try{
                supportFragmentManager.executePendingTransactions();
            }
            catch (Exception e) {
                Log.d("exec_trans", e.toString());
            }
            if(suggestionsFragment.isAdded())
                //noinspection UnnecessaryReturnStatement
                return;
            else {
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.quick_categories_hw_suggestions_holder, suggestionsFragment);
                try {
                    fragmentTransaction.commitNow();
                } catch (Exception e) {
                    Log.d("frag_error", e.getMessage());
                }
            }
        }
    }

    /**
     * Places the cart in the lower container instead of the upper one. isAdded is true wherever
     * the cart currently sits, so a cart still in cart_search_holder makes this return without
     * moving it. The cart must first be replaced out of the upper container. The move is queued
     * with commit(), so the cart appears only after the current main-thread work finishes.
     */
    public static void moveCartToBottom(FragmentManager supportFragmentManager, Bundle init_bundle, CartFragment cartFragment) {
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(cartFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            cartFragment.setArguments(init_bundle);
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            // Replacing the lower container removes the handwriting canvas or numpad there.
            t.replace(R.id.hw_search_canvas_holder, cartFragment);
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Shows the numpad in the lower container and hands it the TextView it works with, using
     * commitNow so it is attached on return. The TextView and init_bundle are set only when the
     * numpad is not yet added. A numpad already on screen keeps the view it was given earlier.
     */
    public static void replaceWithNumpadFragment(FragmentManager supportFragmentManager, Bundle init_bundle, NumpadFragment numpadFragment, TextView autocompleteTextView) {
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(numpadFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            numpadFragment.setArguments(init_bundle);
            // The view reference is set on the fragment object itself, not put in the arguments
            // Bundle.
            numpadFragment.setTextView(autocompleteTextView);
            t.replace(R.id.hw_search_canvas_holder, numpadFragment);
            try {
                t.commitNow();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Sets a fresh empty Bundle as arguments before the isAdded check. Even a call that returns
     * early because the chooser is shown therefore replaces its arguments.
     */
    public static void replaceWithCheckoutChooserFragment(FragmentManager supportFragmentManager, CheckoutChooserFragment checkoutChooser) {
        Bundle bundle = new Bundle();
        checkoutChooser.setArguments(bundle);
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(checkoutChooser.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            // addToBackStack with the name checkout_chooser means Back reverses this replace and
            // restores the previous upper screen. The name lets popBackStack target this entry.
            t.replace(R.id.cart_search_holder, checkoutChooser).addToBackStack("checkout_chooser");
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Same sequence as the checkout chooser: empty arguments set first, fade, queued commit,
     * back-stack entry named contacts.
     */
    public static void replaceWithContactsFragment(FragmentManager supportFragmentManager, ContactsFragment contactsFragment) {
        Bundle bundle = new Bundle();
        contactsFragment.setArguments(bundle);
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(contactsFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            t.replace(R.id.cart_search_holder, contactsFragment).addToBackStack("contacts");
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Builds a new OrdersFragment on every call, so each successful call pushes another entry
     * named orders rather than reusing one. The boolean goes to setTo_show_customer_orders. Both
     * adapter callbacks are set on the fragment object, while its arguments Bundle stays empty.
     */
    public static void replaceWithOrdersFragment(FragmentManager supportFragmentManager, OrderItemAdapter.CommunicateWithMainActivityFromOrdersAdapter communicationAdapter1, OrderItemAdapter2.CommunicateWithMainActivityFromOrdersAdapter communicationAdapter2, boolean filterCustomerOrOutletOrder){
        OrdersFragment ordersFragment = new OrdersFragment();
        Bundle bundle = new Bundle();
        ordersFragment.setArguments(bundle);
        ordersFragment.setTo_show_customer_orders(filterCustomerOrOutletOrder);
        ordersFragment.setCommunicateWithMainActivityFromOrdersAdapter(communicationAdapter1, communicationAdapter2);
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(ordersFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            // Because this is on the back stack, Back pops the orders list and restores the screen
            // it replaced in cart_search_holder.
            t.replace(R.id.cart_search_holder, ordersFragment).addToBackStack("orders");
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Creates a new details screen per call and passes the order object by setter; the Bundle
     * stays empty. The entry named order_details sits above any orders entry pushed earlier, so
     * Back returns to the list.
     */
    public static void replaceWithOrderDetailsFragment(FragmentManager supportFragmentManager, OrderModel order){
        OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
        orderDetailsFragment.setOrder(order);
        Bundle bundle = new Bundle();
        orderDetailsFragment.setArguments(bundle);
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(orderDetailsFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            t.replace(R.id.cart_search_holder, orderDetailsFragment).addToBackStack("order_details");
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Builds a new sizes screen and sets the product, the suggestion strings and the callback
     * before init_bundle is attached as its arguments. The swap is queued with a fade and an entry
     * named sizes_screen.
     */
    public static void replaceWithSizesScreenFragment(FragmentManager supportFragmentManager, Bundle init_bundle, ProductModel product, List<String> suggestions, SizesScreenFragment.CommunicateFromSizesScreenInterface sizesScreenInterface) {
        SizesScreenFragment sizesScreenFragment = new SizesScreenFragment();
        sizesScreenFragment.setProduct(product);
        sizesScreenFragment.setCommunicateFromSizesScreenInterface(sizesScreenInterface);
        sizesScreenFragment.setSuggestions(suggestions);
        sizesScreenFragment.setArguments(init_bundle);
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(sizesScreenFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            t.replace(R.id.cart_search_holder, sizesScreenFragment).addToBackStack("sizes_screen");
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Mirrors the sizes helper for the pieces screen and takes the same SizesScreenFragment
     * callback interface, so one listener can receive results from the sizes, pieces and rupees
     * screens. Its back-stack entry is named pieces_screen.
     */
    public static void replaceWithPiecesScreen(FragmentManager supportFragmentManager, Bundle init_bundle, ProductModel product, List<String> suggestions, SizesScreenFragment.CommunicateFromSizesScreenInterface sizesScreenInterface) {
        PiecesScreenFragment piecesScreenFragment = new PiecesScreenFragment();
        piecesScreenFragment.setProduct(product);
        piecesScreenFragment.setCommunicateFromSizesScreenInterface(sizesScreenInterface);
        piecesScreenFragment.setSuggestions(suggestions);
        piecesScreenFragment.setArguments(init_bundle);
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(piecesScreenFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            t.replace(R.id.cart_search_holder, piecesScreenFragment).addToBackStack("pieces_screen");
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Third screen sharing the sizes callback interface. It is built new on each call, gets
     * product, suggestions and init_bundle, and is pushed under rupees_screen.
     */
    public static void replaceWithrupeesScreen(FragmentManager supportFragmentManager, Bundle init_bundle, ProductModel product, List<String> suggestions, SizesScreenFragment.CommunicateFromSizesScreenInterface sizesScreenInterface) {
        RupeesScreenFragment rupeesScreenFragment = new RupeesScreenFragment();
        rupeesScreenFragment.setProduct(product);
        rupeesScreenFragment.setCommunicateFromSizesScreenInterface(sizesScreenInterface);
        rupeesScreenFragment.setSuggestions(suggestions);
        rupeesScreenFragment.setArguments(init_bundle);
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(rupeesScreenFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            t.replace(R.id.cart_search_holder, rupeesScreenFragment).addToBackStack("rupees_screen");
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Creates a category products list for the given category name and records, through
     * from_product_feed, whether it was opened from the product feed. It then pushes the list
     * under category_products, so Back returns to the feed or whichever upper screen was showing.
     */
    public static void replaceWithCategoryProductsFragment(FragmentManager supportFragmentManager, String categoryName, CategoryProductsFragment.CommunicateWithCatProdFragInterface communicateWithCatProdFragInterface, boolean from_product_feed){
        CategoryProductsFragment categoryProductsFragment = new CategoryProductsFragment();
        categoryProductsFragment.setCategoryName(categoryName);
        categoryProductsFragment.setFrom_product_feed(from_product_feed);
        Bundle bundle = new Bundle();
        categoryProductsFragment.setArguments(bundle);
        categoryProductsFragment.setCommunicateWithCatProdFragInterface(communicateWithCatProdFragInterface);
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(categoryProductsFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            t.replace(R.id.cart_search_holder, categoryProductsFragment).addToBackStack("category_products");
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Barcoded variant keyed by a ProductModel instead of a category name. It has the same
     * from_product_feed flag and its own back-stack name, category_products_barcoded, so
     * popBackStack can tell the two lists apart.
     */
    public static void replaceWithBarcodedCategoryProductsFragment(FragmentManager supportFragmentManager, ProductModel product, CategoryProductsBarcodedFragment.CommunicateWithBarcodedCatProdFragInterface communicateWithBarcodedCatProdFragInterface, boolean from_product_feed) {
        CategoryProductsBarcodedFragment categoryProductsFragment = new CategoryProductsBarcodedFragment();
        Bundle bundle = new Bundle();
        categoryProductsFragment.setArguments(bundle);
        categoryProductsFragment.setCommunicateWithBarcodedCatProdFragInterface(communicateWithBarcodedCatProdFragInterface);
        categoryProductsFragment.setProduct(product);
        categoryProductsFragment.setFrom_product_feed(from_product_feed);
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(categoryProductsFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            t.replace(R.id.cart_search_holder, categoryProductsFragment).addToBackStack("category_products_barcoded");
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Sets the category name on the caller's feed instance after flushing but before the isAdded
     * check. A feed already on screen therefore receives the new name with no transaction. A feed
     * not yet shown is queued with a fade and no back-stack entry.
     */
    public static void replaceWithProductFeedFragment(FragmentManager supportFragmentManager, ProductFeedFragment productFeedFragment, String category_name){
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        productFeedFragment.setCatName(category_name);
        if(productFeedFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            t.replace(R.id.cart_search_holder, productFeedFragment);
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * The adapter position is stored on the offers instance before the isAdded check, so a call
     * while offers is already shown updates the position without a new transaction.
     */
    public static void replaceWithProductOffersFragment(FragmentManager supportFragmentManager, ProductOffersFragment productOffersFragment, int position) {
        productOffersFragment.setAdapter_position(position);
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(productOffersFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            t.replace(R.id.cart_search_holder, productOffersFragment);
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Reuses the caller's addresses instance in the upper container with a fade and a queued
     * commit. No back-stack entry is added, so this swap is not undone by Back.
     */
    public static void replaceWithAddressesFragment(FragmentManager supportFragmentManager, AddressesFragment addressesFragment) {
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(addressesFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
            t.replace(R.id.cart_search_holder, addressesFragment);
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Creates a new onboarding screen per call in its own onboarding_fragment_holder, separate
     * from the upper and lower containers. The callback is its only configuration; no arguments or
     * transition are set, and there is no back-stack entry.
     */
    public static void replaceWithOnboardingFragment(FragmentManager supportFragmentManager, OnboardingFragment.CommunicateWithMainActivityFromOnboardingFragment communicate) {
        OnboardingFragment onboardingFragment = new OnboardingFragment();
        onboardingFragment.setCommunicateWithMainActivityFromOnboardingFragment(communicate);
        try{
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(onboardingFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.replace(R.id.onboarding_fragment_holder, onboardingFragment);
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }

    /**
     * Replaces the upper screen with the caller's order confirmation instance, with no transition
     * and no back-stack entry. Back therefore does not undo this swap, and the screen it replaced
     * is not restored by popping.
     */
    public static void replaceWithOrderConfirmationFragment(FragmentManager supportFragmentManager, OrderConfirmationFragment orderConfirmationFragment) {
        try {
            supportFragmentManager.executePendingTransactions();
        }
        catch (Exception e) {
            Log.d("exec_trans", e.toString());
        }
        if(orderConfirmationFragment.isAdded())
            //noinspection UnnecessaryReturnStatement
            return;
        else {
            FragmentTransaction t = supportFragmentManager.beginTransaction();
            t.replace(R.id.cart_search_holder, orderConfirmationFragment);
            try {
                t.commit();
            }
            catch (Exception e) {
                Log.d("frag_error", e.getMessage());
            }
        }
    }
}
