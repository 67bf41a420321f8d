/*
 * Shows product categories as rows that each carry a numbered Tamil category name and an image,
 * and reports taps back to the host through CommFromProductFeedAdapter. The adapter holds the
 * category list and a per-name product count map, and onBindViewHolder reads both for every row.
 * The inner holder reads the adapter's current list when a row is tapped, logs an analytics event,
 * and then passes the tapped category's Tamil name to the callback.
 */
package com.zenvodor.retailx.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.google.firebase.auth.FirebaseAuth;
import com.zenvodor.retailx.Models.CategoryModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;

import java.util.HashMap;
import java.util.List;

public class ProductFeedCategoryItemAdapter extends RecyclerView.Adapter<ProductFeedCategoryItemAdapter.ProductFeedCategoryItemHolder>  {

    private List<CategoryModel> categories;
    /**
     * Keyed by Tamil category name; it starts empty so every row shows the plain label until
     * counts are supplied.
     */
    private HashMap<String ,Integer> prod_cat_count = new HashMap<>();
    private Context context;
    private CommFromProductFeedAdapter commFromProductFeedAdapter;

    public interface CommFromProductFeedAdapter
    {
        /**
         * Receives the Tamil category name rather than the row position, so the host never has to
         * index into the list itself.
         */
        public void onCategoryClick(String category_name_tamil);
    }

    public ProductFeedCategoryItemAdapter(Context context, List<CategoryModel> categories , CommFromProductFeedAdapter commFromProductFeedAdapter) {
        this.context = context;
        this.categories = categories;
        this.commFromProductFeedAdapter = commFromProductFeedAdapter;
    }

    /**
     * Only swaps the reference and does not notify the adapter, so rows change only when they are
     * next bound.
     */
    public void setCategories(List<CategoryModel> categories) {
        this.categories = categories;
    }

    /**
     * Like setCategories, this triggers no rebind by itself.
     */
    public void setProd_cat_count(HashMap<String, Integer> prod_cat_count) {
        this.prod_cat_count = prod_cat_count;
    }

    @NonNull
    @Override
    public ProductFeedCategoryItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(context).inflate(R.layout.product_feed_category_item,parent,false);
        return new ProductFeedCategoryItemHolder(view , commFromProductFeedAdapter);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductFeedCategoryItemHolder holder, int position) {
        // A null list yields zero items in getItemCount, so this guard matters only if binding is
        // forced anyway.
        if(categories != null){
            String cat_name = categories.get(position).getCategory_name_tamil();
            // With a count present, position 2, name X and count 5 give "3. X" in purple followed
            // by "(5" and the Tamil suffix in red, both coloured by HTML font tags.
            if(prod_cat_count.containsKey(cat_name)){
                try{
                    holder.categoryText.setText(Html.fromHtml("<font color=#7f00ff> " + (position+1) +". " + categories.get(position).getCategory_name_tamil() + "</font><font color=#ab0d02> (" + String.valueOf(prod_cat_count.get(cat_name)) + " பொருட்கள் சேர்க்கப்பட்டுள்ளது)</font>"));

                }catch (Exception e){
                    Log.d("cat_name" ,e.toString());
                }
            }else{
                try{
                    holder.categoryText.setText((position+1) + ". " + categories.get(position).getCategory_name_tamil());

                }catch (Exception e){
                    Log.d("cat_name" ,e.toString());
                }
                // The whole-view colour is set only in this branch because the HTML branch colours
                // its text through font tags instead.
                holder.categoryText.setTextColor(Color.parseColor("#7f00ff"));
            }

            // A white placeholder covers the image while Glide loads it or if the URL is empty.
            Glide.with(context).load(categories.get(position).getImage_url()).placeholder(new ColorDrawable(Color.WHITE)).into(holder.categoryImage);

        }
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    /**
     * Non-static, so a click reads the adapter's categories list as it is at tap time, including
     * any list set later through setCategories.
     */
    public class ProductFeedCategoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView categoryImage;
        TextView categoryText;
        CommFromProductFeedAdapter commFromProductFeedAdapter;

        public ProductFeedCategoryItemHolder(@NonNull View itemView , CommFromProductFeedAdapter commFromProductFeedAdapter) {
            super(itemView);

            this.categoryImage = itemView.findViewById(R.id.category_image);
            this.categoryText = itemView.findViewById(R.id.category_text);
            this.commFromProductFeedAdapter = commFromProductFeedAdapter;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Analytics sits in its own try block so a failure there, such as a null current user
            // when no one is signed in, still lets the callback below run.
            try{
                Bundle params = new Bundle();
                params.putString("user_phone" , FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                params.putString("category_name" , categories.get(getAdapterPosition()).getCategory_name_tamil());
                FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("product_feed_category_clicked" ,params);
            }catch(Exception e){
                Log.d("analytics" ,e.toString());
            }
            // A null callback means taps are only logged.
            if(commFromProductFeedAdapter!=null){
                commFromProductFeedAdapter.onCategoryClick(categories.get(getAdapterPosition()).getCategory_name_tamil());
            }
        }
    }
}
