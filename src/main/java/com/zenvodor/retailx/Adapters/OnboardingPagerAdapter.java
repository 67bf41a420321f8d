package com.zenvodor.retailx.Adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenvodor.retailx.Fragments.OnboardingViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed four-page onboarding. All fragments are created up front and handed back by position,
 * rather than built lazily.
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
        return onboardingViewFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
