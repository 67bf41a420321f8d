/*
 * Shows offer products as RecyclerView rows, each with an image, a coloured HTML text block (name,
 * size, unit, MRP, offer price, message) and a toggle button. Every field is read from the
 * product's first variant only. On bind, the button label depends on whether that variant's
 * barcode id is a key in added_items. On tap, the current label decides whether the host's add
 * callback or remove callback runs, and then the label flips; adding also logs an analytics event.
 * setProducts and setAdded_items both copy what they are given, but only setProducts notifies the
 * adapter.
 */
package com.zenvodor.retailx.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenvodor.retailx.Helpers.AnalyticsHelper;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ProductOfferModel;
import com.zenvodor.retailx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProdOffersAdapter extends RecyclerView.Adapter<ProdOffersAdapter.ProdOffersItemHolder> {

    private Context context;
    /**
     * An adapter-owned copy; setProducts clears and refills it instead of keeping the caller's
     * list.
     */
    private List<ProductOfferModel> products = new ArrayList<>();
    /**
     * Keys are barcode ids. Only whether a key is present matters for the label, and the Integer
     * values are not read in this class.
     */
    private HashMap<String, Integer> added_items = new HashMap<>();
    private CommFromProductOffersAdapter commFromProductOffersAdapter;

    public interface CommFromProductOffersAdapter{
        void onProductOfferClick(ProductModel clicked_product, int qty, int selling_price);
        void removeLineItem(ProductModel product);
    }



    public ProdOffersAdapter(Context context, CommFromProductOffersAdapter commFromProductOffersAdapter) {
        this.context = context;
        this.commFromProductOffersAdapter = commFromProductOffersAdapter;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the rows;
     * notifyDataSetChanged then rebinds every row.
     */
    public void setProducts(List<ProductOfferModel> products) {
        this.products.clear();
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProdOffersItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_offers_item, viewGroup,false);
        return new ProdOffersItemHolder(view, commFromProductOffersAdapter);
    }

    @Override
    public void onBindViewHolder(@NonNull ProdOffersItemHolder productsItemHolder, int i) {
        final ProductOfferModel model = products.get(i);

        //add product image
        Glide.with(context).load(model.getVariants().get(0).getImage_url()).placeholder(new ColorDrawable(Color.WHITE)).into(productsItemHolder.product_image);


        //set product name, price and price-msg
        Spanned spanned = Html.fromHtml(
                "<font color=#150399>"
                +model.getVariants().get(0).getTotal_name_tamil()
                +" "+model.getVariants().get(0).getSize()
                +" "+model.getVariants().get(0).getUnit()
                +"</font>"
                +"<br/>"
                +"<font color=#cc0029>Original Price - ₹."+model.getVariants().get(0).getMrp()/100f
                +"</font>"
                +"<br/>"
                +"<font color=#03960d>Offer Price - ₹."+model.getOffer_price()/100f
                +"</font>"
                +"<br/>"
                +"<font color=#640080>"+model.getOffer_msg()+"</font>"
        );

        productsItemHolder.product_text.setText(spanned);

        // Both branches set the text and the colour, because a recycled holder still carries the
        // previous row's label.
        if(added_items.containsKey(model.getVariants().get(0).getBarcode_id())){
            productsItemHolder.add.setText("அகற்று");
            productsItemHolder.add.setTextColor(Color.parseColor("#ab0d02"));
        }else{
            productsItemHolder.add.setText("சேர்");
            productsItemHolder.add.setTextColor(Color.parseColor("#0b3db3"));

        }
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }


    public class ProdOffersItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView product_image ;
        TextView product_text;
        Button add;

        CommFromProductOffersAdapter commFromProductOffersAdapter;

        public ProdOffersItemHolder(@NonNull View itemView, CommFromProductOffersAdapter commFromProductOffersAdapter) {
            super(itemView);
            product_image = itemView.findViewById(R.id.product_image);
            product_text =  itemView.findViewById(R.id.product_text);
            add = itemView.findViewById(R.id.add);
            add.setOnClickListener(this);

            this.commFromProductOffersAdapter = commFromProductOffersAdapter;
        }

        @Override
        public void onClick(View v) {

            //assuming that all products have exactly 1 variant
            int qty = 1;
            if(this.commFromProductOffersAdapter != null){
                // The branch depends on the button's current label rather than on added_items, and
                // this tap does not update the map.
                if(add.getText().toString().equals("சேர்")){
                    // Quantity 1 and the offer price are passed as the selling price in the same
                    // hundredths shown on screen, so an offer price of 4500 appears as ₹.45.0 and
                    // is handed over as 4500.
                    commFromProductOffersAdapter.onProductOfferClick(products.get(getAdapterPosition()), qty, products.get(getAdapterPosition()).getOffer_price());
                    add.setText("அகற்று");
                    add.setTextColor(Color.parseColor("#ab0d02"));

                    //analytics
                    AnalyticsHelper.offerAddToCart(products.get(getAdapterPosition()).getVariants().get(0).getBarcode_id(),products.get(getAdapterPosition()).getVariants().get(0).getTotal_name_tamil());

                }else{
                    commFromProductOffersAdapter.removeLineItem(products.get(getAdapterPosition()));
                    add.setText("சேர்");
                    add.setTextColor(Color.parseColor("#0b3db3"));
                }

            }
        }
    }

    /**
     * Builds a new map from the entries, so later edits to the caller's map do not change the
     * labels; there is no notify, so visible rows keep their labels until they are rebound.
     */
    public void setAdded_items(HashMap<String, Integer> added_items) {
        this.added_items = new HashMap<>();
        for(Map.Entry<String, Integer> it : added_items.entrySet()){
            this.added_items.put(it.getKey(),it.getValue());
        }

    }
    
}
