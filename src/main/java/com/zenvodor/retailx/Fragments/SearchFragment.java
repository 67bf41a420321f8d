/*
 * Shows product search results for the current suggestion strings in a three-column grid. Scoring
 * is done locally with ProductSearch once the universal products are loaded, and by a server
 * request before that. The host calls changeSuggestionsAndSearch, which debounces through the
 * injected handler to the runnable; that picks apiSearch or search, and apiSearch fills the shared
 * result fields before calling search, which builds the adapter. The fields scores, sortedScores,
 * matchedProducts and matchedProductsCopy hold the latest results, and the back button and item
 * clicks reuse them. setHandler must be called before changeSuggestionsAndSearch, because that
 * method uses the handler without a null check.
 */
package com.zenvodor.retailx.Fragments;

import android.app.Service;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvodor.retailx.Adapters.SearchItemAdapter;
import com.zenvodor.retailx.Helpers.SortHelper;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Search.ProductSearch;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.Views.HandwritingCanvas;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Receives clicks from every SearchItemAdapter it creates, because it passes itself as the
 * listener each time.
 */
public class SearchFragment extends Fragment implements SearchItemAdapter.onSearchItemClickListener{




    private View rootView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView searchResults;
    private SearchItemAdapter searchItemAdapter;
    /**
     * The first entry is the query text; the rest of the list is only passed on to the callback
     * screens.
     */
    private ArrayList<String> suggestions;
    /**
     * scores maps barcode id to match score, and sortedScores is SortHelper's ordering of it,
     * which every adapter is built from.
     */
    private HashMap<String, Double> scores,sortedScores;
    // counts the server searches sent; only the answer to the latest one is shown
    private int api_searches_sent = 0;
    private GetVariantDetailsFromSearchFragmentInterface getVariantDetailsFromSearchFragmentInterface;
    /**
     * matchedProducts maps each result key to its source product; matchedProductsCopy maps the
     * same keys to the per-search copies the adapters display.
     */
    private HashMap<String,ProductModel> matchedProducts,matchedProductsCopy;

    private Button back,close;
    private HandwritingCanvas canvas;

    /**
     * Supplied by the host through setHandler; used only to debounce the runnable.
     */
    private Handler handler;

    /**
     * Local product list that is scored once the universal products are loaded.
     */
    private List<ProductModel> arrayListTotal;

    private TextView no_results_help;

    private Boolean from_voice;

    /**
     * Barcode id to shop item; attached to variants of server results when not null.
     */
    private HashMap<String, ShopItemModel> allShopItems;

    private ProgressBar search_loading_progress_bar;

