/*
 * Lets the user choose a piece count for one product, either by typing the count or by typing a
 * total price, and keeps the two fields in step before passing the count to a cart callback.
 * Before the view is built, the host must call setProduct and supply an arguments bundle holding
 * from_categories and category_name. The listener set by setCommunicateFromSizesScreenInterface
 * receives the back, close and add actions. Stored prices are divided by 100 for display. Two text
 * watchers convert between count and price, and each detaches the other while its own field
 * changes so a programmatic update does not echo back.
 */
package com.zenvodor.retailx.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Models.VariantModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.List;

import javax.annotation.Nullable;

public class PiecesScreenFragment extends Fragment {

    private EditText pieces;
    private EditText price;
    private Button add;
    private Button back;
    private Button close;
    /**
     * Chooses where back goes: true returns to the category product list for category_name, false
     * returns to search with the stored suggestions.
     */
    private boolean from_categories;
    private String category_name = "";
    /**
     * Must be called before the view is created, because onViewCreated and both watchers read this
     * product's variants.
     */
    public void setProduct(ProductModel product) {
        this.product = product;
    }
    private ProductModel product;
    public PiecesScreenFragment() {
    }
    private View rootView;
    private SizesScreenFragment.CommunicateFromSizesScreenInterface communicateFromSizesScreenInterface;

    /**
     * Suggestions handed back to the search screen when back is pressed on a screen not opened
     * from categories.
     */
    public void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    private List<String> suggestions;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pieces_fragment, container, false);
        pieces = rootView.findViewById(R.id.pieces);
        // Starts at one piece. The text is set before the watchers are attached, so it does not
        // trigger a price recalculation.
        pieces.setText("1");
        price = rootView.findViewById(R.id.price);
        add = rootView.findViewById(R.id.add);
        back = rootView.findViewById(R.id.back);
        close = rootView.findViewById(R.id.close);
        from_categories = getArguments().getBoolean("from_categories");
        category_name = getArguments().getString("category_name");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pieces.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pieces, InputMethodManager.SHOW_IMPLICIT);

        back.setOnClickListener(v -> {
            if (communicateFromSizesScreenInterface != null) {
                if (from_categories) {
                    communicateFromSizesScreenInterface.goBackToCatProdsFragment(category_name);
                } else {
                    communicateFromSizesScreenInterface.goBackToSearchFragment(suggestions);
                }
            }
        });

        close.setOnClickListener(v -> {
            if (communicateFromSizesScreenInterface != null) {
                communicateFromSizesScreenInterface.goBackToCartFragment(category_name);
            }
            // Resets the shared search index to 0 whether or not a listener is set.
            GlobalData.getInstance().setSearch_idx(0);
        });
        // Seeds the price from the first variant sold by the piece with size "1". It uses the
        // first shop item's sale price, or the MRP when there are no shop items, divided by 100,
        // so 2550 shows as "25.5". If no variant matches, the price stays empty. The watchers are
        // attached only afterwards, so this text does not recompute pieces.
        for (VariantModel variantModel: product.getVariants()) {
            if (variantModel.getUnit().equals("pc") && variantModel.getSize().equals("1")) {
                List<ShopItemModel> shop_items = variantModel.getShop_items();
                if (shop_items != null && !shop_items.isEmpty()) {
                    price.setText(String.valueOf(shop_items.get(0).getSale_price()/100.0f));
                } else {
                    price.setText(String.valueOf(variantModel.getMrp()/100.0f));
                }
                break;
            }
        }

        // Each watcher removes the other in beforeTextChanged and re-adds it in afterTextChanged,
        // so the setText calls inside them do not fire the opposite watcher and start a loop.
        pieces.addTextChangedListener(piecesTextWatcher);
        price.addTextChangedListener(priceTextWatcher);
        add.setOnClickListener((v) -> {
            // The count is parsed again at click time. A count of 0 shows a long toast instead of
            // calling addToCart.
            if (Integer.parseInt(pieces.getText().toString()) != 0) {
                if (communicateFromSizesScreenInterface != null) {
                    communicateFromSizesScreenInterface.addToCart(product, Integer.parseInt(pieces.getText().toString()));
                }
            } else {
                Toast.makeText(getActivity(),"பீஸ்கள் 0 ஆக இருக்க முடியாது", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setCommunicateFromSizesScreenInterface(SizesScreenFragment.CommunicateFromSizesScreenInterface communicateFromSizesScreenInterface) {
        this.communicateFromSizesScreenInterface = communicateFromSizesScreenInterface;
    }

    /**
     * Recomputes the piece count from a typed price. It takes price times 100, divides by the
     * first shop item's sale price (or by the MRP when there are no shop items), and rounds to the
     * nearest whole number. With a sale price of 2550, typing 76.5 gives 7650 / 2550 = 3 pieces.
     */
    TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            pieces.removeTextChangedListener(piecesTextWatcher);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A lone "." (the start of a price such as .5) is not a price yet and counts as empty.
            if (s.toString().length() > 0 && !s.toString().equals(".")) {
                // The loop breaks after one pass, so only the first variant in the list is used.
                // This need not be the "pc"/"1" variant that seeded the price.
                for (VariantModel variantModel: product.getVariants()) {
                    List<ShopItemModel> shop_items = variantModel.getShop_items();
                    if (shop_items != null && !shop_items.isEmpty()) {
                        pieces.setText(String.valueOf(Math.round(Float.parseFloat(s.toString()) * 100.0f / shop_items.get(0).getSale_price())));
                    } else{
                        pieces.setText(String.valueOf(Math.round(Float.parseFloat(s.toString()) * 100.0f / variantModel.getMrp())));
                    }
                    break;
                }
                // Any non-empty price other than a lone dot enables add; empty text or a dot
                // disables it.
                add.setEnabled(true);
            } else {
                add.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            pieces.addTextChangedListener(piecesTextWatcher);
        }
    };

    /**
     * Recomputes the total price from a typed count: count times the first variant's sale price
     * (or MRP), divided by 100. With a sale price of 2550, typing 3 gives 7650 / 100 = 76.5.
     */
    TextWatcher piecesTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            price.removeTextChangedListener(priceTextWatcher);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > 0) {
                // Only counts of one or two digits update the price and enable add. A count of
                // three or more digits leaves both the price text and the add button as they were.
                if (s.toString().length() < 3) {
                    for (VariantModel variantModel: product.getVariants()) {
                        List<ShopItemModel> shop_items = variantModel.getShop_items();
                        if (shop_items != null && !shop_items.isEmpty()) {
                            price.setText(String.valueOf((Integer.parseInt(s.toString()) * shop_items.get(0).getSale_price()) / 100.0f));
                        } else {
                            price.setText(String.valueOf((Integer.parseInt(s.toString()) * variantModel.getMrp()) / 100.0f));
                        }
                        break;
                    }
                    add.setEnabled(true);
                }
            } else {
                // Clearing the count disables add but leaves the last price text in place.
                add.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            price.addTextChangedListener(priceTextWatcher);
        }
    };
}
