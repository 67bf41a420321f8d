/*
 * Offers up to six suggestion strings as buttons and passes the one tapped to a host callback as
 * an alternate search query. The host hands over the list with setSuggestions and the callback
 * with setAlternateQueryInterface. onCreateView finds the six buttons. onActivityCreated fills
 * their text through setButtonText and attaches click handlers, but only when a list has been set.
 * A tap on a button with text sends that text to the callback, moves the highlight colour from the
 * previously selected button to the tapped one, and resets the shared search index in GlobalData
 * to 0.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class HandwritingSuggestionsFragment extends Fragment {

    View rootView;
    /**
     * Buttons take suggestions in list order: button_1 to button_3 get indexes 0 to 2, and
     * button_1_1 to button_1_3 get indexes 3 to 5.
     */
    Button button_1, button_2, button_3, button_1_1, button_1_2, button_1_3;
    /**
     * Button currently drawn in the highlight colour. It starts as button_1, so the first tap
     * always has a previous button whose colour it can reset.
     */
    Button selectedButton;
    /**
     * Own copy of the suggestions. It stays null until setSuggestions runs, and while it is null
     * onActivityCreated leaves the buttons unfilled and without listeners.
     */
    ArrayList<String> suggestions;
    GetAlternateSearchQueryFromFragment getAlternateSearchQueryFromFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.handwriting_suggestions_fragment, container, false);
        selectedButton = button_1 = rootView.findViewById(R.id.hw_suggestion_button_1);
        button_2 = rootView.findViewById(R.id.hw_suggestion_button_2);
        button_3 = rootView.findViewById(R.id.hw_suggestion_button_3);
        button_1_1 = rootView.findViewById(R.id.hw_suggestion_button_1_1);
        button_1_2 = rootView.findViewById(R.id.hw_suggestion_button_1_2);
        button_1_3 = rootView.findViewById(R.id.hw_suggestion_button_1_3);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no list, nothing is filled and no button reacts to taps.
        if(suggestions != null) {
            setButtonText();

            // A button with empty text ignores taps, as happens when the list is shorter than six.
            // The order of the steps matters: the outgoing button first takes the tapped button's
            // still-plain colour, and only then does the tapped button get the highlight. For
            // example, tapping button_2 while button_1 is selected gives button_1 button_2's
            // normal colour and gives button_2 the highlight colour.
            button_1.setOnClickListener(v -> {
                if(button_1.getText() != null && button_1.getText().length() > 0) {
                    getAlternateSearchQueryFromFragment.getAlternateSearchQuery((String) button_1.getText());
                    selectedButton.setTextColor(button_1.getCurrentTextColor());
                    selectedButton = button_1;
                    selectedButton.setTextColor(getResources().getColor(R.color.selectedElements));
                    // Each accepted tap resets the shared search index in GlobalData to 0, so the
                    // new query starts from the first position.
                    GlobalData.getInstance().setSearch_idx(0);
                }
            });

            // Same steps as button_1, for the suggestion at index 1.
            button_2.setOnClickListener(v -> {
                if(button_2.getText() != null && button_2.getText().length() > 0) {
                    getAlternateSearchQueryFromFragment.getAlternateSearchQuery((String) button_2.getText());
                    selectedButton.setTextColor(button_2.getCurrentTextColor());
                    selectedButton = button_2;
                    selectedButton.setTextColor(getResources().getColor(R.color.selectedElements));
                    GlobalData.getInstance().setSearch_idx(0);
                }
            });

            // Same steps as button_1, for the suggestion at index 2.
            button_3.setOnClickListener(v -> {
                if(button_3.getText() != null && button_3.getText().length() > 0) {
                    getAlternateSearchQueryFromFragment.getAlternateSearchQuery((String) button_3.getText());
                    selectedButton.setTextColor(button_3.getCurrentTextColor());
                    selectedButton = button_3;
                    selectedButton.setTextColor(getResources().getColor(R.color.selectedElements));
                    GlobalData.getInstance().setSearch_idx(0);
                }
            });

            // Same steps as button_1, for the suggestion at index 3.
            button_1_1.setOnClickListener(v -> {
                if(button_1_1.getText() != null && button_1_1.getText().length() > 0) {
                    getAlternateSearchQueryFromFragment.getAlternateSearchQuery((String) button_1_1.getText());
                    selectedButton.setTextColor(button_1_1.getCurrentTextColor());
                    selectedButton = button_1_1;
                    selectedButton.setTextColor(getResources().getColor(R.color.selectedElements));
                    GlobalData.getInstance().setSearch_idx(0);
                }
            });

            // Same steps as button_1, for the suggestion at index 4.
            button_1_2.setOnClickListener(v -> {
                if(button_1_2.getText() != null && button_1_2.getText().length() > 0) {
                    getAlternateSearchQueryFromFragment.getAlternateSearchQuery((String) button_1_2.getText());
                    selectedButton.setTextColor(button_1_2.getCurrentTextColor());
                    selectedButton = button_1_2;
                    selectedButton.setTextColor(getResources().getColor(R.color.selectedElements));
                    GlobalData.getInstance().setSearch_idx(0);
                }
            });

            // Same steps as button_1, for the suggestion at index 5.
            button_1_3.setOnClickListener(v -> {
                if(button_1_3.getText() != null && button_1_3.getText().length() > 0) {
                    getAlternateSearchQueryFromFragment.getAlternateSearchQuery((String) button_1_3.getText());
                    selectedButton.setTextColor(button_1_3.getCurrentTextColor());
                    selectedButton = button_1_3;
                    selectedButton.setTextColor(getResources().getColor(R.color.selectedElements));
                    GlobalData.getInstance().setSearch_idx(0);
                }
            });
        }
    }

    /**
     * Expects suggestions to be non-null; onActivityCreated only calls it after that check. Each
     * size test guards one index. A list of four fills button_1, button_2, button_3 and
     * button_1_1, and leaves button_1_2 and button_1_3 with their layout text, so those two then
     * ignore taps.
     */
    public void setButtonText() {
        if(suggestions.size() > 0) {
            button_1.setText(suggestions.get(0));
        }
        if(suggestions.size() > 1) {
            button_2.setText(suggestions.get(1));
        }
        if(suggestions.size() > 2) {
            button_3.setText(suggestions.get(2));
        }
        if(suggestions.size() > 3) {
            button_1_1.setText(suggestions.get(3));
        }
        if(suggestions.size() > 4) {
            button_1_2.setText(suggestions.get(4));
        }
        if(suggestions.size() > 5) {
            button_1_3.setText(suggestions.get(5));
        }

        // On API 26 and above, every button sizes its text uniformly between 8 and 130 sp in 1 sp
        // steps, so long suggestions shrink to fit the button. Older versions keep the layout's
        // fixed text size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            button_1.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            button_1.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
            button_2.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            button_2.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
            button_3.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            button_3.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
            button_1_1.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            button_1_1.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
            button_1_2.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            button_1_2.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
            button_1_3.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            button_1_3.setAutoSizeTextTypeUniformWithConfiguration(8, 130, 1, TypedValue.COMPLEX_UNIT_SP);
        }
    }

    /**
     * Should be set before any filled button can be tapped, because the click handlers call the
     * callback directly.
     */
    public void setAlternateQueryInterface(GetAlternateSearchQueryFromFragment getAlternateSearchQueryFromFragment) {
        this.getAlternateSearchQueryFromFragment = getAlternateSearchQueryFromFragment;
    }

    /**
     * Copies the elements into a new ArrayList, so later changes to the caller's list do not reach
     * the buttons. To have an effect, it must run before onActivityCreated.
     */
    public void setSuggestions(List<String> suggestions) {
        this.suggestions = new ArrayList<>();
        this.suggestions.clear();
        this.suggestions.addAll(suggestions);
    }

    /**
     * Implemented by the host to receive the text of the tapped suggestion.
     */
    public interface GetAlternateSearchQueryFromFragment {
        void getAlternateSearchQuery(String alternateSearchQuery);
    }
}
