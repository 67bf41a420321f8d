/*
 * Lists orders in one of two modes, chosen with setTo_show_customer_orders before the view is
 * created. onViewCreated gets a LiveData list from OrdersViewModel, builds the matching adapter
 * and registers an observer. That observer pushes each emitted list into the adapter, keeps a copy
 * in orders_list and hides the progress bar. The observer reads the same flag to pick which
 * adapter to update, so the flag must stay as it was when the view was created. onDestroyView
 * detaches the observer.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.retailx.Adapters.OrderItemAdapter;
import com.zenvodor.retailx.Adapters.OrderItemAdapter2;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.ViewModels.OrdersViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class OrdersFragment extends Fragment {
    private View rootView;
    private TextView orders_header;
    private ImageButton orders_close;
    private OrderItemAdapter adapter;
    private OrderItemAdapter2 adapter2;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Host callbacks, one per adapter type; the close button uses only this first one.
     */
    private OrderItemAdapter.CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter;
    private OrderItemAdapter2.CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter2;

    /**
     * Holds the latest emitted list, replaced wholesale on each emission.
     */
    private List<OrderModel> orders_list = new ArrayList<>();

    /**
     * False by default, which selects the adapter2 path and getOrdersListToDisplay.
     */
    private boolean to_show_customer_orders = false;

    private ProgressBar orders_list_progress_bar;

    private OrdersViewModel ordersViewModel;
    private LiveData<List<OrderModel>> orders;
    private Observer<List<OrderModel>> ordersObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.orders_fragment, container, false);
        orders_close = rootView.findViewById(R.id.orders_close);
        orders_list_progress_bar = rootView.findViewById(R.id.orders_list_progress_bar);
        // The spinner shows until the first list arrives from the observer.
        orders_list_progress_bar.setVisibility(View.VISIBLE);
        orders_header = rootView.findViewById(R.id.orders_header);
        recyclerView = rootView.findViewById(R.id.bills_recylcer_view);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives a
        // recreated view.
        ordersViewModel = new ViewModelProvider(this).get(OrdersViewModel.class);
        if (to_show_customer_orders) {
            orders = ordersViewModel.getReceivedOrdersListToDisplay(100, getActivity());
            orders_header.setText("ஆர்டர்கள்");
            adapter = new OrderItemAdapter(getContext(), new ArrayList<>(), communicateWithMainActivityFromOrdersAdapter, to_show_customer_orders, getActivity());
            recyclerView.setAdapter(adapter);
        } else {
            orders = ordersViewModel.getOrdersListToDisplay(50);
            orders_header.setText("ஆர்டர்கள்");
            adapter2 = new OrderItemAdapter2(getContext(), new ArrayList<>(), communicateWithMainActivityFromOrdersAdapter2, getActivity());
            recyclerView.setAdapter(adapter2);
            // Only the non-customer list gets row dividers.
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        }
        ordersObserver = new Observer<List<OrderModel>>() {
            @Override
            public void onChanged(List<OrderModel> orderModelList) {
                if (to_show_customer_orders) {
                    adapter.setOrders(orderModelList);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter2.setOrders(orderModelList);
                    adapter2.notifyDataSetChanged();
                }
                // Clearing first keeps orders_list equal to the latest emission instead of piling
                // up earlier lists.
                orders_list.clear();
                orders_list.addAll(orderModelList);

                // The spinner is hidden after any emission, even an empty list.
                orders_list_progress_bar.setVisibility(View.INVISIBLE);
            }
        };

        orders.removeObserver(ordersObserver);
        // The fragment itself is the lifecycle owner, so the observer would stay registered past
        // view destruction; onDestroyView removes it for that reason.
        orders.observe (this, ordersObserver);

        orders_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the first callback only, and does nothing when it is unset.
                if (communicateWithMainActivityFromOrdersAdapter != null) {
                    communicateWithMainActivityFromOrdersAdapter.displayCartFragment();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops emissions from reaching adapters whose views are gone.
        orders.removeObserver(ordersObserver);
    }

    public void setCommunicateWithMainActivityFromOrdersAdapter(OrderItemAdapter.CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter, OrderItemAdapter2.CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter2) {
        this.communicateWithMainActivityFromOrdersAdapter = communicateWithMainActivityFromOrdersAdapter;
        this.communicateWithMainActivityFromOrdersAdapter2 = communicateWithMainActivityFromOrdersAdapter2;
    }

    /**
     * Must be called before onViewCreated, which reads the flag to choose the data source and the
     * adapter.
     */
    public void setTo_show_customer_orders(boolean to_show_customer_orders) {
        this.to_show_customer_orders = to_show_customer_orders;
    }
}
