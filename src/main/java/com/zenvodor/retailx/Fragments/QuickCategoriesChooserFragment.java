/*
 * Hosts a ViewPager2 that pages between three category fragments supplied by the host through
 * setItems. The host must call setItems and setCommunicateFromQuickCatChooserFragInterface before
 * the view is created. The pager is handed to the listener in onCreateView, and the fragments are
 * passed to a CategoriesPagerAdapter in onViewCreated.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvodor.retailx.Adapters.CategoriesPagerAdapter;
import com.zenvodor.retailx.R;

import javax.annotation.Nullable;

public class QuickCategoriesChooserFragment extends Fragment {
    private QuickCategoriesFragment quickCategoriesFragment;
    private BarcodedQuickCategoriesFragment barcodedQuickCategoriesFragment;
    /**
     * A second, separate instance of the barcoded type; setFragments receives the three fragments
     * in the order stored here.
     */
    private BarcodedQuickCategoriesFragment barcodedQuickCategoriesFragment1;
    public void setItems(QuickCategoriesFragment quickCategoriesFragment, BarcodedQuickCategoriesFragment barcodedQuickCategoriesFragment, BarcodedQuickCategoriesFragment barcodedQuickCategoriesFragment1) {
        this.quickCategoriesFragment = quickCategoriesFragment;
        this.barcodedQuickCategoriesFragment = barcodedQuickCategoriesFragment;
        this.barcodedQuickCategoriesFragment1 = barcodedQuickCategoriesFragment1;
    }

    private View rootView;
    private ViewPager2 quick_categories_view_pager;
    private CommunicateFromQuickCatChooserFragInterface communicateFromQuickCatChooserFragInterface;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quick_categories_chooser_fragment, container, false);

        quick_categories_view_pager = rootView.findViewById(R.id.quick_categories_viewpager);
        // Passes the pager out before its adapter is set, so the host can switch pages later. If
        // no listener is set by this point, the host never receives the pager.
        if (communicateFromQuickCatChooserFragInterface != null) {
            communicateFromQuickCatChooserFragInterface.getCatChooserViewPager(quick_categories_view_pager);
        }
        return rootView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is created for each view, with the activity as its host, from the
        // fragments stored by setItems.
        CategoriesPagerAdapter categoriesPagerAdapter = new CategoriesPagerAdapter(getActivity());
        categoriesPagerAdapter.setFragments(this.quickCategoriesFragment, this.barcodedQuickCategoriesFragment, this.barcodedQuickCategoriesFragment1);
        quick_categories_view_pager.setAdapter(categoriesPagerAdapter);
    }

    public void setCommunicateFromQuickCatChooserFragInterface(CommunicateFromQuickCatChooserFragInterface communicateFromQuickCatChooserFragInterface) {
        this.communicateFromQuickCatChooserFragInterface = communicateFromQuickCatChooserFragInterface;
    }

    public interface CommunicateFromQuickCatChooserFragInterface {
        void getCatChooserViewPager(ViewPager2 viewPager2);
    }
}
