/*
 * Shows the products of one category in a three-column grid and marks which of them are already in
 * the current order. onViewCreated takes two LiveData sources from activity-scoped view models and
 * observes both. The products observer sorts the list and builds the adapter. The orders observer
 * rebuilds two lookup maps from the first order's line items and hands them to the adapter. Taps
 * from the adapter come back through its callback interface and go on to the host through
 * CommunicateWithCatProdFragInterface. Before the fragment is left, the category name and the
 * first visible row are saved in GlobalData, so reopening the same category scrolls back.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenvodor.retailx.Adapters.CategoryProductItemAdapter;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;
import com.zenvodor.retailx.ViewModels.OrdersViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Acts as the adapter's callback target, so item taps pass through here before they reach the
 * host.
 */
public class CategoryProductsFragment extends Fragment implements CategoryProductItemAdapter.CommunicateFromCatProdItemInterface {

    private AllProductsViewModel productsModel;
    private OrdersViewModel ordersViewModel;
    /**
     * Looked up in onViewCreated from category_name.trim(), so setCategoryName must be called
     * before the view is created.
     */
    private LiveData<List<ProductModel>> categoryProducts;


    private RecyclerView recyclerView;
    /**
     * Read only when an adapter is built, so it must be set before the first product list arrives.
     */
    private boolean from_product_feed = false;


    private CategoryProductItemAdapter categoryProductItemAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private View rootView;
    private String category_name;

    private LiveData<List<OrderModel>> orders;
    /**
     * Keyed by product id: one copied LineItem per product, whose variant list gathers every
     * distinct variant of that product found in the order.
     */
    private HashMap<String, LineItem> items_in_order = new HashMap<>();
    /**
     * Keyed by barcode id, holding each line item's quantity; if a barcode repeats, the last
     * line's quantity wins.
     */
    private HashMap<String, Integer> items_in_order_qtys = new HashMap<>();
    private ProgressBar cat_prod_loading_progress_bar;

    private Observer<List<OrderModel>> ordersObserver;
    private Observer<List<ProductModel>> categoryProductsObserver;

