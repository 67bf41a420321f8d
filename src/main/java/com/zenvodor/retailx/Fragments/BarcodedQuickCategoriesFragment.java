/*
 * Shows a panel of up to nine category buttons whose labels come from one of two lists, chosen by
 * setGroup, with the pair of lists picked in the constructor by whether the user type is
 * "customer". A button click turns its label into a category name through the matching mapping and
 * asks the host to open that category's products. The left arrow opens the plain quick categories
 * screen and then this screen again with the other list; move_left1 opens only the plain screen.
 * setGroup and the callback setter are to be called before the view is created, because
 * onViewCreated reads group_selected once.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.CategoryMappings;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

public class BarcodedQuickCategoriesFragment extends Fragment {


    private View rootView;
    /**
     * Filled once in the constructor; addAll copies the entries into this fragment's own lists.
     */
    private List<String> group2 = new ArrayList<>();
    private List<String> group3 = new ArrayList<>();
    /**
     * Holds group2 or group3 itself, not a copy, because onViewCreated tells them apart with ==;
     * while null the buttons keep their layout text and the group3 arrangement is used.
     */
    private List<String> group_selected;
    /**
     * Maps button label text to category name; assigned at the end of onViewCreated, so it is null
     * until the view exists.
     */
    private HashMap<String, String> button_name_cat_name_mapping;
    private Button category_button_1, category_button_2, category_button_3, category_button_4, category_button_5, category_button_1_1, category_button_1_2, category_button_1_3, category_button_1_4;
    private ImageButton move_left, move_left1;
    private CommunicateFromBarcodedQuickCatFragInterface communicateFromQuickCatFragInterface;

    /**
     * Reads the current user from GlobalData at construction, so a user must already be set there.
     */
    public BarcodedQuickCategoriesFragment() {
        if (GlobalData.getInstance().getUser().getUser_type().equals("customer")) {
            group2.addAll(CategoryMappings.getInstance().getCat_buttons_group2());
            group3.addAll(CategoryMappings.getInstance().getCat_buttons_group3());
        } else {
            group2.addAll(CategoryMappings.getInstance().getCat_buttons_group2_retailer());
            group3.addAll(CategoryMappings.getInstance().getCat_buttons_group3_retailer());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.barcoded_quick_categories_fragment, container, false);
        category_button_1 = rootView.findViewById(R.id.category_button_1);
        category_button_2 = rootView.findViewById(R.id.category_button_2);
        category_button_3 = rootView.findViewById(R.id.category_button_3);
        category_button_4 = rootView.findViewById(R.id.category_button_4);
        category_button_5 = rootView.findViewById(R.id.category_button_5);
        category_button_1_1 = rootView.findViewById(R.id.category_button_1_1);
        category_button_1_2 = rootView.findViewById(R.id.category_button_1_2);
        category_button_1_3 = rootView.findViewById(R.id.category_button_1_3);
        category_button_1_4 = rootView.findViewById(R.id.category_button_1_4);
        move_left = rootView.findViewById(R.id.move_left);
        move_left1 = rootView.findViewById(R.id.move_left1);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (group_selected != null) {
            // Labels are set only when the list has at least nine entries; with eight or fewer, no
            // label or autosize is applied.
            if (group_selected.size() > 8) {

                // Entries 0 to 4 fill the first row of buttons and entries 5 to 8 the second.
                category_button_1.setText(group_selected.get(0));
                category_button_2.setText(group_selected.get(1));
                category_button_3.setText(group_selected.get(2));
                category_button_4.setText(group_selected.get(3));
                category_button_5.setText(group_selected.get(4));
                category_button_1_1.setText(group_selected.get(5));
                category_button_1_2.setText(group_selected.get(6));
                category_button_1_3.setText(group_selected.get(7));
                category_button_1_4.setText(group_selected.get(8));

                {
                    // Text autosizing needs API 26; each button scales uniformly from 8 sp to 130
                    // sp in 1 sp steps.
                    if (Build.VERSION.SDK_INT >= 26) {
                        category_button_1.setAutoSizeTextTypeWithDefaults(Button.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        category_button_1.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
                        category_button_2.setAutoSizeTextTypeWithDefaults(Button.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        category_button_2.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
                        category_button_3.setAutoSizeTextTypeWithDefaults(Button.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        category_button_3.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
                        category_button_4.setAutoSizeTextTypeWithDefaults(Button.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        category_button_4.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
                        category_button_5.setAutoSizeTextTypeWithDefaults(Button.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        category_button_5.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
                        category_button_1_1.setAutoSizeTextTypeWithDefaults(Button.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        category_button_1_1.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
                        category_button_1_2.setAutoSizeTextTypeWithDefaults(Button.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        category_button_1_2.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
                        category_button_1_3.setAutoSizeTextTypeWithDefaults(Button.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        category_button_1_3.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
                        category_button_1_4.setAutoSizeTextTypeWithDefaults(Button.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        category_button_1_4.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
                    }
                }
            }
        }

        // For group2 the last button is hidden, move_left1 gets weight 1 and the arrow points
        // right; otherwise the last button shows, move_left1 gets weight 0 and the arrow points
        // left.
        if (group_selected == group2) {
            category_button_1_4.setVisibility(View.INVISIBLE);
            setWeight(move_left1, 1);
            setWeight(category_button_1_4, 0);
            move_left.setImageResource(R.drawable.ic_keyboard_arrow_right_black_18dp);
        } else {
            category_button_1_4.setVisibility(View.VISIBLE);
            setWeight(move_left1, 0);
            setWeight(category_button_1_4, 0);
            move_left.setImageResource(R.drawable.ic_keyboard_arrow_left_black_18dp);
        }

        addListenerToButton(category_button_1);
        addListenerToButton(category_button_2);
        addListenerToButton(category_button_3);
        addListenerToButton(category_button_4);
        addListenerToButton(category_button_5);
        addListenerToButton(category_button_1_1);
        addListenerToButton(category_button_1_2);
        addListenerToButton(category_button_1_3);
        addListenerToButton(category_button_1_4);

        // Sends the number setGroup maps to the other list: from group2 it sends 2, which setGroup
        // turns into group3, and from group3 it sends 1, which gives group2.
        move_left.setOnClickListener(v -> {
            // Called without the null check the category buttons use.
            communicateFromQuickCatFragInterface.openQuickCategoriesFragment();

            if (group_selected == group2) {
                communicateFromQuickCatFragInterface.openBarcodedQuickCategoriesFragment(2);
            } else {
                communicateFromQuickCatFragInterface.openBarcodedQuickCategoriesFragment(1);
            }

        });
        move_left1.setOnClickListener(v -> {
            communicateFromQuickCatFragInterface.openQuickCategoriesFragment();
        });
        // Same user-type test as the constructor, so labels and mapping come from the same side,
        // customer or retailer.
        if (GlobalData.getInstance().getUser().getUser_type().equals("customer")) {
            button_name_cat_name_mapping = CategoryMappings.getInstance().getMapping();
        } else {
            button_name_cat_name_mapping = CategoryMappings.getInstance().getMappingRetailer();
        }
    }

    /**
     * The view's layout params must be LinearLayout.LayoutParams, or the cast throws.
     */
    private void setWeight(View v, float weight) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        lp.weight = weight;
        v.setLayoutParams(lp);
    }

    /**
     * The label is read at click time; if it is not a key in the mapping, get returns null and
     * null is passed to the host.
     */
    private void addListenerToButton(Button button) {
        button.setOnClickListener(v -> {
            if (communicateFromQuickCatFragInterface != null)
                communicateFromQuickCatFragInterface.openCategoryProductsFragment(button_name_cat_name_mapping.get(button.getText().toString()));
        });
    }

    /**
     * 1 selects group2; any other value, such as 0 or 2, selects group3.
     */
    public void setGroup(int group_no) {
        if (group_no == 1) {
            group_selected = group2;
        } else {
            group_selected = group3;
        }
    }

    public void setCommunicateFromQuickCatFragInterface(CommunicateFromBarcodedQuickCatFragInterface communicateFromQuickCatFragInterface) {
        this.communicateFromQuickCatFragInterface = communicateFromQuickCatFragInterface;
    }

    /**
     * Implemented by the host, which opens the screens this panel asks for.
     */
    public interface CommunicateFromBarcodedQuickCatFragInterface {
        void openCategoryProductsFragment(String category);

        void openBarcodedQuickCategoriesFragment(int groupNo);

        void openQuickCategoriesFragment();
    }
}