    private InputMethodManager imm;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_fragment,container,false);
        searchResults = rootView.findViewById(R.id.search_results);
        back = rootView.findViewById(R.id.back);
        // Stays disabled until a grouped product is opened into its variants.
        back.setEnabled(false);
        close = rootView.findViewById(R.id.close);
        no_results_help = rootView.findViewById(R.id.no_results_help);
        no_results_help.setVisibility(View.INVISIBLE);

        search_loading_progress_bar = rootView.findViewById(R.id.search_loading_progress_bar);
        search_loading_progress_bar.setVisibility(View.INVISIBLE);

        layoutManager = new GridLayoutManager(getContext(),3);
        searchResults.setHasFixedSize(true);
        searchResults.setLayoutManager(layoutManager);
        // Reads the fragment arguments directly, so the fragment must be created with arguments
        // that include suggestions and from_voice.
        Bundle args = getArguments();
        suggestions = args.getStringArrayList("suggestions");
        from_voice = args.getBoolean("from_voice");
        // The canvas is looked up in the host activity by the id 1001 and may be null; close and
        // a single-variant selection check for that.
        canvas = getActivity().findViewById(1001);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imm =(InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);


        back.setOnClickListener(v->{
            no_results_help.setVisibility(View.INVISIBLE);
            // Rebuilds the grouped list from the last search's maps without scoring again.
            if(sortedScores.size()==0)
                no_results_help.setVisibility(View.VISIBLE);

            try{
                if(getContext()!=null) {
                    searchItemAdapter = new SearchItemAdapter(sortedScores,getContext(),matchedProductsCopy,this,"grouped");
                    searchResults.setAdapter(searchItemAdapter);
                    // Restores the position saved when the product was opened; the scroll is
                    // posted 10 ms later so it runs after setAdapter, and the index is then reset
                    // to 0 so a later list starts at the top.
                    if(GlobalData.getInstance().getSearch_idx()!=0)
                        new Handler().postDelayed(()->{searchResults.scrollToPosition(GlobalData.getInstance().getSearch_idx());GlobalData.getInstance().setSearch_idx(0);},10);
                    else
                        searchResults.scrollToPosition(GlobalData.getInstance().getSearch_idx());

                }
            }catch (Exception e){Log.d("search_adapter_err",e.toString());}


            back.setEnabled(false);
        });

        // Notifies the host, wipes any handwriting and forgets the saved scroll position.
        close.setOnClickListener(v->{
            try{
                if(getVariantDetailsFromSearchFragmentInterface!=null)
                    getVariantDetailsFromSearchFragmentInterface.closeSearchFragment();
                if(canvas!=null){
                    canvas.clearCanvas();
                    canvas.clearInkStack();
                }
                GlobalData.getInstance().setSearch_idx(0);

            }catch (Exception e){Log.d("close_exp",e.toString());}
        });



    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Fills scores, sortedScores and matchedProducts from the server's JSON, then calls search to
     * show them; the spinner stays visible until the response or error arrives.
     */
    public void apiSearch(String search_text, boolean from_voice){
        search_loading_progress_bar.setVisibility(View.VISIBLE);
        // '&' becomes ':' and the text is then percent-encoded (spaces as %20), so no character
        // of it can split or cut the query string.
        String query = "https://search-api.example/search?q="+Uri.encode(search_text.replaceAll("&",":")) + "&from_voice=" + from_voice;
        // Retailer accounts add mode=retailer to the query.
        if(GlobalData.getInstance().getUser().getUser_type().equals("retailer")){
            query += "&mode=retailer";
        }
        // Each request gets its own token from the counter.
        final int api_search = ++api_searches_sent;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, query, response -> {
            // Drops stale replies: if requests 1 and 2 are sent and reply 1 arrives last, 1 != 2
            // so it is ignored.
            if (api_search != api_searches_sent) return;
            try {
                JSONObject jsonObject = new JSONObject(response);
                Gson gson = new Gson();
                Type type_products  = new TypeToken<HashMap<String, ProductModel>>(){}.getType();
                // products_full maps product keys to full products; matched_products values are
                // looked up in this map below.
                HashMap<String, ProductModel> products = gson.fromJson(jsonObject.getString("products_full"),type_products);
                List<VariantModel> variants;
                ArrayList<ShopItemModel> shop_items;
                for (Map.Entry<String, ProductModel> entry : products.entrySet()) {
                    variants = entry.getValue().getVariants();
                    // Each variant whose barcode id is in allShopItems gets a new one-element shop
                    // item list; other variants keep what the JSON gave them.
                    for (VariantModel variantModel : variants) {
                        shop_items = new ArrayList<>();
                        if (allShopItems != null && allShopItems.containsKey(variantModel.getBarcode_id())) {
                            shop_items.add(allShopItems.get(variantModel.getBarcode_id()));
                            variantModel.setShop_items(shop_items);
                        }
                    }
                }
                Type type_scores  = new TypeToken<HashMap<String, Double>>(){}.getType();
                scores = gson.fromJson(jsonObject.getString("barcode_id_scores"),type_scores);
                sortedScores = SortHelper.sortByValues(scores);
                Type type_matched_products  = new TypeToken<HashMap<String, String>>(){}.getType();
                // Maps each result key to a key of products_full, which is resolved to the parsed
                // product.
                HashMap<String, String> matched_products = gson.fromJson(jsonObject.getString("matched_products"),type_matched_products);
                matchedProducts = new HashMap<>();
                for(Map.Entry<String,String> entry: matched_products.entrySet()){
                    matchedProducts.put(entry.getKey(),products.get(entry.getValue()));
                }

                // Universal products are not loaded on this path, so search skips local scoring
                // and shows these fields.
                search();
            } catch (Exception ex) {
                Log.d("search_api", ex.toString());
            }
            // Runs even when parsing throws, so the spinner is always hidden after a reply.
            search_loading_progress_bar.setVisibility(View.INVISIBLE);

        }, error -> {

            Log.d("search_api", error.toString());
            search_loading_progress_bar.setVisibility(View.INVISIBLE);
        });

        // Add the request to the RequestQueue.
        GlobalData.getInstance().getRequestQueue().add(stringRequest);
    }

    // Searches on the server until the universal products are loaded locally
    final private Runnable runnable = ()->{
            // Null suggestions take the else branch, so search redisplays the previous results.
            try{
                if(suggestions!=null&&!GlobalData.getInstance().isUniversal_products_loaded()) {
                    if(suggestions!=null&&suggestions.size()>0)
                        apiSearch(suggestions.get(0), from_voice);
                }
                else{
                    search();
                }
            }catch (Exception e){
                Log.d("search_exp",e.toString());
            }
    };

    /**
     * When set, the results area is shrunk to leave room for the keyboard.
     */
    private boolean keyboard_search = false;

    private void search(){

        try {
            no_results_help.setVisibility(View.INVISIBLE);

            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout constraintLayout = rootView.findViewById(R.id.search_main_layout);
            constraintSet.clone(constraintLayout);
            // Keyboard layout uses 0.5 and 0.07 of the parent height for results and footer;
            // otherwise 0.9 and 0.1.
            if(keyboard_search){
                constraintSet.constrainPercentHeight(R.id.search_results,0.5f);
                constraintSet.constrainPercentHeight(R.id.search_footer,0.07f);
            }
            else{
                constraintSet.constrainPercentHeight(R.id.search_results,0.9f);
                constraintSet.constrainPercentHeight(R.id.search_footer,0.1f);
            }
            constraintSet.applyTo(constraintLayout);

            if(suggestions!=null&&suggestions.size()>0){

                // Local scoring writes into fresh maps, so adapters already created keep the old
                // ones.
                if(GlobalData.getInstance().isUniversal_products_loaded()) {
                    scores = new HashMap<>();
                    matchedProducts = new HashMap<>();
                    ProductSearch.ScoreProductsWithThreads(arrayListTotal, suggestions.get(0), scores, matchedProducts, from_voice);
                    sortedScores = SortHelper.sortByValues(scores);


                }
                Gson gson = new Gson();
                matchedProductsCopy = new HashMap<>();
                HashMap<String,ProductModel> auxiliary_products = new HashMap<>();
                ProductModel product;
                // "nbl" products are kept as they are; others are deep-copied once per product id
                for(Map.Entry<String,ProductModel> elem:matchedProducts.entrySet()){
                    product = elem.getValue();

                    if(product.getProduct_type().equals("nbl")){
                        auxiliary_products.put(product.getId(),product);
                    }else if(auxiliary_products.get(product.getId())!=null){
                        product = auxiliary_products.get(product.getId());
                    }
                    else{
                        product = gson.fromJson(gson.toJson(product),ProductModel.class);
                        auxiliary_products.put(product.getId(), product);
                    }

                    matchedProductsCopy.put(elem.getKey(),product);
                }
                // An empty result shows the help text instead of an empty grid.
                if(sortedScores.size()==0)
                    no_results_help.setVisibility(View.VISIBLE);
               try{
                   if(getContext()!=null) {
                       searchItemAdapter = new SearchItemAdapter(sortedScores,getContext(),matchedProductsCopy,this, "grouped");
                       searchResults.setAdapter(searchItemAdapter);
                       if(GlobalData.getInstance().getSearch_idx()!=0) {
                           new Handler().postDelayed(() -> {
                               searchResults.scrollToPosition(GlobalData.getInstance().getSearch_idx());
                               GlobalData.getInstance().setSearch_idx(0);
                           },10);
                       }
                       else
                           searchResults.scrollToPosition(GlobalData.getInstance().getSearch_idx());
                   }
               }catch (Exception e){Log.d("search_adapter_err",e.toString());}
            }
            else {
                if(sortedScores.size()==0)
                    no_results_help.setVisibility(View.VISIBLE);
                try{
                    if(getContext()!=null) {
                        searchItemAdapter = new SearchItemAdapter(sortedScores, getContext(), matchedProductsCopy, this, "grouped");
                        searchResults.setAdapter(searchItemAdapter);
                    }
                }catch (Exception e){Log.d("search_adapter_err",e.toString());}

                if(GlobalData.getInstance().getSearch_idx()!=0) {
                    new Handler().postDelayed(() -> {
                        searchResults.scrollToPosition(GlobalData.getInstance().getSearch_idx());
                        GlobalData.getInstance().setSearch_idx(0);
                    },10);
                }
                else
                    searchResults.scrollToPosition(GlobalData.getInstance().getSearch_idx());
            }
        }catch (Exception e){Log.d("search_exception",e.toString());}
    }


    public void setBarcodeIdInterface(GetVariantDetailsFromSearchFragmentInterface getVariantDetailsFromSearchFragmentInterface) {
        this.getVariantDetailsFromSearchFragmentInterface = getVariantDetailsFromSearchFragmentInterface;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * True when the server path is in use, since it needs no local list, or when a non-empty local
     * list has been set.
     */
    public boolean hasLoaded(){

        return (!GlobalData.getInstance().isUniversal_products_loaded()) || (arrayListTotal!=null&&arrayListTotal.size()>0);

    }

    public void setProducts(List<ProductModel> arrayListTotal) {
        this.arrayListTotal = arrayListTotal;
    }

    @Override
    public void onSearchItemClickListener(int position, ProductModel product, String mode) {
        no_results_help.setVisibility(View.INVISIBLE);
        if(mode.equals("grouped") && product.getVariants().size()>1 && !product.getProduct_type().equals("nbl") && !product.getProduct_type().equals("nbnl") && !product.getProduct_type().equals("nbnl forrs") && !product.getProduct_type().equals("nbnl atrs")){
            back.setEnabled(true);
            // Saved so the back button can scroll to this product again.
            GlobalData.getInstance().setSearch_idx(position);
            HashMap<String,Double> variant_scores=new HashMap<>();
            // Keeps only this product's barcode ids that scored in the last search, with their
            // scores, for the flattened list.
            for(String barcode_id: product.getBarcode_ids()){
                if(sortedScores.containsKey(barcode_id))
                    variant_scores.put(barcode_id,sortedScores.get(barcode_id));
            }
            if(variant_scores.size()==0)
                no_results_help.setVisibility(View.VISIBLE);
            try{
                if(getContext()!=null) {
                    searchItemAdapter = new SearchItemAdapter(variant_scores,getContext(),matchedProductsCopy,this,"flattened");
                    searchResults.setAdapter(searchItemAdapter);
                }
            }catch (Exception e){Log.d("search_adapter_err",e.toString());}
        }
        else if(product.getProduct_type().equals("nbl")) {
            GlobalData.getInstance().setSearch_idx(position);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(),0);
            // Unlike the last branch, this callback is used without a null check, so the interface
            // must be set first.
            getVariantDetailsFromSearchFragmentInterface.openSizesScreenFragment(product, suggestions);
        }
        else if(product.getProduct_type().equals("nbnl")) {
            GlobalData.getInstance().setSearch_idx(position);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(),0);
            getVariantDetailsFromSearchFragmentInterface.openPiecesScreen(product, suggestions);
        }
        else if(product.getProduct_type().equals("nbnl forrs")||product.getProduct_type().equals("nbnl atrs")) {
            GlobalData.getInstance().setSearch_idx(position);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(),0);
            getVariantDetailsFromSearchFragmentInterface.openrupeesScreen(product, suggestions);
        }else{
            // A final selection leaves no variant list to go back from.
            back.setEnabled(false);
            if(getVariantDetailsFromSearchFragmentInterface!=null)
                getVariantDetailsFromSearchFragmentInterface.getVariantDetailsFromSearchFragment(product);
            if(canvas!=null){
                canvas.clearCanvas();
                canvas.clearInkStack();
            }
        }
    }

    /**
     * Implemented by the host to receive selections, open the size, pieces and rupee screens, and
     * close the search.
     */
    public interface GetVariantDetailsFromSearchFragmentInterface{
        void getVariantDetailsFromSearchFragment(ProductModel product);

        void openSizesScreenFragment(ProductModel product, List<String> suggestions);

        void openPiecesScreen(ProductModel product, List<String> suggestions);

        void closeSearchFragment();

        void openrupeesScreen(ProductModel product, List<String> suggestions);
    }

    public void setAllShopItems(HashMap<String, ShopItemModel> allShopItems) {
        this.allShopItems = allShopItems;
    }

    /**
     * Each call cancels any pending run, so of calls made within 50 ms only the last one searches.
     * A null argument keeps the old suggestions and runs at once.
     */
    public void changeSuggestionsAndSearch(ArrayList<String> suggestions) {
        if(suggestions!=null)this.suggestions = suggestions;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,suggestions==null?0:50);
    }

    /**
     * Takes effect on the next search, which resizes the results and footer.
     */
    public void setKeyboard_search(boolean keyboard_search) {
        this.keyboard_search = keyboard_search;
    }

    public boolean getKeyboard_search(){
        return keyboard_search;
    }
}
