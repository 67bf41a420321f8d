package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Lets the user add a product to the cart by tapping a fixed pack-size button or by typing a
 * price, which picks the variant closest to that price.
 */
public class SizesScreenFragment extends Fragment {

    /**
     * The order must match the buttons in the sizes_screen layout; each id has to exist there, or
     * findViewById returns null.
     */
    private int[] size_button_ids = new int[]{
        R.id.button_5_gm,
            R.id.button_10_gm,
            R.id.button_15_gm,
            R.id.button_20_gm,
            R.id.button_25_gm,
            R.id.button_30_gm,
            R.id.button_50_gm,
            R.id.button_75_gm,
            R.id.button_100_gm,
            R.id.button_125_gm,
            R.id.button_150_gm,
            R.id.button_200_gm,
            R.id.button_250_gm,
            R.id.button_300_gm,
            R.id.button_350_gm,
            R.id.button_400_gm,
            R.id.button_450_gm,
            R.id.button_500_gm,
            R.id.button_750_gm,
            R.id.button_1_kg,
            R.id.button_1_25_kg,
            R.id.button_1_5_kg,
            R.id.button_1_75_kg,
            R.id.button_2_kg,
            R.id.button_2_25_KG,
            R.id.button_2_5_kg,
            R.id.button_3_kg,
            R.id.button_3_5_kg,
            R.id.button_4_kg,
            R.id.button_4_5_KG,
            R.id.button_5_kg,
            R.id.button_6_kg,
            R.id.button_7_kg,
            R.id.button_8_kg,
            R.id.button_9_kg,
            R.id.button_10_kg,
            R.id.button_15_kg,
            R.id.button_20_kg,
            R.id.button_25_kg,
            R.id.button_30_kg
    };


    private View rootView;
    private ArrayList<Button> size_buttons = new ArrayList<>();
    private Button back, close, add;
    private List<String> suggestions;
    private ProductModel product;
    private CommunicateFromSizesScreenInterface communicateFromSizesScreenInterface;
    private EditText price;
    private boolean from_categories;
    private String category_name = "";

