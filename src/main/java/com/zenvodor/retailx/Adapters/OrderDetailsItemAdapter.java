/*
 * Shows the line items of one order as numbered rows with name, quantity, price and amount. Each
 * row is read from order.getLineItems() at bind time. The row count is that list's size, or 0 when
 * the list is null. Price and amount are divided by 100.0 before display.
 */
package com.zenvodor.retailx.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.R;

public class OrderDetailsItemAdapter extends RecyclerView.Adapter<OrderDetailsItemAdapter.ViewHolder> {

    private Context context;
    private OrderModel order;

    public OrderDetailsItemAdapter(Context context,OrderModel order) {
        this.context = context;
        this.order = order;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Initialise the view (it inflates the layout using LayoutInflater from context and the layout file)
        View view = LayoutInflater.from(context).inflate(R.layout.order_details_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
       // Reads the order's current list on each bind, so replacing line items on the order changes
       // what rebinding shows.
       LineItem lineItem = order.getLineItems().get(position);

       holder.name.setText( (position+ 1)+". "+lineItem.getName());
       holder.qty.setText( String.valueOf(lineItem.getQty()));
       // Values are kept in hundredths, so a stored 1250 displays as "12.5". String.valueOf prints
       // the double without padding to two decimals.
       holder.price.setText( String.valueOf(lineItem.getPrice() / 100.0));
       holder.amount.setText( String.valueOf(lineItem.getAmount() / 100.0));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called for it.
        return order.getLineItems() == null?0:order.getLineItems().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView name;
        private TextView qty;
        private TextView price;
        private TextView amount;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
             name = itemView.findViewById(R.id.name);
             qty = itemView.findViewById(R.id.qty);
             price = itemView.findViewById(R.id.price);
             amount = itemView.findViewById(R.id.amount);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
