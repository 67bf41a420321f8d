/*
 * Supplies a ViewPager2 with checkout chooser pages, taken from two fragment instances that the
 * caller hands in.
 */
package com.zenvodor.retailx.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenvodor.retailx.Fragments.ContactsFragment;
import com.zenvodor.retailx.Fragments.ShopsFragment;

public class CheckoutChooserPagerAdapter extends FragmentStateAdapter {
    private ShopsFragment shopsFragment;
    private ContactsFragment contactsFragment;

    public CheckoutChooserPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * Must run before the pager first asks for a page, because createFragment returns these stored
     * instances and builds none.
     */
    public void setFragments(ContactsFragment contactsFragment,ShopsFragment shopsFragment){
        this.contactsFragment = contactsFragment;
        this.shopsFragment = shopsFragment;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if(position==0){
            return this.shopsFragment;
        }
        return this.contactsFragment;
    }

    @Override
    public int getItemCount() {
        // With a count of 1 only position 0 is requested, so only the shops page is shown.
        return 1;
    }
}
