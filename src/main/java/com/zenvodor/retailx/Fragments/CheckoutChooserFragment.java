/*
 * Hosts two tab pages in a ViewPager2, filled with the contacts and shops fragments passed to
 * setItemsToDisplay. Those must be set before the view is created, because onViewCreated hands
 * them to the pager adapter. Swiping is turned off, so pages change by tapping tabs.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zenvodor.retailx.Adapters.CheckoutChooserPagerAdapter;
import com.zenvodor.retailx.R;

import javax.annotation.Nullable;

public class CheckoutChooserFragment extends Fragment {

    private TabLayout checkout_chooser_tab_layout;
    private ViewPager2 checkout_chooser_pager;
    private CheckoutChooserPagerAdapter checkoutChooserPagerAdapter;
    private View rootView;
    private ContactsFragment contactsFragment;
    private ShopsFragment shopsFragment;

    /**
     * Only stores the references; they reach the pager in onViewCreated, so calling this after the
     * view exists has no effect on the current pager.
     */
    public void setItemsToDisplay(ContactsFragment contactsFragment, ShopsFragment shopsFragment){
        this.contactsFragment = contactsFragment;
        this.shopsFragment = shopsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkout_chooser_fragment, container, false);
        checkout_chooser_tab_layout = rootView.findViewById(R.id.checkout_chooser_tab_layout);
        checkout_chooser_pager = rootView.findViewById(R.id.checkout_chooser_pager);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        checkoutChooserPagerAdapter = new CheckoutChooserPagerAdapter(getActivity());
        checkoutChooserPagerAdapter.setFragments(contactsFragment, shopsFragment);
        checkout_chooser_pager.setUserInputEnabled(false);
        checkout_chooser_pager.setAdapter(checkoutChooserPagerAdapter);
        // Position 0 gets the first label and every other position gets "Contacts". The mediator
        // keeps the selected tab and the shown page in step.
        new TabLayoutMediator(checkout_chooser_tab_layout, checkout_chooser_pager,
                (tab, position) -> tab.setText(position == 0 ? "கடைகள்" : "Contacts")
        ).attach();

    }
}
