package com.zenvodor.retailx.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenvodor.retailx.Fragments.OnboardingViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed four-page onboarding. The fragments are created up front; each request for a page puts a
 * new one in its place, since the pager may have removed the one it was handed before.
 */
public class OnboardingPagerAdapter extends FragmentStateAdapter {
    List<OnboardingViewFragment> onboardingViewFragments = new ArrayList<>();

    public OnboardingPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        // The page count is hard-coded in two places. This loop and getItemCount must agree, or
        // createFragment goes out of bounds.
        for(int i = 0; i< 4;i++){
            onboardingViewFragments.add(new OnboardingViewFragment(i));
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        onboardingViewFragments.set(position, new OnboardingViewFragment(position));
        return onboardingViewFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