    private Button close;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.category_products_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.category_products_recycler_view);
        // setGlobalDetails casts this manager to LinearLayoutManager, which works because
        // GridLayoutManager extends it.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        close = rootView.findViewById(R.id.close_products);
        cat_prod_loading_progress_bar = rootView.findViewById(R.id.cat_prod_loading_progress_bar);
        // Stays hidden until onViewCreated starts the product load.
        cat_prod_loading_progress_bar.setVisibility(View.INVISIBLE);
        return rootView;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both view models are scoped to the activity, so their LiveData is shared with other
        // fragments of that activity.
        productsModel = new ViewModelProvider(getActivity()).get(AllProductsViewModel.class);
        ordersViewModel = new ViewModelProvider(getActivity()).get(OrdersViewModel.class);

        categoryProducts = productsModel.getProductsByCategoryName(category_name.trim());
        orders = ordersViewModel.getOrders();
        ordersObserver = new Observer<List<OrderModel>>() {
            @Override
            public void onChanged(List<OrderModel> orders) {
                // New maps are built rather than clearing the old ones, which the adapter keeps
                // using until the setters below run.
                items_in_order = new HashMap<>();
                items_in_order_qtys = new HashMap<>();
                Gson gson = new Gson();
                // Only the first order in the list is read.
                List<LineItem> items_in_order_list = orders.get(0).getLineItems();
                // The badge counts line items, not distinct products or summed quantities.
                if(communicateWithCatProdFragInterface != null) communicateWithCatProdFragInterface.setBadge(items_in_order_list.size());
                // Group line items by product id, merging variants of the same product into one entry
                for(LineItem line_item : items_in_order_list){
                    items_in_order_qtys.put(line_item.getBarcode_id(), line_item.getQty());
                    // A copy of the first line item seen for a product becomes the grouped entry;
                    // later variants are appended to the copy's variant list, so the order's line
                    // items stay as they are.
                    if(items_in_order.containsKey(line_item.getProduct().getId())){
                        List<VariantModel> just_before_variants = (items_in_order.get(line_item.getProduct().getId()).getProduct().getVariants());
                        // Only the first variant of the incoming line's product is merged. For
                        // example, lines for one product with barcodes A, B and A again leave the
                        // grouped list as [A, B].
                        VariantModel to_be_added_variant = line_item.getProduct().getVariants().get(0);
                        boolean variant_exists = false;
                        // Duplicates are detected by barcode id, not by object identity.
                        for(VariantModel old_v: just_before_variants){if(old_v.getBarcode_id().equals(to_be_added_variant.getBarcode_id())){variant_exists = true;break;}}
                        if(!variant_exists) just_before_variants.add(to_be_added_variant);
                    } else items_in_order.put(line_item.getProduct().getId(), gson.fromJson(gson.toJson(line_item), LineItem.class));
                }
                // Orders may arrive before products, while the adapter is still null; in that case
                // the products observer applies these maps when it builds the adapter.
                if(categoryProductItemAdapter != null){
                    categoryProductItemAdapter.setItems_in_order(items_in_order);
                    categoryProductItemAdapter.setItems_in_order_qtys(items_in_order_qtys);
                    categoryProductItemAdapter.notifyDataSetChanged();
                }
            }
        };


        categoryProductsObserver = new Observer<List<ProductModel>>() {
            @Override
            public void onChanged(List<ProductModel> productModels) {

                Log.d("products_cat_load", productModels.size()+"");

                try{
                    // Sorts in place by the Tamil full name. If compare throws, for example on a
                    // missing name, the error is only logged and the adapter is still built.
                    Collections.sort(productModels, new Comparator<ProductModel>() {
                        @Override
                        public int compare(ProductModel o1, ProductModel o2) {
                            return o1.getProduct_full_name_tamil().compareTo(o2.getProduct_full_name_tamil());
                        }
                    });
                } catch (Exception e){Log.d("prod_sort", e.toString());}

                // A new adapter is built on every delivery and replaces the old one, so the
                // current order maps have to be set on it again right after.
                categoryProductItemAdapter = new CategoryProductItemAdapter((ArrayList<ProductModel>) productModels, null, CategoryProductsFragment.this, getContext(), from_product_feed);
                recyclerView.setAdapter(categoryProductItemAdapter);
                categoryProductItemAdapter.setItems_in_order(items_in_order);
                categoryProductItemAdapter.setItems_in_order_qtys(items_in_order_qtys);
                categoryProductItemAdapter.notifyDataSetChanged();

                cat_prod_loading_progress_bar.setVisibility(View.INVISIBLE);

                // Scrolls back only if this is the category that setGlobalDetails last saved. For
                // example, if "X" was saved with index 12, reopening "X" scrolls to row 12, while
                // any other category starts at the top.
                try{
                    if(category_name.equals(GlobalData.getInstance().getCategory_products_fragment_cat_name()))
                        recyclerView.scrollToPosition(GlobalData.getInstance().getCategory_products_fragment_r_view_idx());
                } catch (Exception e){
                    Log.d("scroll_exp", e.toString());
                }

            }
        };

        // The spinner stays visible until the first product list reaches the observer.
        cat_prod_loading_progress_bar.setVisibility(View.VISIBLE);
        categoryProducts.removeObserver(categoryProductsObserver);
        // The activity is the lifecycle owner, so the observer would outlive this view;
        // onDestroyView removes it.
        categoryProducts.observe(getActivity(), categoryProductsObserver);

        orders.removeObserver(ordersObserver);
        orders.observe(getActivity(), ordersObserver);

        // Tells the host to close this category, then records the category and first visible row
        // for a later reopening.
        close.setOnClickListener(v->{
            communicateWithCatProdFragInterface.closeCatProdFragment(category_name);
            try{setGlobalDetails();}catch (Exception e){Log.d("scroll_exp", e.toString());}
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Needed because both observers are bound to the activity's lifecycle, which does not end
        // when this view is destroyed.
        categoryProducts.removeObserver(categoryProductsObserver);
        orders.removeObserver(ordersObserver);
    }

    public void setCategoryName(String category_name) {
        this.category_name = category_name;
    }

    public void setFrom_product_feed(boolean from_product_feed) {
        this.from_product_feed = from_product_feed;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The host that receives navigation, cart and badge requests. It is null until
     * setCommunicateWithCatProdFragInterface is called.
     */
    private CommunicateWithCatProdFragInterface communicateWithCatProdFragInterface;

    public void setCommunicateWithCatProdFragInterface(
            CommunicateWithCatProdFragInterface communicateWithCatProdFragInterface) {
        this.communicateWithCatProdFragInterface = communicateWithCatProdFragInterface;
    }

    public interface CommunicateWithCatProdFragInterface {
        void openSizesScreenFragment(ProductModel product);

        void openPiecesScreen(ProductModel product);

        void openRupeesScreen(ProductModel product);

        void addToCart(ProductModel p, int quantity);
        void decreaseLineItemQty(String barcode_id);

        void showBarcodedVariants(ProductModel product);

        void setBadge(int number);

        void closeCatProdFragment(String cat_name);

        void removeAllVariants(ProductModel product);
    }

    /**
     * Chooses the entry screen from the product type. "nbl" opens sizes and "nbnl" opens pieces.
     * "barcoded" shows the variants when there is more than one, or adds the single one straight
     * to the cart. Any other type opens the rupees screen. The scroll position is saved first, so
     * returning to this category restores it.
     */
    @Override
    public void openSizesScreenFragment(ProductModel product) {
        try{setGlobalDetails();}catch (Exception e){Log.d("scroll_exp", e.toString());}
        if(product.getProduct_type().equals("nbl")){
            communicateWithCatProdFragInterface.openSizesScreenFragment(product);
        } else if(product.getProduct_type().equals("nbnl")){
            communicateWithCatProdFragInterface.openPiecesScreen(product);
        } else if(product.getProduct_type().equals("barcoded")){
            if(product.getVariants().size() > 1) communicateWithCatProdFragInterface.showBarcodedVariants(product);
            else communicateWithCatProdFragInterface.addToCart(product, 1);
        } else{
            communicateWithCatProdFragInterface.openRupeesScreen(product);
        }
    }

    @Override
    public void addToCart(ProductModel p, int quantity) {
        if(communicateWithCatProdFragInterface != null) communicateWithCatProdFragInterface.addToCart(p, 1);
    }

    @Override
    public void decreaseLineItemQty(String barcode_id) {
        if(communicateWithCatProdFragInterface != null) communicateWithCatProdFragInterface.decreaseLineItemQty(barcode_id);
    }

    @Override
    public void removeAllVariants(ProductModel product) {
        if(communicateWithCatProdFragInterface != null){
            communicateWithCatProdFragInterface.removeAllVariants(product);
            // Once the host has removed every variant, the same type-based entry screen is opened
            // again for the product.
            openSizesScreenFragment(product);
        }
    }

    /**
     * Stores the category name, then the first visible adapter position. If reading the position
     * fails, index 0 is stored instead; a failure of the cast itself is left to the callers' catch
     * blocks.
     */
    private void setGlobalDetails(){
        GlobalData.getInstance().setCategory_products_fragment_cat_name(category_name);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        try{
            int first_visible_item_index = linearLayoutManager.findFirstVisibleItemPosition();
            GlobalData.getInstance().setCategory_products_fragment_r_view_idx(first_visible_item_index);
        } catch(Exception e){Log.d("idx_err", e.toString());GlobalData.getInstance().setCategory_products_fragment_r_view_idx(0);}
    }

}
