/*
 * Lists cart line items as rows of name, quantity, price and amount. Price and amount are held in
 * hundredths and shown divided by 100. A tap on any of these fields or on the remove button goes
 * to ViewHolder.onClick. That method parses the tapped text as a float and passes the position,
 * view id, value and view to onLineItemListener. In scan view the remove button is hidden with
 * zero weight, and tapped fields are not highlighted.
 */
package com.zenvodor.retailx.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.R;

import java.util.ArrayList;
import java.util.List;

public class CartLineItemAdapter extends RecyclerView.Adapter<CartLineItemAdapter.ViewHolder> {

    private List<LineItem> lineItems = new ArrayList<>();
    private onLineItemListener onLineItemListener;
    private Context context;
    /**
     * Read in each ViewHolder constructor, so it fixes the row layout and the click highlighting
     * for the adapter's whole life.
     */
    private boolean scan_view = false;

    public void setLineItems(List<LineItem> lineItems) {
        this.lineItems = lineItems;
    }

    public CartLineItemAdapter(Context context, onLineItemListener onLineItemListener, boolean scan_view) {
        this.context = context;
        this.onLineItemListener = onLineItemListener;
        this.scan_view = scan_view;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list, parent, false);
        return new ViewHolder(view, onLineItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LineItem lineItem = this.lineItems.get(position);
        // The description is added in parentheses only when it is non-empty, e.g. "2. Rice (5kg)"
        // or just "2. Rice".
        holder.name.setText((position + 1) + ". " + lineItem.getName() + (lineItem.getDescription().length() > 0 ? " (" + lineItem.getDescription() + ")" : ""));
        holder.qty.setText(String.valueOf(lineItem.getQty()));
        // A stored price of 2550 shows as "25.5".
        holder.price.setText(String.valueOf((lineItem.getPrice()) / 100.0));
        holder.amount.setText(String.valueOf((lineItem.getAmount()) / 100.0));
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name;
        public TextView qty;
        public TextView price;
        public TextView amount;
        public ImageButton remove;
        public Guideline guideline1;
        public Guideline guideline2;
        onLineItemListener onLineItemListener;

        public ViewHolder(@NonNull View itemView, onLineItemListener onLineItemListener) {
            super(itemView);

            this.onLineItemListener = onLineItemListener;

            this.name = itemView.findViewById(R.id.name);
            this.qty = itemView.findViewById(R.id.qty);
            this.price = itemView.findViewById(R.id.price);
            this.amount = itemView.findViewById(R.id.amount);
            this.remove = itemView.findViewById(R.id.remove_line_item);

            this.guideline1 = itemView.findViewById(R.id.guideline1);
            this.guideline2 = itemView.findViewById(R.id.guideline2);

            this.name.setOnClickListener(this);
            this.qty.setOnClickListener(this);
            this.price.setOnClickListener(this);
            this.amount.setOnClickListener(this);
            this.remove.setOnClickListener(this);
            if (scan_view) {
                remove.setVisibility(View.INVISIBLE);
                // The cast relies on the button's parent being a LinearLayout; a zero weight stops
                // it taking a share of spare row width.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) remove.getLayoutParams();
                params.weight = 0;
                this.remove.setLayoutParams(params);
            }
        }

        @Override
        public void onClick(View v) {
            // Stays -1 when parsing fails, e.g. on the name text "1. Rice".
            float val = -1;
            try {
                // A product sold by rupees gets its price on the rupees screen, not here.
                if (v.getId() == R.id.price || v.getId() == R.id.amount) {
                    // The product type of the tapped row decides the rupees-screen case;
                    // getAdapterPosition gives its current index.
                    LineItem lineItem = lineItems.get(getAdapterPosition());
                    if (lineItem.getProduct().getProduct_type().equals("nbnl forrs") || lineItem.getProduct().getProduct_type().equals("nbnl atrs")) {
                        Toast.makeText(context, "இந்த பொருள் விலை இங்கு மாற்ற முடியாது. ஆட் செய்யும் போது மாற்றுங்கள் ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Only quantity, price and amount are highlighted, and never in scan view.
                if(v.getId()!= R.id.name && v.getId()!=R.id.remove_line_item && !scan_view)
                    v.setBackgroundColor(Color.parseColor("#018725"));
                val = Float.parseFloat(((TextView) v).getText().toString());
                // An ImageButton is not a TextView, so a remove tap throws on the cast and reaches
                // the catch.
                onLineItemListener.onLineItemClick(getAdapterPosition(), v.getId(), val, (TextView) v);
            } catch (Exception e) {
                e.printStackTrace();
                // The listener still gets the click with val -1, and with a null view for the
                // remove button.
                if(onLineItemListener!=null)
                onLineItemListener.onLineItemClick(getAdapterPosition(), v.getId(), val, (v.getId() == R.id.remove_line_item) ? null : (TextView) v);
            }
        }
    }

    /**
     * viewId tells the listener which field was tapped; val is the parsed number or -1.
     */
    public interface onLineItemListener {
        void onLineItemClick(int position, int viewId, float val, TextView textView);
    }
}