    public SizesScreenFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sizes_screen, container, false);

        // Initialize all the button ids from xml layout onto the size_button array; the buttons
        // of an earlier view are dropped first
        size_buttons.clear();
        for(int id : size_button_ids){
            size_buttons.add(rootView.findViewById(id));
        }

        // Other buttons and edit text for price
        back = rootView.findViewById(R.id.back);
        close = rootView.findViewById(R.id.close);
        price = rootView.findViewById(R.id.price);
        add = rootView.findViewById(R.id.add);

        add.setEnabled(false);
        // Arguments must be supplied with "from_categories" and "category_name", or this throws.
        from_categories = getArguments().getBoolean("from_categories");
        category_name = getArguments().getString("category_name");

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting onclick listeners for each size button and calling addToCart method in main activity
        for(Button button : size_buttons){
            button.setOnClickListener(v -> {
                Gson gson = new Gson();
                // A Gson round-trip gives a deep copy, so trimming its variants leaves the shared
                // product untouched.
                ProductModel productCopy = gson.fromJson(gson.toJson(product), ProductModel.class);

                // Find the appropriate size variant of the product
                List<VariantModel> variants = productCopy.getVariants();
                ArrayList<VariantModel> variantsCopy = new ArrayList<>();
                String buttonText = button.getText().toString();
                // The button text must be "<size> <unit>", for example "250 GM", and the unit is
                // lowercased before comparing it with the variant.
                String[] buttonTextData = buttonText.split(" ");
                String size = buttonTextData[0];
                String unit = buttonTextData[1];
                for(VariantModel variant : variants){
                    if(variant.getSize().equals(size) && variant.getUnit().equals(unit.toLowerCase())){
                        variantsCopy.add(variant);
                        productCopy.setVariants(variantsCopy);
                        break;
                    }
                }

                // Only adds to the cart when a variant matched; a size the product does not offer
                // does nothing.
                if(communicateFromSizesScreenInterface != null && variantsCopy.size() == 1){
                    communicateFromSizesScreenInterface.addToCart(productCopy, 1);
                }
            });
        }

        // sets onclick listener for back button
        back.setOnClickListener(v -> {
            if(communicateFromSizesScreenInterface != null){
                if(from_categories){
                    communicateFromSizesScreenInterface.goBackToCatProdsFragment(category_name);
                }
                else{
                    communicateFromSizesScreenInterface.goBackToSearchFragment(suggestions);
                }
            }
        });

        // sets onclick listener for close button
        close.setOnClickListener(v -> {
            if(communicateFromSizesScreenInterface != null){
                communicateFromSizesScreenInterface.goBackToCartFragment(category_name);
            }
            GlobalData.getInstance().setSearch_idx(0);
        });

        // sets onclick listener for price add button
        add.setOnClickListener(v -> {

            // Starts as a large sentinel so that the first variant within tolerance always becomes
            // the best match.
            int closest_variant_price = 1000000;
            VariantModel closest_variant = null;
            int cur_variant_price_diff = 0;

            // Add is enabled only for a number (see the watcher below); fractions are truncated,
            // so 49.9 becomes 49.
            int price_int = (int)(Float.parseFloat(price.getText().toString()));

            for(VariantModel variant : product.getVariants()){

                // We have to convert price to paisa and check against it
                int price_to_compare = 0;
                List<ShopItemModel> shop_items = variant.getShop_items();
                // The first shop item's sale price takes precedence over MRP; both are compared in
                // paisa.
                if(shop_items != null && shop_items.size() > 0){
                    price_to_compare = shop_items.get(0).getSale_price();
                }
                else{
                    price_to_compare = variant.getMrp();
                }

                // Check if variant price to compare is equal to the user defined price
                if(price_int * 100 == price_to_compare){
                    // Returning accurate variant price
                    closest_variant = variant;
                    break;
                }
                else{
                    // Finding the closest variant size as per user price
                    cur_variant_price_diff = (price_int * 100) - price_to_compare;
                    // Accepts only variants within 20% of the typed price. For example, at 50
                    // rupees (5000 paisa) the difference must be under 1000 paisa, so 4100
                    // qualifies and 3900 does not.
                    if(Math.abs(cur_variant_price_diff) < (0.2 * (price_int * 100)) && Math.abs(cur_variant_price_diff) < closest_variant_price){
                        closest_variant_price = Math.abs(cur_variant_price_diff);
                        closest_variant = variant;
                    }
                }

            }

            // If no variant falls within 20%, nothing happens and no message is shown.
            if(closest_variant != null){
                Gson gson = new Gson();
                ProductModel productCopy = gson.fromJson(gson.toJson(product), ProductModel.class);
                VariantModel variantCopy = gson.fromJson(gson.toJson(closest_variant), VariantModel.class);
                ArrayList<VariantModel> variantsCopy = new ArrayList<>();
                variantsCopy.add(variantCopy);
                productCopy.setVariants(variantsCopy);

                Toast.makeText(getActivity(), " விலைக்கு நெருக்கமான அளவு - " + closest_variant.getSize() + " " +
                        closest_variant.getUnit() + " சேர்க்கப்பட்டது", Toast.LENGTH_LONG).show();

                if(communicateFromSizesScreenInterface != null && variantsCopy.size() == 1){
                    communicateFromSizesScreenInterface.addToCart(productCopy, 1);
                }
            }


        });

        // sets onclick listener for price edit text as user keypresses on keyboard
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enabled for any number; an empty field or a lone "." (the field takes digits
                // and one point) disables it.
                if(charSequence.toString().length() > 0 && !charSequence.toString().equals(".")){
                    add.setEnabled(true);
                }
                else{
                    add.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    public void setCommunicateFromSizesScreenInterface(CommunicateFromSizesScreenInterface communicateFromSizesScreenInterface) {
        this.communicateFromSizesScreenInterface = communicateFromSizesScreenInterface;
    }

    public interface CommunicateFromSizesScreenInterface{
        // Called when user clicks on one of the packet size, adds one item to the cart of given product
        void addToCart(ProductModel product, int qty);
        // Called when user clicks on back button
        void goBackToSearchFragment(List<String> suggestions);
        // Called when user clicks on close button
        void goBackToCartFragment(String category_name);
        // Goes back to categories products fragment
        void goBackToCatProdsFragment(String category_name);
    }


}
