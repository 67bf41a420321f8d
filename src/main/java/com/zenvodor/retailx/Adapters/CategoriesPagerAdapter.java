/*
 * Supplies a ViewPager2 with three fixed pages: quick categories first, then two barcoded
 * quick-category pages. It returns the fragment instances passed to setFragments instead of
 * creating new ones, so setFragments needs to run before the pager asks for its pages.
 */
package com.zenvodor.retailx.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenvodor.retailx.Fragments.BarcodedQuickCategoriesFragment;
import com.zenvodor.retailx.Fragments.QuickCategoriesFragment;

public class CategoriesPagerAdapter extends FragmentStateAdapter {
    public CategoriesPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    private QuickCategoriesFragment quickCategoriesFragment;
    private BarcodedQuickCategoriesFragment barcodedQuickCategoriesFragment,barcodedQuickCategoriesFragment2;

    public void setFragments(QuickCategoriesFragment quickCategoriesFragment, BarcodedQuickCategoriesFragment barcodedQuickCategoriesFragment,BarcodedQuickCategoriesFragment barcodedQuickCategoriesFragment2) {
        this.quickCategoriesFragment = quickCategoriesFragment;
        this.barcodedQuickCategoriesFragment = barcodedQuickCategoriesFragment;
        this.barcodedQuickCategoriesFragment2 = barcodedQuickCategoriesFragment2;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 0 and 1 pick the first two fragments; with a count of 3, only position 2
        // reaches the last branch.
        if (position == 0) return quickCategoriesFragment;
        else if (position == 1) return barcodedQuickCategoriesFragment;
        else return barcodedQuickCategoriesFragment2;
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
