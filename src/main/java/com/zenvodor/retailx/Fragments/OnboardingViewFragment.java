/*
 * Shows one onboarding page, choosing its image and caption by a page index from 0 to 3. The index
 * comes from the int constructor, which also stores it in the arguments. That lets onCreateView
 * read it back after the system recreates the fragment through the no-argument constructor.
 * onViewCreated sets the drawable and text for that index. On page 0, the caption puts the
 * reseller store name from GlobalData before a fixed suffix when a name is set, and uses a fixed
 * default text otherwise.
 */
package com.zenvodor.retailx.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.GlobalData;

import javax.annotation.Nullable;

public class OnboardingViewFragment extends Fragment {

    View rootView;
    ImageView image_desc;
    TextView text_desc;
    /**
     * Page index. A value outside 0 to 3 matches no case, so the layout's own image and text stay.
     */
    int item = 0;

    /**
     * The no-argument constructor leaves item at 0; a recreated fragment reads its page back from
     * the arguments the other constructor sets.
     */
    public OnboardingViewFragment() {}

    public OnboardingViewFragment(int item) {
        this.item = item;
        Bundle arguments = new Bundle();
        arguments.putInt("item", item);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The arguments take priority over the field, so a fragment recreated through the
        // no-argument constructor still shows the page it was built for.
        if (getArguments() != null) {
            item = getArguments().getInt("item");
        }
        rootView = inflater.inflate(R.layout.onboarding_view_screen, container, false);
        image_desc = rootView.findViewById(R.id.image_desc);
        text_desc = rootView.findViewById(R.id.text_desc);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        switch (item) {
            case 1:
                image_desc.setImageResource(R.drawable.onboarding_img_products_2);
                text_desc.setText("ஹோல்சேல் விலையில் தரமான மளிகை");
                break;
            case 2:
                image_desc.setImageResource(R.drawable.tamil_2);
                text_desc.setText("முழுமையாக தமிழில்");
                break;
            case 3:
                image_desc.setImageResource(R.drawable.home_delivery);
                text_desc.setText("இலவச டெலிவரி 48 மணி நேரத்திற்குள்!");
                break;
            case 0:
                image_desc.setImageResource(R.drawable.onboarding_foreground);
                // A null store name falls back to the fixed default caption.
                if(GlobalData.getInstance().getReseller_store_name() != null) {
                    text_desc.setText(GlobalData.getInstance().getReseller_store_name() + "\u0bb1\u0bcd\u0b95\u0bc1 \u0bb5\u0bb0\u0bb5\u0bc7\u0bb1\u0bcd\u0b95\u0bbf\u0bb1\u0bc7\u0bbe\u0bae\u0bcd");
                }
                else {
                    text_desc.setText("RetailX App\u0bb1\u0bcd\u0b95\u0bc1 \u0bb5\u0bb0\u0bb5\u0bc7\u0bb1\u0bcd\u0b95\u0bbf\u0bb1\u0bc7\u0bbe\u0bae\u0bcd");
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
