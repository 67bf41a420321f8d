/*
 * Lists product offers and shows how many of each offered item are already in the cart, forwarding
 * offer taps and removals to a host listener. Each emission from an activity-scoped products view
 * model indexes the offers by the barcode of their first variant, builds a new adapter and
 * attaches it after a short delay. The orders observer is registered only after attachment,
 * because it writes cart counts into that adapter. A scroll position saved through
 * setAdapter_position is restored once, shortly after attachment.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.retailx.Adapters.ProdOffersAdapter;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ProductOfferModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;
import com.zenvodor.retailx.ViewModels.OrdersViewModel;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

public class ProductOffersFragment extends Fragment implements ProdOffersAdapter.CommFromProductOffersAdapter {
    private RecyclerView product_offers_list;
    private View rootView;
    /**
     * Offers keyed by their first variant's barcode, used to pick out cart line items that belong
     * to an offer. Entries persist across emissions.
     */
    private HashMap<String, ProductOfferModel> prods = new HashMap<>();
    private ProdOffersAdapter productOffersAdapter;
    private AllProductsViewModel productsModel;
    private LiveData<List<ProductOfferModel>> offer_products;
    private Observer<List<ProductOfferModel>> productOffersObserver;
    private CommFromProdOffersFragment commFromProdOffersFragment;
    private Observer<List<OrderModel>> ordersObserver;
    private LiveData<List<OrderModel>> orders;
    /**
     * Position to scroll to once the adapter is attached. A value of 0 means no restore, and the
     * field is reset to 0 after use.
     */
    private int adapter_position = 0;
    private ProgressBar prod_offers_progress_bar;
    private OrdersViewModel ordersViewModel;

    public ProductOffersFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.product_offers_fragment, container, false);
        product_offers_list = rootView.findViewById(R.id.product_offers_list);
        prod_offers_progress_bar = rootView.findViewById(R.id.prod_offers_progress_bar);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        productsModel = new ViewModelProvider(getActivity()).get(AllProductsViewModel.class);
        ordersViewModel = new ViewModelProvider(getActivity()).get(OrdersViewModel.class);
        offer_products = productsModel.getProductOffers(getContext());
        orders = ordersViewModel.getOrders();
        prod_offers_progress_bar.setVisibility(View.VISIBLE);
        // First observed inside the delayed attach, so it runs only once the adapter exists. A
        // null or empty order list only hides the progress bar.
        ordersObserver = orderModels -> {
            if (orderModels != null && !orderModels.isEmpty()) {
                //Set cart quantities of the offer items
                List<LineItem> lineItems = orderModels.get(0).getLineItems();
                // Maps barcode to line item quantity for cart items that match an offer. For
                // example, a line item with barcode B and qty 3 gives {B=3} if B is an offered
                // barcode; other items are left out.
                HashMap<String, Integer> items_count_map = new HashMap<>();
                for (LineItem lineItem : lineItems) {
                    if (prods.containsKey(lineItem.getBarcode_id()))
                        items_count_map.put(lineItem.getBarcode_id(), lineItem.getQty());
                }
                productOffersAdapter.setAdded_items(items_count_map);
            }
            prod_offers_progress_bar.setVisibility(View.INVISIBLE);
        };
        productOffersObserver = productOfferModels -> {
            if (productOfferModels != null) {
                for (ProductOfferModel product : productOfferModels) {
                    // Each offer needs at least one variant. A later offer with the same first
                    // barcode replaces the earlier one in the map.
                    prods.put(product.getVariants().get(0).getBarcode_id(), product);
                }
                // A new adapter is built per emission, so cart counts reach it only once the
                // orders observer runs again.
                productOffersAdapter = new ProdOffersAdapter(getContext(), ProductOffersFragment.this);
                productOffersAdapter.setProducts(productOfferModels);
                prod_offers_progress_bar.setVisibility(View.VISIBLE);
                // Attaching the adapter is delayed by 200 ms, and any saved scroll is applied
                // another 200 ms later. A view destroyed during either delay (the screen left)
                // skips the step, so nothing is set up or observed for it.
                new Handler().postDelayed(() -> {
                    if (getView() == null) return;
                    getActivity().runOnUiThread(() -> {
                        product_offers_list.setLayoutManager(new LinearLayoutManager(getContext()));
                        product_offers_list.setAdapter(productOffersAdapter);
                        new Handler().postDelayed(() -> {
                            if (getView() == null) return;
                            getActivity().runOnUiThread(() -> {
                                // One-shot restore: the saved position is cleared so later
                                // attachments do not scroll again.
                                if (adapter_position != 0) {
                                    product_offers_list.smoothScrollToPosition(adapter_position);
                                    adapter_position = 0;
                                }
                            });
                        }, 200);
                        prod_offers_progress_bar.setVisibility(View.INVISIBLE);
                        // Re-registering delivers the current orders to the new adapter and avoids
                        // duplicate registration.
                        orders.removeObserver(ordersObserver);
                        orders.observe(getActivity(), ordersObserver);
                    });
                }, 200);
            } else {
                prod_offers_progress_bar.setVisibility(View.INVISIBLE);
            }
        };
        // Observed with the activity as owner, so onDestroyView must remove both observers.
        offer_products.removeObserver(productOffersObserver);
        offer_products.observe(getActivity(), productOffersObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        orders.removeObserver(ordersObserver);
        offer_products.removeObserver(productOffersObserver);
    }

    public void setCommFromProdOffersFragment(CommFromProdOffersFragment commFromProdOffersFragment) {
        this.commFromProdOffersFragment = commFromProdOffersFragment;
    }

    /**
     * Returns the first visible row so the host can save it and pass it back through
     * setAdapter_position. Gives 0 if there is no layout manager yet, and -1 if no row is visible.
     */
    public int getPosition() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) product_offers_list.getLayoutManager();
            return layoutManager.findFirstVisibleItemPosition();
        } catch (Exception e) {
            Log.d("prod_offers", e.toString());
            return 0;
        }
    }

    public void setAdapter_position(int adapter_position) {
        this.adapter_position = adapter_position;
    }

    /**
     * Applies the offer through the host and confirms with a toast naming the first variant;
     * nothing happens when no host listener is set.
     */
    @Override
    public void onProductOfferClick(ProductModel product, int price, int cart_idx) {
        if (commFromProdOffersFragment != null) {
            commFromProdOffersFragment.addToCartWithPrice(product, price, cart_idx);
            Toast.makeText(getContext(), product.getVariants().get(0).getTotal_name_tamil() + " offer applied!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void removeLineItem(ProductModel product) {
        if (commFromProdOffersFragment != null) {
            commFromProdOffersFragment.removeLineItem(product);
        }
    }

    public interface CommFromProdOffersFragment {
        void addToCartWithPrice(ProductModel product, int price, int cart_idx);
        void removeLineItem(ProductModel product);
    }
}
