/*
 * Shows nine category buttons labelled from CategoryMappings, using the customer list when the
 * signed-in user's type is "customer" and the retailer list otherwise. onCreateView inflates the
 * layout and sets each button's text from the first nine entries of that list. onViewCreated then
 * attaches click handlers and picks the label-to-category map for the same user type. A click
 * looks the button's label up in that map and passes the category to the host through
 * CommunicateFromQuickCatFragInterface, and the arrow button asks the host to open barcoded
 * quick-categories screen 1.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.CategoryMappings;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

public class QuickCategoriesFragment extends Fragment{

    private View rootView;

    private Button category_button_1;
    private Button category_button_2;
    private Button category_button_3;
    private Button category_button_4;
    private Button category_button_5;
    private Button category_button_1_1;
    private Button category_button_1_2;
    private Button category_button_1_3;
    private Button category_button_1_4;
    private ImageButton move_right;

    /**
     * Maps a button label to its category name; it is assigned only in onViewCreated, and a label
     * missing from it is looked up as null and passed on as such.
     */
    private HashMap<String,String> button_name_cat_name_mapping;
    /**
     * Labels in display order: entries 0 to 4 go to the top-row buttons, 5 to 8 to the buttons
     * named category_button_1_1 to 1_4.
     */
    private List<String> group1 = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.quick_categories_fragment,container,false);

        category_button_1 = rootView.findViewById(R.id.category_button_1);
        category_button_2 = rootView.findViewById(R.id.category_button_2);
        category_button_3 = rootView.findViewById(R.id.category_button_3);
        category_button_4 = rootView.findViewById(R.id.category_button_4);
        category_button_5 = rootView.findViewById(R.id.category_button_5);
        category_button_1_1 = rootView.findViewById(R.id.category_button_1_1);
        category_button_1_2 = rootView.findViewById(R.id.category_button_1_2);
        category_button_1_3 = rootView.findViewById(R.id.category_button_1_3);
        category_button_1_4 = rootView.findViewById(R.id.category_button_1_4);

        // Bound to the view with id move_left; its click always asks for barcoded screen 1.
        move_right = rootView.findViewById(R.id.move_left);

        // Only the exact string "customer" selects the customer list; any other user type gets the
        // retailer list.
        if(GlobalData.getInstance().getUser().getUser_type().equals("customer")) group1.addAll(CategoryMappings.getInstance().getCat_buttons_group1());
        else group1.addAll(CategoryMappings.getInstance().getCat_buttons_group1_retailer());

        // The list must hold at least nine entries or get throws IndexOutOfBoundsException;
        // entries past the ninth are never shown.
        category_button_1.setText(group1.get(0));
        category_button_2.setText(group1.get(1));
        category_button_3.setText(group1.get(2));
        category_button_4.setText(group1.get(3));
        category_button_5.setText(group1.get(4));
        category_button_1_1.setText(group1.get(5));
        category_button_1_2.setText(group1.get(6));
        category_button_1_3.setText(group1.get(7));
        category_button_1_4.setText(group1.get(8));

        return rootView;

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addListenerToButton(category_button_1);
        addListenerToButton(category_button_2);
        addListenerToButton(category_button_3);
        addListenerToButton(category_button_4);
        addListenerToButton(category_button_5);
        addListenerToButton(category_button_1_1);
        addListenerToButton(category_button_1_2);
        addListenerToButton(category_button_1_3);
        addListenerToButton(category_button_1_4);

        // Unlike the category buttons, this handler calls the host without a null check, so
        // setCommunicateFromQuickCatFragInterface must have run before the arrow is tapped.
        move_right.setOnClickListener(v->{
            communicateFromQuickCatFragInterface.openBarcodedQuickCategoriesFragment(1);
        });

        // Uses the same user-type test as onCreateView, so the map and the button labels come from
        // the same customer or retailer side.
        if(GlobalData.getInstance().getUser().getUser_type().equals("customer")) button_name_cat_name_mapping = CategoryMappings.getInstance().getMapping();
        else button_name_cat_name_mapping = CategoryMappings.getInstance().getMappingRetailer();

    }


    /**
     * Reads the button's text when it is clicked, not when the listener is attached, so the
     * category follows whatever label the button shows at that moment.
     */
    private void addListenerToButton(Button button){

        button.setOnClickListener(v->{

            if (communicateFromQuickCatFragInterface != null) {
                communicateFromQuickCatFragInterface.openCategoryProductsFragment(button_name_cat_name_mapping.get(button.getText().toString()));
            }

        });

    }


    /**
     * Implemented by the host screen, which performs the navigation this fragment requests.
     */
    public interface CommunicateFromQuickCatFragInterface{
        void openCategoryProductsFragment(String category_name);
        void openBarcodedQuickCategoriesFragment(final int screen_number);
    }

    private CommunicateFromQuickCatFragInterface communicateFromQuickCatFragInterface;

    public void setCommunicateFromQuickCatFragInterface(CommunicateFromQuickCatFragInterface communicateFromQuickCatFragInterface) {
        this.communicateFromQuickCatFragInterface = communicateFromQuickCatFragInterface;
    }


}
