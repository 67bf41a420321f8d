/*
 * Binds product rows for a RecyclerView in one of two modes, chosen by which constructor is used:
 * a list of products, or the variants of one product with one row per variant. getItemCount,
 * onBindViewHolder and the holder's onClick test which of products and product_to_show_variants is
 * null to pick the mode. Order state comes in through the three map setters, which copy the
 * caller's entries into maps that each bind reads. Row taps become calls on the
 * CommunicateFromCatProdItemInterface passed in, to open a sizes screen, add one variant to the
 * cart, remove a product's variants or lower a variant's quantity. Outside feed mode, every branch
 * sets the add button's and stepper's heights and margins to zero so they take no space.
 */
package com.zenvodor.retailx.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryProductItemAdapter extends RecyclerView.Adapter<com.zenvodor.retailx.Adapters.CategoryProductItemAdapter.ViewHolder> {
    /**
     * Set only by the list constructor and null in variant mode; onBindViewHolder and onClick test
     * it for null to choose the mode.
     */
    private ArrayList<ProductModel> products;
    private CommunicateFromCatProdItemInterface communicateFromCatProdItemAdapter;
    /**
     * Set only by the variant constructor; getItemCount tests it for null. In variant mode the row
     * at each position is the variant at that index.
     */
    private ProductModel product_to_show_variants;
    /**
     * Variant-mode quantities keyed by barcode id; a variant row shows the stepper with this value
     * only when its barcode is present here.
     */
    private HashMap<String, Integer> product_to_show_variants_qtys = new HashMap<>();
    private Context context;
    /**
     * Read by the ViewHolder constructor as well as by each bind; the constructor fixes it before
     * any holder is created.
     */
    private boolean from_product_feed = false;
    /**
     * The add button's layout height, taken from the first bound row whose params give a nonzero
     * height, so feed-mode rows can restore a height an earlier bind set to zero. Zero means not
     * yet cached.
     */
    private int add_to_cart_height = 0;
    /**
     * Cached the same way as add_to_cart_height, for the quantity stepper.
     */
    private int plus_minus_qty_height = 0;
    /** The control's top margin from the layout, given back with its height. */
    private int plus_minus_qty_top_margin = 0;
    /**
     * Line items keyed by product id; list-mode rows look up their product's id here to show a
     * quantity or an ordered-amount note.
     */
    private HashMap<String,LineItem> items_in_order = new HashMap<>();
    /**
     * Ordered quantities keyed by variant barcode id; used to count the ordered variants of
     * multi-variant barcoded products and to total the weight of other products.
     */
    private HashMap<String,Integer> items_in_order_qtys = new HashMap<>();

    /**
     * Holds one row's views and turns taps on them into interface calls. It reads products and
     * product_to_show_variants from the enclosing adapter at click time, so it sees whatever the
     * adapter holds then.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView productImage;
        TextView productName;
        Button add_to_cart;
        LinearLayout plus_minus_qty;
        ImageButton plus_button, minus_button;
        TextView qty_text;
        private CommunicateFromCatProdItemInterface communicateFromCatProdItemAdapter;
        /**
         * Holds the value from the last setBarcode_id call; binds call it only for single-variant
         * barcoded rows and for variant rows.
         */
        private String barcode_id = "";
        public ViewHolder(@NonNull View itemView, CommunicateFromCatProdItemInterface communicateFromCatProdItemAdapter) {
            super(itemView);
            this.communicateFromCatProdItemAdapter = communicateFromCatProdItemAdapter;
            productImage = itemView.findViewById(R.id.product_item_image);
            productName = itemView.findViewById(R.id.product_item_text);
            add_to_cart = itemView.findViewById(R.id.add_to_cart);
            plus_minus_qty = itemView.findViewById(R.id.plus_minus_qty);
            plus_button = itemView.findViewById(R.id.plus_button);
            minus_button = itemView.findViewById(R.id.minus_button);
            qty_text = itemView.findViewById(R.id.qty_text);
            add_to_cart.setOnClickListener(this);
            // Feed mode gives the row itself no listener, so only the buttons react; otherwise a
            // tap anywhere on the row reaches the final branch of onClick.
            if(!from_product_feed){
                itemView.setOnClickListener(this);
            }
            plus_button.setOnClickListener(this);
            minus_button.setOnClickListener(this);
        }

        /**
         * Dispatches by view id: minus lowers the variant's quantity, and add_to_cart removes or
         * adds depending on its label. Any other view, which means the plus button or the row,
         * takes the same path as an add.
         */
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.minus_button){
                if(this.communicateFromCatProdItemAdapter!=null){
                    this.communicateFromCatProdItemAdapter.decreaseLineItemQty(barcode_id);
                }
            }else if(v.getId()==R.id.add_to_cart){
                // The button text doubles as state: onBindViewHolder sets this label only when the
                // product already has items in the order, so a click then removes its variants
                // instead of opening the sizes screen. A tap while the list changes has no
                // position (NO_POSITION, -1) and is dropped.
                if(((Button)v).getText().toString().equals("மாற்று")){
                    if(this.communicateFromCatProdItemAdapter!=null && getAdapterPosition()!=RecyclerView.NO_POSITION){
                        this.communicateFromCatProdItemAdapter.removeAllVariants(products.get(getAdapterPosition()));
                    }
                }else{
                    if(this.communicateFromCatProdItemAdapter!=null){
                        if(products!=null){
                            // A position of -1 still passes this size check; products.get then
                            // throws, the catch logs it and the tap does nothing.
                            if(products.size()>getAdapterPosition()){
                                try {
                                    this.communicateFromCatProdItemAdapter.openSizesScreenFragment(products.get(getAdapterPosition()));
                                }catch(Exception e){
                                    Log.d("idx_exp",e.toString());
                                }
                            }
                        }else{
                            // Variant mode: the Gson round trip builds a separate copy of the
                            // product, and its variant list is replaced by a copy of the tapped
                            // variant alone, so the adapter's product keeps all its variants.
                            // Example: for a product with three variants, a tap on row 1 sends
                            // addToCart a product holding only variant 1, quantity 1.
                            try {
                                Gson gson = new Gson();
                                ProductModel product_copy = gson.fromJson(gson.toJson(product_to_show_variants),ProductModel.class);
                                ArrayList<VariantModel> single_variants = new ArrayList<>();
                                VariantModel single_variant = gson.fromJson(gson.toJson(product_to_show_variants.getVariants().get(getAdapterPosition())),VariantModel.class);
                                single_variants.add(single_variant);
                                product_copy.setVariants(single_variants);
                                this.communicateFromCatProdItemAdapter.addToCart(product_copy,1);
                            }catch(Exception e){
                                Log.d("cat_prod",e.toString());
                            }
                        }
                    }
                }
            }else{
                // Plus-button and row taps end here. So plus opens the sizes screen in list mode
                // and adds one more of the variant in variant mode, as the add button does when it
                // lacks the remove label.
                if(this.communicateFromCatProdItemAdapter!=null){
                    if(products!=null){
                        if(products.size()>getAdapterPosition()){
                            try {
                                this.communicateFromCatProdItemAdapter.openSizesScreenFragment(products.get(getAdapterPosition()));
                            }catch(Exception e){
                                Log.d("idx_exp",e.toString());
                            }
                        }
                    }else{
                        try {
                            Gson gson = new Gson();
                            ProductModel product_copy = gson.fromJson(gson.toJson(product_to_show_variants),ProductModel.class);
                            ArrayList<VariantModel> single_variants = new ArrayList<>();
                            VariantModel single_variant = gson.fromJson(gson.toJson(product_to_show_variants.getVariants().get(getAdapterPosition())),VariantModel.class);
                            single_variants.add(single_variant);
                            product_copy.setVariants(single_variants);
                            this.communicateFromCatProdItemAdapter.addToCart(product_copy,1);
                        }catch(Exception e){
                            Log.d("cat_prod",e.toString());
                        }
                    }
                }
            }
        }

        public void setBarcode_id(String barcode_id){
            this.barcode_id = barcode_id;
        }
    }

    /**
     * Variant-mode constructor: products stays null, so each row binds one variant of the given
     * product.
     */
    public CategoryProductItemAdapter(ProductModel product_to_show_variants, CommunicateFromCatProdItemInterface communicateFromCatProdItemAdapter, Context context, boolean from_product_feed) {
        this.product_to_show_variants = product_to_show_variants;
        this.communicateFromCatProdItemAdapter = communicateFromCatProdItemAdapter;
        this.context = context;
        this.from_product_feed = from_product_feed;
    }

    /**
     * List-mode constructor; a null quantity map leaves items_in_order_qtys empty, while a
     * non-null one has its entries copied in.
     */
    public CategoryProductItemAdapter(ArrayList<ProductModel> products, HashMap<String,Integer> items_in_order_qtys, CommunicateFromCatProdItemInterface communicateFromCatProdItemAdapter, Context context, boolean from_product_feed) {
        this.products = products;
        if(items_in_order_qtys!=null){
            this.setItems_in_order_qtys(items_in_order_qtys);
        }
        this.communicateFromCatProdItemAdapter = communicateFromCatProdItemAdapter;
        this.context = context;
        this.from_product_feed = from_product_feed;
    }

    /**
     * Replaces the line items with the given map's entries, so later puts or removes on the
     * caller's map don't reach the adapter; a null argument throws. None of the setters notifies
     * the RecyclerView, so rows change only when they are rebound.
     */
    public void setItems_in_order(HashMap<String,LineItem> items_in_order){
        this.items_in_order.clear();
        for(Map.Entry<String,LineItem> item_in_order:items_in_order.entrySet()){
            this.items_in_order.put(item_in_order.getKey(),item_in_order.getValue());
        }
    }

    /**
     * Same copy-in rule as setItems_in_order, for quantities keyed by barcode id.
     */
    public void setItems_in_order_qtys(HashMap<String,Integer> items_in_order_qtys_upd){
        this.items_in_order_qtys.clear();
        for(Map.Entry<String,Integer> item_in_order_qty:items_in_order_qtys_upd.entrySet()){
            this.items_in_order_qtys.put(item_in_order_qty.getKey(),item_in_order_qty.getValue());
        }
    }

    /**
     * Same copy-in rule, for the variant-mode quantities shown on variant rows.
     */
    public void setProduct_to_show_variants_qtys(HashMap<String,Integer> product_to_show_variants_qtys){
        this.product_to_show_variants_qtys.clear();
        for(Map.Entry<String,Integer> product_to_show_variant_qty:product_to_show_variants_qtys.entrySet()){
            this.product_to_show_variants_qtys.put(product_to_show_variant_qty.getKey(),product_to_show_variant_qty.getValue());
        }
    }

    @NonNull
    @Override
    public com.zenvodor.retailx.Adapters.CategoryProductItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context, with attachToRoot false because RecyclerView adds
        // the row to the parent itself.
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View view = layoutInflater.inflate(R.layout.category_products_item_layout,parent,false);
        return new com.zenvodor.retailx.Adapters.CategoryProductItemAdapter.ViewHolder(view,this.communicateFromCatProdItemAdapter);
    }

    @Override
    public void onBindViewHolder(@NonNull com.zenvodor.retailx.Adapters.CategoryProductItemAdapter.ViewHolder holder, int position) {
        // Holders are recycled, so label, colour and visibility are reset first; each branch below
        // then turns on only what its row needs.
        holder.add_to_cart.setVisibility(View.INVISIBLE);
        holder.plus_minus_qty.setVisibility(View.INVISIBLE);
        holder.add_to_cart.setText("சேர்");
        holder.add_to_cart.setTextColor(Color.parseColor("#0b3db3"));
        if(this.products!=null){
            ProductModel product_model = this.products.get(position);
            try{
                ConstraintLayout.LayoutParams add_to_cart_layoutParams = (ConstraintLayout.LayoutParams) holder.add_to_cart.getLayoutParams();
                ConstraintLayout.LayoutParams plus_minus_qty_layoutParams = (ConstraintLayout.LayoutParams) holder.plus_minus_qty.getLayoutParams();
                // Before any branch zeros them, the first bind stores the layout's height and top
                // margin. A field stays zero and is read again on later binds only while the value
                // read is zero.
                if(this.add_to_cart_height==0){
                    this.add_to_cart_height = add_to_cart_layoutParams.height;
                }
                if(this.plus_minus_qty_height==0){
                    this.plus_minus_qty_height=plus_minus_qty_layoutParams.height;
                }
                if(this.plus_minus_qty_top_margin==0){
                    this.plus_minus_qty_top_margin=plus_minus_qty_layoutParams.topMargin;
                }
                // A barcoded product with several variants shows a count of its ordered variants
                // and no price; one with a single variant shows that variant's name, size and
                // price.
                if(product_model.getProduct_type().equals("barcoded")){
                    if(product_model.getVariants().size()>1){
                        ArrayList<VariantModel> variants = product_model.getVariants();
                        String add_carts_prods = "";
                        int add_cart_prods_cnt = 0;
                        // Counts variants in the order, not units: with three variants of which
                        // two have an entry in items_in_order_qtys, the note shows 2.
                        for(VariantModel variant:variants){
                            if(this.items_in_order_qtys.containsKey(variant.getBarcode_id())){
                                add_cart_prods_cnt+=1;
                            }
                        }
                        if(add_cart_prods_cnt!=0){
                            add_carts_prods = "<font color=#ab0d02>" +"  ("+add_cart_prods_cnt+" பொருட்கள் சேர்கப்பட்டுள்ளது)"+"</font>";
                        }
                        holder.productName.setText(Html.fromHtml(product_model.getProduct_full_name_tamil()+add_carts_prods));
                        holder.productName.setTextColor(Color.parseColor("#7f00ff"));
                        plus_minus_qty_layoutParams.height = 0;
                        plus_minus_qty_layoutParams.topMargin=0;
                        // The feed-mode label set here is not the remove label onClick checks, so
                        // a tap opens the sizes screen. The stepper stays collapsed in both modes.
                        if(this.from_product_feed){
                            holder.add_to_cart.setText("open");
                            holder.add_to_cart.setVisibility(View.VISIBLE);
                        }else{
                            add_to_cart_layoutParams.height=0;
                            add_to_cart_layoutParams.topMargin=0;
                            add_to_cart_layoutParams.bottomMargin=0;
                        }
                        holder.plus_minus_qty.setVisibility(View.INVISIBLE);
                    }else{
                        // Besides variant rows, only this branch sets the barcode that the minus
                        // button passes on.
                        holder.setBarcode_id(product_model.getVariants().get(0).getBarcode_id());
                        holder.productName.setTextColor(Color.parseColor("#108730"));
                        // The price is the first shop item's sale price, or the MRP when there are
                        // no shop items, divided by 100.0F for display: 2550 shows as Rs.25.5.
                        holder.productName.setText(Html.fromHtml(product_model.getVariants().get(0).getTotal_name_tamil()+" "+"<font color=#cc0029>"+product_model.getVariants().get(0).getSize()+" "+product_model.getVariants().get(0).getUnit()+"</font>"+"<font color=#1f068f> Rs."+((product_model.getVariants().get(0).getShop_items()!=null && product_model.getVariants().get(0).getShop_items().size()>0)?product_model.getVariants().get(0).getShop_items().get(0).getSale_price():(product_model.getVariants().get(0).getMrp()))/100.0F+"</font>"));
                        if(this.from_product_feed){
                            // Restores the cached sizes, since an earlier bind of this recycled
                            // holder may have set them to zero.
                            add_to_cart_layoutParams.height = this.add_to_cart_height;
                            plus_minus_qty_layoutParams.height = this.plus_minus_qty_height;
                            plus_minus_qty_layoutParams.topMargin = this.plus_minus_qty_top_margin;
                            // A product already in the order shows the stepper with its line
                            // item's quantity; otherwise only the add button shows.
                            if(this.items_in_order.containsKey(product_model.getId())){
                                holder.plus_minus_qty.setVisibility(View.VISIBLE);
                                holder.qty_text.setText(this.items_in_order.get(product_model.getId()).getQty()+"");
                            }else{
                                holder.add_to_cart.setVisibility(View.VISIBLE);
                            }
                        }else{
                            add_to_cart_layoutParams.height = 0;
                            plus_minus_qty_layoutParams.height = 0;
                            add_to_cart_layoutParams.topMargin=0;
                            add_to_cart_layoutParams.bottomMargin=0;
                            plus_minus_qty_layoutParams.topMargin=0;
                            holder.add_to_cart.setVisibility(View.INVISIBLE);
                            holder.plus_minus_qty.setVisibility(View.INVISIBLE);
                        }
                    }
                }else{
                    // Non-barcoded products in feed mode always show the add button, which carries
                    // the remove label once the product is in the order.
                    if(this.from_product_feed){
                        add_to_cart_layoutParams.height = this.add_to_cart_height;
                        plus_minus_qty_layoutParams.height = this.plus_minus_qty_height;
                        plus_minus_qty_layoutParams.topMargin = this.plus_minus_qty_top_margin;
                        if(this.items_in_order.containsKey(product_model.getId())){
                            // The ordered amount comes from the variants on the order's copy of
                            // the product, with quantities read from items_in_order_qtys by
                            // barcode.
                            ArrayList<VariantModel> product_model_prod_variants = items_in_order.get(product_model.getId()).getProduct().getVariants();
                            float add_cart_prod_qty = 0;
                            String prod_unit = "gm";
                            ArrayList<String> prod_units = new ArrayList<>();
                            HashMap<String,Boolean> done_prod_vars = new HashMap<>();
                            // sum the ordered quantity in grams, each distinct variant counted once
                            for(VariantModel product_model_prod_variant:product_model_prod_variants){
                                if(done_prod_vars.containsKey(product_model_prod_variant.getBarcode_id())){
                                    continue;
                                }else{
                                    done_prod_vars.put(product_model_prod_variant.getBarcode_id(),true);
                                }
                                float temp_qty = 0;
                                if(this.items_in_order_qtys!=null){
                                    if(this.items_in_order_qtys.containsKey(product_model_prod_variant.getBarcode_id())){
                                        // Size must parse as a number, or a NumberFormatException
                                        // escapes, since the handler below catches only
                                        // NullPointerException. A variant with no quantity entry
                                        // adds 0.
                                        temp_qty = Float.parseFloat(product_model_prod_variant.getSize()) * this.items_in_order_qtys.get(product_model_prod_variant.getBarcode_id());
                                    }
                                }
                                if(product_model_prod_variant.getUnit().toLowerCase().equals("gm")){
                                    add_cart_prod_qty+=temp_qty;
                                    if(!prod_units.contains("gm")){
                                        prod_units.add("gm");
                                    }
                                }else if(product_model_prod_variant.getUnit().toLowerCase().equals("kg")){
                                    add_cart_prod_qty+=temp_qty*1000;
                                    if(!prod_units.contains("kg")){
                                        prod_units.add("kg");
                                    }
                                }else{
                                    // Units other than gm and kg are added unscaled and record no
                                    // unit.
                                    add_cart_prod_qty+=temp_qty;
                                }
                            }
                            // Chooses the display unit: gm and kg together, or kg alone, shows
                            // kilograms, and gm alone shows grams. Example: 500 gm ×2 plus 1 kg ×1
                            // totals 2000 grams, shown as 2.0 kg. With neither unit present, the
                            // unit of the line item's first variant is used and the sum is not
                            // scaled.
                            if(prod_units.size()==2){
                                prod_unit = "kg";
                                add_cart_prod_qty = add_cart_prod_qty / 1000;
                            }else if(prod_units.size()==1 && prod_units.get(0).equals("gm")){
                                prod_unit = "gm";
                            }else if(prod_units.size()==1 && prod_units.get(0).equals("kg")){
                                prod_unit = "kg";
                                add_cart_prod_qty = add_cart_prod_qty / 1000;
                            }else{
                                prod_unit = this.items_in_order.get(product_model.getId()).getProduct().getVariants().get(0).getUnit();
                            }
                            // For type nbl, the first variant of size 1 kg supplies a per-kg
                            // price, its sale price or MRP over 100; with no such variant, the
                            // price part is left out.
                            if(product_model.getProduct_type().equals("nbl")){
                                String price_per_kg = "";
                                ArrayList<VariantModel> product_model_vars = product_model.getVariants();
                                for(VariantModel product_model_var:product_model_vars){
                                    if(product_model_var.getSize().equals("1") && product_model_var.getUnit().toLowerCase().equals("kg")){
                                        price_per_kg = (product_model_var.getShop_items()!=null && product_model_var.getShop_items().size()>0)?((product_model_var.getShop_items().get(0).getSale_price())/100.0F)+"":((product_model_var.getMrp())/100.0F)+"";
                                        break;
                                    }
                                }
                                if(price_per_kg.isEmpty()){
                                    holder.productName.setText(Html.fromHtml(product_model.getProduct_full_name_tamil()+" "+"<font color=#ab0d02>("+ add_cart_prod_qty +" "+prod_unit+" சேர்க்கப்பட்டுள்ளது)</font>"));
                                }else{
                                    holder.productName.setText(Html.fromHtml(product_model.getProduct_full_name_tamil()+ "<font color=#1f068f> (₹."+price_per_kg+" for 1 kg)</font>" +" "+"<font color=#ab0d02>("+ add_cart_prod_qty +" "+prod_unit+" சேர்க்கப்பட்டுள்ளது)</font>"));
                                }
                            }else{
                                holder.productName.setText(Html.fromHtml(product_model.getProduct_full_name_tamil()+" "+"<font color=#ab0d02>("+ add_cart_prod_qty +" "+prod_unit+" சேர்க்கப்பட்டுள்ளது)</font>"));
                            }
                            // onClick compares the button text with this exact label to send the
                            // next tap to removeAllVariants.
                            holder.add_to_cart.setText("மாற்று");
                            holder.add_to_cart.setTextColor(Color.parseColor("#ab0d02"));
                        }else{
                            // Same per-kg lookup as above, for a product not yet in the order, so
                            // there is no ordered-amount note.
                            if(product_model.getProduct_type().equals("nbl")){
                                String price_per_kg = "";
                                ArrayList<VariantModel> product_model_vars = product_model.getVariants();
                                for(VariantModel product_model_var:product_model_vars){
                                    if(product_model_var.getSize().equals("1") && product_model_var.getUnit().toLowerCase().equals("kg")){
                                        price_per_kg = (product_model_var.getShop_items()!=null && product_model_var.getShop_items().size()>0)?((product_model_var.getShop_items().get(0).getSale_price())/100.0F)+"":((product_model_var.getMrp())/100.0F)+"";
                                        break;
                                    }
                                }
                                if(price_per_kg.isEmpty()){
                                    holder.productName.setText(product_model.getProduct_full_name_tamil());
                                }else{
                                    holder.productName.setText(Html.fromHtml(product_model.getProduct_full_name_tamil()+ "<font color=#1f068f> (₹."+price_per_kg+" for 1 kg)</font>"));
                                }
                            }else{
                                holder.productName.setText(product_model.getProduct_full_name_tamil());
                            }
                        }
                        holder.add_to_cart.setVisibility(View.VISIBLE);
                    }else{
                        add_to_cart_layoutParams.height = 0;
                        plus_minus_qty_layoutParams.height = 0;
                        add_to_cart_layoutParams.topMargin=0;
                        add_to_cart_layoutParams.bottomMargin=0;
                        plus_minus_qty_layoutParams.topMargin=0;
                        holder.add_to_cart.setVisibility(View.INVISIBLE);
                        holder.plus_minus_qty.setVisibility(View.INVISIBLE);
                        // Outside feed mode the name still carries the per-kg price when a 1 kg
                        // variant exists.
                        if(product_model.getProduct_type().equals("nbl")){
                            String price_per_kg = "";
                            ArrayList<VariantModel> product_model_vars = product_model.getVariants();
                            for(VariantModel product_model_var:product_model_vars){
                                if(product_model_var.getSize().equals("1") && product_model_var.getUnit().toLowerCase().equals("kg")){
                                    price_per_kg = (product_model_var.getShop_items()!=null && product_model_var.getShop_items().size()>0)?((product_model_var.getShop_items().get(0).getSale_price())/100.0F)+"":((product_model_var.getMrp())/100.0F)+"";
                                    break;
                                }
                            }
                            if(price_per_kg.isEmpty()){
                                holder.productName.setText(product_model.getProduct_full_name_tamil());
                            }else{
                                holder.productName.setText(Html.fromHtml(product_model.getProduct_full_name_tamil()+ "<font color=#1f068f> (₹."+price_per_kg+" for 1 kg)</font>"));
                            }
                        }else{
                            holder.productName.setText(product_model.getProduct_full_name_tamil());
                        }
                    }
                    holder.productName.setTextColor(Color.parseColor("#7f00ff"));
                }
                // The params were changed in place; passing them back through setLayoutParams
                // makes the view lay out again with the new sizes.
                holder.add_to_cart.setLayoutParams(add_to_cart_layoutParams);
                holder.plus_minus_qty.setLayoutParams(plus_minus_qty_layoutParams);
                if(product_model.getProduct_type().equals("barcoded")){
                    // Barcoded products show their first variant's image, and others show the
                    // product's own image; Glide shows grey until it loads.
                    Glide.with(this.context).load(product_model.getVariants().get(0).getImage_url()).placeholder(new ColorDrawable(Color.GRAY)).into(holder.productImage);
                }else{
                    Glide.with(this.context).load(product_model.getImage_url()).placeholder(new ColorDrawable(Color.GRAY)).into(holder.productImage);
                }
            }catch(NullPointerException e){
                // A null anywhere above ends the bind early. The row then keeps the reset from the
                // top plus whatever was set before the failure.
                e.printStackTrace();
            }
        }else {
            try{
                ConstraintLayout.LayoutParams add_to_cart_layoutParams = (ConstraintLayout.LayoutParams) holder.add_to_cart.getLayoutParams();
                ConstraintLayout.LayoutParams plus_minus_qty_layoutParams = (ConstraintLayout.LayoutParams) holder.plus_minus_qty.getLayoutParams();
                if(this.add_to_cart_height==0){
                    this.add_to_cart_height = add_to_cart_layoutParams.height;
                }
                if(this.plus_minus_qty_height==0){
                    this.plus_minus_qty_height=plus_minus_qty_layoutParams.height;
                }
                // Variant mode: this row is the variant at this position in
                // product_to_show_variants, and its barcode is stored for the minus button.
                VariantModel variant_model = this.product_to_show_variants.getVariants().get(position);
                holder.setBarcode_id(variant_model.getBarcode_id());
                // Same label as a single-variant barcoded row: name, size and unit, then sale
                // price or MRP over 100.
                holder.productName.setText(Html.fromHtml(variant_model.getTotal_name_tamil()+"<font color=#cc0029> "+variant_model.getSize()+" "+variant_model.getUnit()+"</font>"+"<font color=#1f068f> Rs."+((variant_model.getShop_items()!=null && variant_model.getShop_items().size()>0)?variant_model.getShop_items().get(0).getSale_price():variant_model.getMrp())/100.0F+"</font>"));
                holder.productName.setTextColor(Color.parseColor("#108730"));
                Glide.with(this.context).load(variant_model.getImage_url()).placeholder(new ColorDrawable(Color.GRAY)).into(holder.productImage);
                if(this.from_product_feed){
                    add_to_cart_layoutParams.height = this.add_to_cart_height;
                    plus_minus_qty_layoutParams.height = this.plus_minus_qty_height;
                    holder.add_to_cart.setVisibility(View.VISIBLE);
                    // The add button shows first. The stepper replaces it only when the product is
                    // in the order, this variant is among its line item's variants, and
                    // product_to_show_variants_qtys holds the barcode.
                    if(this.items_in_order.containsKey(this.product_to_show_variants.getId())){
                        ArrayList<VariantModel> variants = this.items_in_order.get(this.product_to_show_variants.getId()).getProduct().getVariants();
                        for(VariantModel variant:variants){
                            String each_barcode_id = variant.getBarcode_id();
                            if(variant_model.getBarcode_id().equals(each_barcode_id)) {
                                if(this.product_to_show_variants_qtys.containsKey(each_barcode_id)){
                                    holder.plus_minus_qty.setVisibility(View.VISIBLE);
                                    holder.qty_text.setText("" + String.valueOf(this.product_to_show_variants_qtys.get(each_barcode_id)));
                                }else{
                                    holder.plus_minus_qty.setVisibility(View.INVISIBLE);
                                    holder.qty_text.setText("0");
                                }
                                break;
                            }
                        }
                        // Visibility was reset to INVISIBLE at the top of this bind, so VISIBLE
                        // here can only come from the loop above.
                        if(holder.plus_minus_qty.getVisibility()==View.VISIBLE){
                            holder.add_to_cart.setVisibility(View.INVISIBLE);
                        }
                    }
                }else{
                    add_to_cart_layoutParams.height = 0;
                    plus_minus_qty_layoutParams.height = 0;
                    add_to_cart_layoutParams.topMargin=0;
                    add_to_cart_layoutParams.bottomMargin=0;
                    plus_minus_qty_layoutParams.topMargin=0;
                    holder.add_to_cart.setVisibility(View.INVISIBLE);
                    holder.plus_minus_qty.setVisibility(View.INVISIBLE);
                }
                holder.add_to_cart.setLayoutParams(add_to_cart_layoutParams);
                holder.plus_minus_qty.setLayoutParams(plus_minus_qty_layoutParams);
            }catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null product_to_show_variants means list mode and the product list's size; otherwise
        // there is one row per variant.
        return this.product_to_show_variants==null?this.products.size():this.product_to_show_variants.getVariants().size();
    }

    /**
     * Callbacks the host implements; each holder keeps the adapter's instance and skips a call
     * when it is null.
     */
    public interface CommunicateFromCatProdItemInterface{
        public void openSizesScreenFragment(ProductModel product);
        public void addToCart(ProductModel product,int qty);
        public void removeAllVariants(ProductModel product);
        public void decreaseLineItemQty(String barcode_id);
    }
}
