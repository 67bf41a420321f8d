/*
 * Lets a user pick or type a price for one product and sends the cart a copy of that product
 * holding just one variant. The host must call setProduct, and setSuggestions for returning to
 * search, and pass "from_categories" and "category_name" arguments before the view is created.
 * onViewCreated sorts the product's variants by MRP, held in paise, and shows one button per
 * variant, up to twenty. Tapping one, or typing a price equal to an existing MRP, sends that
 * variant; a new price builds a variant and shop item from the first variant, saves both through
 * AllProductsViewModel and sends that.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class RupeesScreenFragment extends Fragment {

    private View rootView;

    private ProductModel product;
    private Button back;
    private Button close;
    private Button add;
    private EditText price;
    private TextView help_text;
    private TextView help_text1;

    private AllProductsViewModel allProductsViewModel;

    /**
     * Twenty button ids in row-then-column order; button i shows the i-th cheapest variant, so
     * this order is the on-screen price order.
     */
    private int[] price_button_ids =  new int[]{R.id.button_1_1,R.id.button_1_2,R.id.button_1_3,R.id.button_1_4,R.id.button_1_5,R.id.button_2_1,R.id.button_2_2,R.id.button_2_3,R.id.button_2_4,R.id.button_2_5,R.id.button_3_1,R.id.button_3_2,R.id.button_3_3,R.id.button_3_4,R.id.button_3_5,R.id.button_4_1,R.id.button_4_2,R.id.button_4_3,R.id.button_4_4,R.id.button_4_5};

    private ArrayList<Button> price_buttons = new ArrayList<>();

    /**
     * Used only by the back button when the screen was not opened from categories.
     */
    private List<String> suggestions;
    private boolean from_categories;
    private String category_name = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.rupess_screen,container,false);

        // the buttons of an earlier view are dropped first
        price_buttons.clear();
        for(int id : price_button_ids){
            price_buttons.add(rootView.findViewById(id));
        }

        help_text = rootView.findViewById(R.id.help_text);
        help_text1 = rootView.findViewById(R.id.help_text1);
        back = rootView.findViewById(R.id.back);
        close = rootView.findViewById(R.id.close);
        add = rootView.findViewById(R.id.add);
        price = rootView.findViewById(R.id.price);

        // getArguments() must not be null; a missing "from_categories" reads as false and a
        // missing "category_name" as null.
        from_categories = getArguments().getBoolean("from_categories");
        category_name = getArguments().getString("category_name");

        return rootView;

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add stays disabled until priceTextWatcher sees a number in the price field.
        add.setEnabled(false);
        price.addTextChangedListener(priceTextWatcher);

        // Scoped to the activity, so this ViewModel instance is shared with the activity's other
        // fragments.
        allProductsViewModel = new ViewModelProvider(getActivity()).get(AllProductsViewModel.class);

        // For this product type the typed-price controls are hidden and only the price buttons
        // remain.
        if(product.getProduct_type().equals("nbnl atrs")){
            add.setVisibility(View.INVISIBLE);
            price.setVisibility(View.INVISIBLE);
            help_text1.setVisibility(View.INVISIBLE);
        }
        else{
            add.setVisibility(View.VISIBLE);
            price.setVisibility(View.VISIBLE);
            help_text1.setVisibility(View.VISIBLE);
        }

        final List<VariantModel> variants = product.getVariants();
        // Sorts the product's own variant list in place, ascending by MRP; for example MRPs 5000,
        // 1000, 2500 become 1000, 2500, 5000.
        Collections.sort(variants,(o1,o2)->o1.getMrp()-o2.getMrp());

        final Gson gson = new Gson();

        // Variants past the twentieth get no button; buttons past the variant count are hidden.
        for(int i=0;i<price_buttons.size();i++){

            if(i< variants.size()) {
                price_buttons.get(i).setVisibility(View.VISIBLE);
                // Divides paise by 100 for display, so an MRP of 3550 shows as "₹. 35.5".
                price_buttons.get(i).setText("₹. "+ variants.get(i).getMrp() / 100.0f);

                // Copied to a final local because the click lambda can only capture effectively
                // final values.
                final int variant_idx = i;
                price_buttons.get(i).setOnClickListener(v->{
                    // The JSON round trip makes deep copies, so replacing the copy's variant list
                    // leaves the screen's product unchanged; quantity is always 1.
                    final ProductModel product_copy = gson.fromJson(gson.toJson(product),ProductModel.class);
                    final VariantModel variant_copy = gson.fromJson(gson.toJson(variants.get(variant_idx)),VariantModel.class);
                    final ArrayList<VariantModel> new_variants = new ArrayList<>();
                    new_variants.add(variant_copy);
                    product_copy.setVariants(new_variants);
                    if(communicateFromSizesScreenInterface!=null) {
                        communicateFromSizesScreenInterface.addToCart(product_copy,1);
                    }
                });
            }
            else{
                price_buttons.get(i).setVisibility(View.INVISIBLE);
            }

        }

        // Help text follows the same product-type test that hides or shows the typed-price
        // controls.
        if(product.getProduct_type().equals("nbnl atrs")){
            help_text.setText("தெவைக்கேற்ப பொருளின் விலையை சிலக்ட் செய்யுங்கள்");
        }
        else {
            help_text.setText("செலக்ட் செய்த விலைக்கு ஏற்ப பொருளின் அளவு ஆட் செய்யப்படும்");
        }

        // Goes back to where the screen was opened from: the category's product list, or search
        // with the stored suggestions.
        back.setOnClickListener(v->{
            if(communicateFromSizesScreenInterface!=null){
                if(from_categories){
                    communicateFromSizesScreenInterface.goBackToCatProdsFragment(category_name);
                }
                else
                    communicateFromSizesScreenInterface.goBackToSearchFragment(suggestions);
            }
        });

        // Closing returns to the cart and resets GlobalData's search index to 0.
        close.setOnClickListener(v->{
            if(communicateFromSizesScreenInterface!=null){
                communicateFromSizesScreenInterface.goBackToCartFragment(category_name);
            }
            GlobalData.getInstance().setSearch_idx(0);
        });

        add.setOnClickListener(v->{

            // Converts rupees to paise rounded to the nearest paisa, so float error cannot land
            // one paisa low; for example 35.1 gives 3510, not 3509. Add is enabled only for a
            // number (see priceTextWatcher).
            final int typed_price = Math.round(Float.parseFloat(price.getText().toString())*100.0f);

            // The first variant whose MRP equals the typed paise wins, and return skips creating a
            // new variant.
            for(VariantModel existing_variant:variants) {
                if (existing_variant.getMrp() == typed_price) {
                    final ProductModel product_copy = gson.fromJson(gson.toJson(product),ProductModel.class);
                    final VariantModel variant_copy = gson.fromJson(gson.toJson(existing_variant),VariantModel.class);
                    final ArrayList<VariantModel> new_variants = new ArrayList<>();
                    new_variants.add(variant_copy);
                    product_copy.setVariants(new_variants);
                    if(communicateFromSizesScreenInterface!=null){
                        communicateFromSizesScreenInterface.addToCart(product_copy,1);
                    }
                    return;
                }
            }

            // No variant at this price: create one with its own shop item and save it to the product
            final VariantModel variant = gson.fromJson(gson.toJson(product.getVariants().get(0)),VariantModel.class);
            variant.setMrp(typed_price);
            variant.setBarcode_id(MiscHelper.uniqueId());

            // The new shop item takes the typed price as sale price and both wholesale prices, and
            // is saved before the product that refers to it.
            final ShopItemModel shopItem = new ShopItemModel();
            shopItem.setId(MiscHelper.uniqueId());
            shopItem.setSale_price(typed_price);
            shopItem.setWholesale_price1(typed_price);
            shopItem.setWholesale_price2(typed_price);
            final ArrayList<ShopItemModel> shop_items = new ArrayList<>();
            shop_items.add(shopItem);
            variant.setShop_items(shop_items);
            allProductsViewModel.createOrUpdateShopItem(shopItem);

            // Two copies: product_copy1 is saved with all variants plus the new one, while
            // product_copy goes to the cart holding only the new variant.
            final ProductModel product_copy = gson.fromJson(gson.toJson(product),ProductModel.class);
            final ProductModel product_copy1 = gson.fromJson(gson.toJson(product),ProductModel.class);
            product_copy1.getVariants().add(variant);

            // Creates the barcode list when the product has none, then appends the new variant's
            // barcode.
            if(product_copy1.getBarcode_ids()==null) product_copy1.setBarcode_ids(new ArrayList<>());
            product_copy1.getBarcode_ids().add(variant.getBarcode_id());
            allProductsViewModel.createOrUpdateProduct(product_copy1);
            // The screen's product takes the saved variant too, so the same price typed again
            // finds it, and the next new price is saved along with it.
            variants.add(variant);
            product.setBarcode_ids(product_copy1.getBarcode_ids());

            final ArrayList<VariantModel> new_variants = new ArrayList<>();
            new_variants.add(variant);
            product_copy.setVariants(new_variants);

            if(communicateFromSizesScreenInterface!=null){
                communicateFromSizesScreenInterface.addToCart(product_copy,1);
            }

        });



    }

    /**
     * Only calls the superclass; all setup happens in onCreateView and onViewCreated.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setProduct(ProductModel product){
        this.product = product;
    }

    public void setSuggestions(List<String> suggestions) {this.suggestions = suggestions;}

    /**
     * Callbacks defined by SizesScreenFragment; each use here checks for null, so taps do nothing
     * until the host sets it.
     */
    private SizesScreenFragment.CommunicateFromSizesScreenInterface communicateFromSizesScreenInterface;

    public void setCommunicateFromSizesScreenInterface(SizesScreenFragment.CommunicateFromSizesScreenInterface communicateFromSizesScreenInterface) {
        this.communicateFromSizesScreenInterface = communicateFromSizesScreenInterface;
    }

    /**
     * Watches the price field to enable or disable Add as the text changes.
     */
    private TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // An empty field or a lone "." (the field takes digits and one point) disables Add;
            // any number enables it.
            if (s.toString().equals("") || s.toString().equals(".")) {
                add.setEnabled(false);
            } else {
                add.setEnabled(true);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
