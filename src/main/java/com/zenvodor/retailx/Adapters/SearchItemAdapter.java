/*
 * Builds a search result list from a map whose keys are matched barcodes and a barcode-to-product
 * lookup. The constructor keeps one product per product id, cuts each product's variants down to
 * the matched barcodes, and keeps at most 24 products. In "grouped" mode each row is a product,
 * showing a group label for multi-variant or nbl/nbnl products and a single variant label
 * otherwise. In "flattened" mode each row is one variant of the first product. A tap hands the
 * listener the row position, the mode and a product: the whole product for a multi-variant group,
 * otherwise a product narrowed to the tapped variant.
 */
package com.zenvodor.retailx.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchItemAdapter extends RecyclerView.Adapter<SearchItemAdapter.SearchItemViewHolder> {

    private List<ProductModel> grouped_products ;

    /**
     * Read on every bind, count and click; "grouped" and "flattened" are the values the branches
     * test for.
     */
    private String mode;

    private Context context;

    public interface onSearchItemClickListener{
        public void onSearchItemClickListener(int position, ProductModel product, String mode);
    }

    private SearchItemAdapter.onSearchItemClickListener onSearchItemClickListener;

    /**
     * Only the keys of results are read, as barcodes, and its Double values are ignored, so row
     * order follows HashMap iteration rather than score.
     */
    public SearchItemAdapter(HashMap<String ,Double> results , Context context , HashMap<String ,ProductModel> products_by_barcode  , SearchItemAdapter.onSearchItemClickListener onSearchItemClickListener , String mode){
        this.context = context;
        this.onSearchItemClickListener = onSearchItemClickListener;

        List<ProductModel> grouped_products_raw = new ArrayList<>();
        Map<String , ProductModel> grouped_products_map_temp = new HashMap<>();

        for (Map.Entry<String, Double> entry : results.entrySet()) {

                ProductModel product_model = products_by_barcode.get(entry.getKey());
                // Deduplicates by product id: barcodes A1 and A2 that both map to product P add P
                // only once. A barcode missing from products_by_barcode would give a null here and
                // throw.
                if(!grouped_products_map_temp.containsKey(product_model.getId())) {
                    grouped_products_raw.add(product_model);
                    grouped_products_map_temp.put(product_model.getId(), product_model);
                }
        }


        // Narrows each product to its matched variants, so variants A1, A2 and A3 with only A1 and
        // A3 in results become [A1, A3]. The ProductModel objects are those held in
        // products_by_barcode, so the caller's map sees the same change.
        for(int i=0;i<grouped_products_raw.size();i++){
            ArrayList<VariantModel> grouped_products_variants_raw = grouped_products_raw.get(i).getVariants();
            ArrayList<VariantModel> grouped_products_variants_temp = new ArrayList<>();

                for(int j=0;j<grouped_products_variants_raw.size();j++){
                    if(results.containsKey(grouped_products_variants_raw.get(j).getBarcode_id())){
                        grouped_products_variants_temp.add(grouped_products_variants_raw.get(j));
                    }
                }
            grouped_products_raw.get(i).setVariants(grouped_products_variants_temp);
        }

        // subList is a view over the raw list. With 30 products, the first 24 in iteration order
        // are kept.
        this.grouped_products = grouped_products_raw.subList(0 , Math.min(grouped_products_raw.size(),24));

        this.mode = mode;
    }

    @NonNull
    @Override
    public SearchItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(context).inflate(R.layout.search_item_layout,parent,false);
        return new SearchItemViewHolder(view , onSearchItemClickListener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SearchItemViewHolder holder, int position) {
            // Group rows are used only in grouped mode, and only for products with several matched
            // variants or an nbl type, or a type containing nbnl. Single-variant products of other
            // types fall to the variant row below.
            if (mode.equals("grouped") && (grouped_products.get(position).getVariants().size() > 1 || grouped_products.get(position).getProduct_type().equals("nbl")||grouped_products.get(position).getProduct_type().contains("nbnl"))) {
                //grouped
                ProductModel product = grouped_products.get(position);
                // This variant is used only for the image when the product is neither nbl nor
                // nbnl.
                VariantModel variant = product.getVariants().get(0);
                if (grouped_products.get(position).getProduct_type().equals("nbl")) {
                    String perKgPrice = "";
                    // Looks for a variant sized exactly "1" with unit kg. It takes the first shop
                    // item's sale price, or else the MRP, divided by 100, so 4550 shows as 45.5.
                    for (final VariantModel variantGet : grouped_products.get(position).getVariants()) {
                        if (variantGet.getSize().equals("1") && variantGet.getUnit().toLowerCase().equals("kg")) {
                            if (variantGet.getShop_items() != null && variantGet.getShop_items().size() > 0) {
                                perKgPrice = String.valueOf(variantGet.getShop_items().get(0).getSale_price() / 100.0F);

                            } else {
                                perKgPrice = String.valueOf(variantGet.getMrp() / 100.0F);

                            }
                            break;
                        }
                    }
                    // With no 1 kg variant, the plain full name is shown without a price.
                    if (perKgPrice.isEmpty()) {
                        holder.productName.setText(product.getProduct_full_name_tamil());

                    } else {
                        holder.productName.setText(Html.fromHtml(product.getProduct_full_name_tamil() + "<font color=#1f068f> (₹."+perKgPrice+" for 1 kg)</font>"));

                    }
                } else {
                    holder.productName.setText(product.getProduct_full_name_tamil());
                }

                // Purple marks group rows, while variant rows use green at the end of the else
                // branch.
                holder.productName.setTextColor(Color.parseColor("#7f00ff"));
                String image_url = "";
                // nbl and nbnl products use the product-level image, and other products use their
                // first variant's image.
                if (!(product.getProduct_type().equals("nbl") || product.getProduct_type().contains("nbnl"))) {
                    image_url = variant.getImage_url();

                } else {
                    image_url = product.getImage_url();
                }

                Glide.with(context).load(image_url).placeholder(new ColorDrawable(Color.GRAY)).into(holder.productImage);

            }
            else {

                // In flattened mode the row picks a variant of product 0. Otherwise the row picks
                // a product and shows its first variant, which is its only variant after the
                // filtering above.
                int var_index = 0;
                int pro_index = 0;
                if (mode.equals("flattened")) {
                    var_index = position;
                } else {
                    pro_index = position;
                }
                VariantModel variantModel = grouped_products.get(pro_index).getVariants().get(var_index);
                    // Size 500, unit g and a sale price of 2500 render as the name, "500 g" in red
                    // and "Rs.25.0" in blue. Float concatenation keeps the ".0".
                    holder.productName.setText(Html.fromHtml(variantModel.getTotal_name_tamil() + "<font color=#cc0029> " + variantModel.getSize() + " " + variantModel.getUnit() + "</font><font color=#1f068f> Rs." + (variantModel.getShop_items() != null && variantModel.getShop_items().size() > 0 ? variantModel.getShop_items().get(0).getSale_price() / 100.0F : variantModel.getMrp() / 100.0F) + "</font>"));
                holder.productName.setTextColor(Color.parseColor("#108730"));

                Glide.with(context).load(variantModel.getImage_url()).placeholder(new ColorDrawable(Color.GRAY)).into(holder.productImage);

            }
            }


    @Override
    public int getItemCount() {
        // Flattened mode counts the first product's variants, so rows map onto variant indexes
        // used in binding and clicks.
        return mode.equals("grouped")? grouped_products.size() : (grouped_products.get(0)).getVariants().size();
    }

    public class SearchItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        onSearchItemClickListener onSearchItemClickListener;
        ImageView productImage;
        TextView productName;

        public SearchItemViewHolder(@NonNull View itemView , onSearchItemClickListener onSearchItemClickListener) {
            super(itemView);

            this.onSearchItemClickListener = onSearchItemClickListener;

            this.productImage = itemView.findViewById(R.id.search_item_image);
            this.productName = itemView.findViewById(R.id.search_item_text);

            itemView.setOnClickListener(this);

        }

        /**
         * Reads the adapter's mode and list at tap time through getAdapterPosition, so the index
         * matches the row as currently laid out.
         */
        @Override
        public void onClick(View view) {
            ProductModel product = null;
            if(mode.equals("grouped")){
                // A multi-variant group row is passed on whole, with all its matched variants.
                if ((grouped_products.get(getAdapterPosition())).getVariants().size() > 1) {
                    product = grouped_products.get(getAdapterPosition());
                } else {
                    int var_index = 0;
                    int pro_index = 0;
                    // Inside the grouped branch this test is false, so the row indexes a product
                    // and variant 0 is taken. The list's own object is narrowed here without a
                    // copy.
                    if (mode.equals("flattened")) {
                        var_index = getAdapterPosition();
                    } else {
                        pro_index = getAdapterPosition();
                    }
                    try {
                        product = grouped_products.get(pro_index);
                        ArrayList<VariantModel> one_variants = new ArrayList<>();
                        one_variants.add(product.getVariants().get(var_index));
                        product.setVariants(one_variants);
                    }catch (Exception e){
                        Log.d("search_exp" , e.toString());
                    }
                }
            }else{

                // Flattened rows index variants of product 0, matching how onBindViewHolder chose
                // them.
                int var_index = 0;
                int pro_index = 0;
                if (mode.equals("flattened")) {
                    var_index = getAdapterPosition();
                } else {
                    pro_index = getAdapterPosition();
                }
                try {
                    // A copy is trimmed to the tapped variant, so the listed product keeps all its
                    // variants for later binds and taps.
                    Gson gson = new Gson();
                    product = gson.fromJson(gson.toJson(grouped_products.get(pro_index)), ProductModel.class);
                    ArrayList<VariantModel> one_variants = new ArrayList<>();
                    one_variants.add(product.getVariants().get(var_index));
                    product.setVariants(one_variants);
                }catch (Exception e){
                    Log.d("search_exp" , e.toString());
                }
            }
            // A failed copy in the flattened branch leaves product null, so the tap is dropped
            // instead of reaching the listener.
            if(product!=null) {
                // The mode is passed along so the receiver can tell whether the product is a whole
                // group or a single variant.
                onSearchItemClickListener.onSearchItemClickListener(getAdapterPosition(), product ,mode);
            }
        }
    }
}
