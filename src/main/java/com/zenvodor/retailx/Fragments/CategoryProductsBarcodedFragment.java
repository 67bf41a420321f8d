/*
 * Shows the variants of one product in a three-column grid and keeps it in step with the current
 * order. setProduct and setFrom_product_feed must be called before the view is created, because
 * onViewCreated builds the adapter from them. An observer on the activity-scoped orders LiveData
 * reports the line-item count as a badge and hands the adapter the order's line items merged by
 * product, plus quantities keyed by barcode. Add and decrease actions from the adapter are
 * forwarded to the host; close asks the host to go back to the cart, and back pops the fragment
 * back stack.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenvodor.retailx.Adapters.CategoryProductItemAdapter;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.ViewModels.OrdersViewModel;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

public class CategoryProductsBarcodedFragment extends Fragment implements CategoryProductItemAdapter.CommunicateFromCatProdItemInterface {
    private View rootView;
    private OrdersViewModel ordersViewModel;
    private LiveData<List<OrderModel>> orders;
    private ProductModel product;
    private Observer<List<OrderModel>> ordersObserver;
    private Button back;
    private Button close;
    private CategoryProductItemAdapter categoryProductItemAdapter;
    private CommunicateWithBarcodedCatProdFragInterface communicateWithBarcodedCatProdFragInterface;
    /**
     * Passed to the adapter when it is built in onViewCreated; later changes do not reach it.
     */
    private boolean from_product_feed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.category_products_barcoded_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.category_products_recycler_view);
        // Three columns per row.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        close = rootView.findViewById(R.id.close);
        back = rootView.findViewById(R.id.back);

        return rootView;
    }

    /**
     * Assigned in onCreateView, which runs before onViewCreated uses them.
     */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this is the same orders view model the activity and its other
        // fragments get.
        ordersViewModel = new ViewModelProvider(getActivity()).get(OrdersViewModel.class);
        orders = ordersViewModel.getOrders();

        // Takes the product and flag as they are now; setProduct or setFrom_product_feed called
        // after this do not reach the adapter.
        categoryProductItemAdapter = new CategoryProductItemAdapter(product, this, getContext(), from_product_feed);
        recyclerView.setAdapter(categoryProductItemAdapter);

        // Merges line items by product id: a copy of the first item for a product is kept and
        // later items add their first variant to its product. Quantities are keyed by barcode id,
        // so a repeated barcode keeps the last quantity.
        ordersObserver = orderModels -> {
            Gson gson = new Gson();
            HashMap<String, LineItem> items_in_order_temp = new HashMap<>();
            HashMap<String, Integer> product_qtys_temp = new HashMap<>();
            // Expects at least one order in the list; only the first one is read.
            List<LineItem> items_in_order_copy = orderModels.get(0).getLineItems();
            if (communicateWithBarcodedCatProdFragInterface != null) {
                // The badge counts line items, not quantities: two line items of quantity 3 each
                // give 2.
                communicateWithBarcodedCatProdFragInterface.setBadge(items_in_order_copy.size());
            }
            for (LineItem item_copy : items_in_order_copy) {
                // Example: items (P1, barcode a, qty 2), (P1, b, 1), (P2, c, 4) give P1 mapped to
                // a copy of the first item whose product gains b's variant, P2 mapped to a copy of
                // its item, and quantities a=2, b=1, c=4.
                if (items_in_order_temp.containsKey(item_copy.getProduct().getId()))
                {
                    ProductModel existing_p = items_in_order_temp.get(item_copy.getProduct().getId()).getProduct();
                    // Mutates the product of the stored copy only; the line items the orders
                    // LiveData holds stay as they are.
                    existing_p.getVariants().add(item_copy.getProduct().getVariants().get(0));
                }
                else {
                    items_in_order_temp.put(item_copy.getProduct().getId(), gson.fromJson(gson.toJson(item_copy), LineItem.class));
                }
                product_qtys_temp.put(item_copy.getBarcode_id(), item_copy.getQty());

            }

            categoryProductItemAdapter.setItems_in_order(items_in_order_temp);
            categoryProductItemAdapter.setProduct_to_show_variants_qtys(product_qtys_temp);
            // Redraws the whole grid, because both maps are replaced at once.
            categoryProductItemAdapter.notifyDataSetChanged();
        };

        close.setOnClickListener(v -> {
            if (communicateWithBarcodedCatProdFragInterface != null) {
                // Sends the product's first category's getCategory_name_tamil value, so the
                // product needs at least one category.
                communicateWithBarcodedCatProdFragInterface.goBackToCartFragment(product.getCategories().get(0).getCategory_name_tamil());
            }
        });

        back.setOnClickListener(v -> {
            // Pops the top entry of the activity's fragment back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        });

        orders.removeObserver(ordersObserver);
        // Observed with the activity as lifecycle owner, so updates keep coming after this view is
        // gone until onDestroyView removes the observer.
        orders.observe(getActivity(), ordersObserver);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops badge and adapter updates once the view is gone.
        orders.removeObserver(ordersObserver);
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public void setFrom_product_feed(boolean from_product_feed) {
        this.from_product_feed = from_product_feed;
    }

    public void setCommunicateWithBarcodedCatProdFragInterface(CommunicateWithBarcodedCatProdFragInterface communicateWithBarcodedCatProdFragInterface) {
        this.communicateWithBarcodedCatProdFragInterface = communicateWithBarcodedCatProdFragInterface;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void openSizesScreenFragment(ProductModel productModel) {

    }

    @Override
    public void addToCart(ProductModel product, int qty) {
        if (communicateWithBarcodedCatProdFragInterface != null) {
            communicateWithBarcodedCatProdFragInterface.addToCart(product, 1);
        }
    }

    @Override
    public void removeAllVariants(ProductModel product) {

    }

    @Override
    public void decreaseLineItemQty(String barcode_id) {
        if (communicateWithBarcodedCatProdFragInterface != null) {
            communicateWithBarcodedCatProdFragInterface.decreaseLineItemQty(barcode_id);
        }
    }

    /**
     * Implemented by the host; addToCart and decreaseLineItemQty are expected to update the orders
     * LiveData this fragment observes.
     */
    public interface CommunicateWithBarcodedCatProdFragInterface {
        void addToCart(ProductModel product, int qty);
        void decreaseLineItemQty(String barcode_id);
        void setBadge(int cart_items);
        void goBackToCartFragment(String category);

    }


}
