/*
 * Shows the details of one order, read-only. onCreateView binds the header labels and sets up the
 * line-item list, and onViewCreated fills them from the order passed to setOrder before handing
 * the whole order to OrderDetailsItemAdapter. setOrder has to come before the view is created,
 * because onViewCreated reads the order and its line items with no null check.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.retailx.Adapters.OrderDetailsItemAdapter;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.R;

import javax.annotation.Nullable;

public class OrderDetailsFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager mLayoutManager;

    View rootView;

    OrderModel order;

    TextView order_time, order_id, order_qty, order_total;
    ImageButton order_view_back;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_details_fragment, container, false);

        order_time = rootView.findViewById(R.id.order_time);
        order_id = rootView.findViewById(R.id.order_id);
        order_qty = rootView.findViewById(R.id.order_qty);
        order_total = rootView.findViewById(R.id.order_total);
        order_view_back = rootView.findViewById(R.id.order_view_back);

        recyclerView = rootView.findViewById(R.id.order_line_items_view);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        order_time.setText(order.getUpdated_at_timestamp());
        try {
            // Only the text before the first hyphen is shown, e.g. an id of "a1b2-c3d4" displays
            // as "id - a1b2"; a null id throws, and that is caught and logged, leaving the label's
            // layout text.
            order_id.setText("id - " + order.getId().split("-")[0]);
        } catch (Exception e) {
            Log.d("order_details", e.toString());
        }

        // The count is the number of line items; the total is divided by 100 as a float, e.g. 4550
        // shows as 45.5.
        order_qty.setText("\u0b8e\u0ba3\u0bcd - " + String.valueOf(order.getLineItems().size()));
        order_total.setText("\u0bae\u0bca.\u0bb5\u0bbf - " + "\u20b9. " + String.valueOf(order.getTotal() / 100f));

        order_view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops the activity's fragment back stack instead of calling a host callback.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The adapter receives the whole order rather than only its line-item list.
        adapter = new OrderDetailsItemAdapter(getContext(), order);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setOrder(OrderModel order) {
        this.order = order;
    }
}
