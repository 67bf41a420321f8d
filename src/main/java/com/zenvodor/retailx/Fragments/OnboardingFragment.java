/*
 * A four-page onboarding pager with back, next and skip buttons and four dot indicators.
 * onCreateView finds the views. onViewCreated attaches an OnboardingPagerAdapter to the
 * ViewPager2, wires the buttons and registers a page-change callback. That callback, not the
 * buttons, keeps the labels and the bold dot in step with the current page, so swipes and taps
 * both update them. Next on page index 3, and skip on any page, call showSignupOptions on the host
 * callback when one is set.
 */
package com.zenvodor.retailx.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvodor.retailx.Adapters.OnboardingPagerAdapter;
import com.zenvodor.retailx.R;

import javax.annotation.Nullable;

public class OnboardingFragment extends Fragment {
    View rootView;
    ViewPager2 images_view_pager;
    OnboardingPagerAdapter onboardingPagerAdapter;
    Button back, next, skip;
    /**
     * Parallel arrays: dots[i] is found from ids[i], and dot i turns bold when page i is selected.
     * The code treats index 3 as the last page.
     */
    int[] ids = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4};
    TextView[] dots = new TextView[4];
    CommunicateWithMainActivityFromOnboardingFragment communicateWithMainActivityFromOnboardingFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.onboarding_screen, container, false);
        images_view_pager = rootView.findViewById(R.id.images_view_pager);
        back = rootView.findViewById(R.id.back);
        next = rootView.findViewById(R.id.next);
        skip = rootView.findViewById(R.id.skip);

        for (int i = 0; i < ids.length; i++)
            dots[i] = rootView.findViewById(ids[i]);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onboardingPagerAdapter = new OnboardingPagerAdapter(getActivity());
        images_view_pager.setAdapter(onboardingPagerAdapter);

        back.setOnClickListener((v) -> {
            // Back restores next's ordinary label before moving. On the first page it stays put.
            next.setText("\u0bae\u0bc1\u0ba9\u0bcd");
            if (images_view_pager.getCurrentItem() != 0) {
                images_view_pager.setCurrentItem(images_view_pager.getCurrentItem() - 1);
            }
        });

        next.setOnClickListener((v) -> {

            // On page 2 the label switches before moving to page 3. On page 3 next calls the host
            // instead of moving.
            if (images_view_pager.getCurrentItem() == 2) {
                next.setText("Sign Up");
            }
            if (images_view_pager.getCurrentItem() != 3) {
                images_view_pager.setCurrentItem(images_view_pager.getCurrentItem() + 1);
            } else {
                // Without a host callback, this tap does nothing.
                if(communicateWithMainActivityFromOnboardingFragment != null) {
                    communicateWithMainActivityFromOnboardingFragment.showSignupOptions();
                }
            }

        });

        images_view_pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Index 3 gets the sign-up labels on both buttons, and every other page gets the
                // ordinary labels.
                if (position == 3) {
                    next.setText("Sign Up");
                    skip.setText("Sign Up (பதிவு செய்)");
                } else {
                    next.setText("\u0bae\u0bc1\u0ba9\u0bcd");
                    skip.setText("Skip and Sign Up (பதிவு செய்யும் பக்கத்திற்குச் செல்லவும்)");
                }

                // Only the dot at the selected position is bold and all the others are plain. A
                // position of 4 or above would leave every dot plain.
                for (int i = 0; i < dots.length; i++) {
                    if (i == position) {
                        dots[i].setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    else {
                        dots[i].setTypeface(Typeface.DEFAULT);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // Skip works on any page and calls the host only when a callback is set.
        skip.setOnClickListener((v) -> {
            if(communicateWithMainActivityFromOnboardingFragment != null) {
                communicateWithMainActivityFromOnboardingFragment.showSignupOptions();
            }
        });
    }

    public void setCommunicateWithMainActivityFromOnboardingFragment(CommunicateWithMainActivityFromOnboardingFragment communicateWithMainActivityFromOnboardingFragment) {
        this.communicateWithMainActivityFromOnboardingFragment = communicateWithMainActivityFromOnboardingFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public interface CommunicateWithMainActivityFromOnboardingFragment {

        void showSignupOptions();
    }
}
