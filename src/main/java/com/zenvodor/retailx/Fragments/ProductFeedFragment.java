/*
 * Shows the product categories as a three-column grid and badges each one with how many cart line
 * items belong to it. Two activity-scoped view models supply LiveData: a map of categories by name
 * and the list of orders. The categories observer builds the sorted category list and a fresh
 * adapter, then re-registers the orders observer so the counts reach that new adapter. The orders
 * observer counts items per category and scrolls to the category last given to setCatName.
 * Category clicks pass from the adapter to the CommFromProductFeed listener.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.retailx.Adapters.ProductFeedCategoryItemAdapter;
import com.zenvodor.retailx.Models.CategoryModel;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.CategoryMappings;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;
import com.zenvodor.retailx.ViewModels.OrdersViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

public class ProductFeedFragment extends Fragment implements ProductFeedCategoryItemAdapter.CommFromProductFeedAdapter {
    private RecyclerView categories_list;
    private View rootView;
    private OrdersViewModel ordersViewModel;
    private AllProductsViewModel allProductsViewModel;
    /**
     * Keyed by category name; the keys are matched against trimmed values from CategoryMappings.
     */
    private LiveData<HashMap<String, CategoryModel>> categories_map;
    private Observer<HashMap<String, CategoryModel>> categoriesObserver;
    private ProductFeedCategoryItemAdapter productFeedCategoryItemAdapter;
    private CommFromProductFeed commFromProductFeed;
    /**
     * Category name to scroll to after the counts refresh; null or empty means no scroll.
     */
    private String cat_name;
    /**
     * Sorted list backing the adapter. getCategoryNameTop indexes into it by adapter position, so
     * its order must match the adapter's.
     */
    private List<CategoryModel> categories;
    private ProgressBar prod_feed_progress_bar;
    private Observer<List<OrderModel>> ordersObserver;
    private LiveData<List<OrderModel>> orders;

    public ProductFeedFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.product_feed_fragment, container, false);
        categories_list = rootView.findViewById(R.id.category_list);
        prod_feed_progress_bar = rootView.findViewById(R.id.prod_feed_progress_bar);
        // Hidden until onViewCreated starts loading categories.
        prod_feed_progress_bar.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both view models are scoped to the activity, so their data is shared with other
        // fragments of that activity and survives this view being recreated.
        ordersViewModel = new ViewModelProvider(getActivity()).get(OrdersViewModel.class);
        allProductsViewModel = new ViewModelProvider(getActivity()).get(AllProductsViewModel.class);
        orders = ordersViewModel.getOrders();
        categories_map = allProductsViewModel.getCategoriesMap();
        ordersObserver = new Observer<List<OrderModel>>() {
            @Override
            public void onChanged(List<OrderModel> orderModels) {
                //Set Item counts under categories
                List<LineItem> lineItems = orderModels.get(0).getLineItems();
                // Counts line items, not quantities. Each line item adds 1 under the Tamil name of
                // its product's first category, so two items in A and one in B give {A=2, B=1}.
                // Products without categories are skipped.
                HashMap<String, Integer> cat_count_map = new HashMap<>();
                for (LineItem lineItem : lineItems) {
                    ProductModel product = lineItem.getProduct();
                    if (product.getCategories() != null && product.getCategories().size() > 0) {
                        String category_name = product.getCategories().get(0).getCategory_name_tamil();
                        if (cat_count_map.containsKey(category_name)) {
                            int qty = cat_count_map.get(category_name);
                            cat_count_map.put(category_name, qty + 1);
                        } else {
                            cat_count_map.put(category_name, 1);
                        }
                    }
                }
                // The adapter is null until the first categories emission; the orders observer is
                // registered again at that point so the counts still arrive.
                if (productFeedCategoryItemAdapter != null) {
                    productFeedCategoryItemAdapter.setProd_cat_count(cat_count_map);
                    productFeedCategoryItemAdapter.notifyDataSetChanged();
                }
                if (cat_name != null && !cat_name.equals("") && categories != null) {
                    int position = 0;
                    // Finds the index of cat_name in the sorted list. If the name is absent,
                    // position stays 0 and the grid scrolls to the top.
                    for (int i=0; i < categories.size(); i++) {
                        if (categories.get(i).getCategory_name_tamil().equals(cat_name)) {
                            position = i;
                            break;
                        }
                    }
                    categories_list.scrollToPosition(position);
                }
            }
        };
        prod_feed_progress_bar.setVisibility(View.VISIBLE);
        categoriesObserver = categories_by_name -> {
            this.categories = new ArrayList<>();
            // Customers and other user types read different mapping tables. A mapped name is kept
            // only if it is present in the loaded map, and each category is added once even if
            // several mapping entries name it.
            for (String category_name: GlobalData.getInstance().getUser().getUser_type().equals("customer") ?
                    CategoryMappings.getInstance().getMapping().values(): CategoryMappings.getInstance().getMappingRetailer().values()) {
                if (categories_by_name.containsKey(category_name.trim())) {
                    if (!this.categories.contains(categories_by_name.get(category_name.trim()))) {
                        this.categories.add(categories_by_name.get(category_name.trim()));
                    }
                }
            }
            // A failing comparison is logged and the list is used as it stands, so the adapter is
            // still built.
            try {
                Collections.sort(this.categories, (model1, model2) -> {
                    return model1.getCategory_name_tamil().compareTo(model2.getCategory_name_tamil());
                });
            } catch (Exception e) {
                Log.d("cat_sort", e.toString());
            }
            productFeedCategoryItemAdapter = new ProductFeedCategoryItemAdapter(getContext(),
                            this.categories,
                            ProductFeedFragment.this);
            // GridLayoutManager extends LinearLayoutManager, so the cast in getCategoryNameTop
            // holds.
            categories_list.setLayoutManager(new GridLayoutManager(getContext(), 3));
            categories_list.setAdapter(productFeedCategoryItemAdapter);
            prod_feed_progress_bar.setVisibility(View.INVISIBLE);
            // Re-registering makes LiveData deliver the latest orders again, so the counts and the
            // scroll apply to the adapter just created.
            orders.removeObserver(ordersObserver);
            orders.observe(getActivity(), ordersObserver);

        };
        // Removing before observing keeps each observer registered only once. The owner is the
        // activity rather than this view, so onDestroyView removes both observers by hand.
        orders.removeObserver(ordersObserver);
        orders.observe(getActivity(), ordersObserver);
        categories_map.removeObserver(categoriesObserver);
        categories_map.observe(getActivity(), categoriesObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        orders.removeObserver(ordersObserver);
        categories_map.removeObserver(categoriesObserver);
    }

    public void setCommFromProductFeed(CommFromProductFeed commFromProductFeed) {
        this.commFromProductFeed = commFromProductFeed;
    }

    public void setCatName(String cat_name) {
        this.cat_name = cat_name;
    }

    /**
     * Returns the Tamil name of the first visible category. It returns "" when the categories or
     * layout are not ready, or when nothing is visible: findFirstVisibleItemPosition then gives -1
     * and the lookup throws.
     */
    public String getCategoryNameTop() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) categories_list.getLayoutManager();
            return categories.get(layoutManager.findFirstVisibleItemPosition()).getCategory_name_tamil();
        } catch (Exception e) {
            Log.d("prod_feed", e.toString());
            return "";
        }
    }

    /**
     * Forwards clicks from the adapter; a click is dropped when no listener is set.
     */
    @Override
    public void onCategoryClick(String category_name) {
        if (commFromProductFeed != null) {
            commFromProductFeed.onCategoryClick(category_name);
        }
    }

    public interface CommFromProductFeed {
        void onCategoryClick(String category_name);
    }
}
