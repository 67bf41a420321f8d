/*
 * Shows an order for review before it is placed, then hands the order back to the host.
 * onCreateView binds every view once, and onViewCreated fills a cart list, an address area,
 * totals, the UPI option and up to five bill-image thumbnails from the order given to setOrder.
 * Those views are filled only once, from whatever order is set at that moment. The back and
 * confirm buttons talk to the host through the callback set with
 * setCommunicateFromOrderConfirmationFragment, and the confirm handler reads the order field again
 * at tap time.
 */
package com.zenvodor.retailx.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvodor.retailx.Adapters.CartLineItemAdapter;
import com.zenvodor.retailx.Helpers.AnalyticsHelper;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Models.AddressModel;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.R;

import javax.annotation.Nullable;

public class OrderConfirmationFragment extends Fragment {

    private View rootView;

    /**
     * Host callback, null until the setter is called; the back handler skips the call when it is
     * null.
     */
    private CommunicateFromOrderConfirmationFragment communicateFromOrderConfirmationFragment;

    private Button back;
    private RecyclerView cartRecyclerView;

    /**
     * Order being confirmed, with amounts in the smallest currency unit (the code divides by 100
     * for display).
     */
    private OrderModel order;

    private ImageView view_image;
    private TextView view_text;
    private ScrollView scroll_view;

    private Button confirm_order;

    private CartLineItemAdapter cartLineItemAdapter;

    private RadioGroup payment_options;
    private RadioButton upi_option;

    private TextView qty, total, total_1;

    /**
     * One thumbnail button per bill image; slot i shows URL i of the order's bill list, and the
     * five slots match the five ids bound in onCreateView.
     */
    private ImageButton[] bill_image_add = new ImageButton[5];

    private LinearLayout bill_images;

    private TextView bill_images_text;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.order_confirmation_fragment, container, false);
        back = rootView.findViewById(R.id.back);
        confirm_order = rootView.findViewById(R.id.confirm_order);
        cartRecyclerView = rootView.findViewById(R.id.cart);
        view_image = rootView.findViewById(R.id.view_image);
        view_text = rootView.findViewById(R.id.view_text);
        scroll_view = rootView.findViewById(R.id.scroll_view);
        payment_options = rootView.findViewById(R.id.payment_options);
        upi_option = rootView.findViewById(R.id.upi_option);

        qty = rootView.findViewById(R.id.qty);
        total = rootView.findViewById(R.id.total);
        total_1 = rootView.findViewById(R.id.total_1);

        // Slots are filled in id order so array index and bill-list index line up.
        bill_image_add[0] = rootView.findViewById(R.id.bill_image_add_1);
        bill_image_add[1] = rootView.findViewById(R.id.bill_image_add_2);
        bill_image_add[2] = rootView.findViewById(R.id.bill_image_add_3);
        bill_image_add[3] = rootView.findViewById(R.id.bill_image_add_4);
        bill_image_add[4] = rootView.findViewById(R.id.bill_image_add_5);

        bill_images = rootView.findViewById(R.id.bill_images);

        bill_images_text = rootView.findViewById(R.id.bill_images_text);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is recorded before navigation, so it fires even when no host
                // callback is set.
                AnalyticsHelper.closeOrderConfirmationFragment();

                if (communicateFromOrderConfirmationFragment != null) {
                    communicateFromOrderConfirmationFragment.goToShopsFragment();
                }
            }
        });

        confirm_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An id is assigned only when missing, so a second tap on confirm sends the same
                // order with the id from the first tap.
                if (order.getId() == null) {
                    order.setId(MiscHelper.uniqueId());
                }

                // Any state other than the cod button checked maps to google_pay_upi, including
                // nothing checked, when getCheckedRadioButtonId returns -1.
                if (payment_options.getCheckedRadioButtonId() == R.id.cod_option) {
                    order.setPayment_method("cod");
                } else {
                    order.setPayment_method("google_pay_upi");
                }

                // The same, now-changed order object is handed to the host to place.
                communicateFromOrderConfirmationFragment.placeOrderFromShop(order);
            }
        });

        cartRecyclerView.setHasFixedSize(true);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts with no list; line items are pushed only when both the order and its
        // list are non-null, otherwise the adapter keeps its initial empty state.
        cartLineItemAdapter = new CartLineItemAdapter(getContext(), null, true);
        if (order != null) {
            if (order.getLineItems() != null) {
                cartLineItemAdapter.setLineItems(order.getLineItems());
            }
        }
        cartRecyclerView.setAdapter(cartLineItemAdapter);

        // Scroll to the bottom once the layout has been drawn
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // ScrollView clamps the target to its maximum scroll, so aiming 1000 pixels
                    // past the height lands on the bottom; any exception is only logged under
                    // scroll_issue.
                    scroll_view.smoothScrollTo(0, scroll_view.getHeight() + 1000);
                } catch (Exception e) {
                    Log.d("scroll_issue", e.toString());
                }
            }
        }, 200);

        if (order != null) {
            // UPI is offered only when the total, in the smallest currency unit, is at least 200
            // (that is, ₹2.00 once divided by 100) and no bill images are attached; a null bill
            // list holds none.
            if (order.getTotal() >= 200 && (order.getBill_image_urls() == null || order.getBill_image_urls().size() <= 0)) {
                // Example: a total of 150 disables UPI; a total of 250 with one bill image also
                // disables it; 250 with an empty or null bill list enables it.
                upi_option.setEnabled(true);
            } else {
                upi_option.setEnabled(false);
            }

            // Three address modes are handled; getAddress_mode is dereferenced directly, so it
            // must be non-null whenever an order is set.
            if (order.getAddress_mode().equals("keyboard_address")) {
                AddressModel address_keyboard = order.getAddress_keyboard();
                view_text.setText(
                        address_keyboard.getName() + "\n" +
                                address_keyboard.getLine_1() + "\n" +
                                address_keyboard.getLine_2() + "\n" +
                                address_keyboard.getCity() + "\n" +
                                address_keyboard.getPincode()
                );
                // Width, height and weight all 0 collapse the image so only the text takes space
                // in the row.
                view_image.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
            } else if (order.getAddress_mode().equals("handwriting_address")) {
                // Handwritten addresses are shown as an image loaded from its URL, and the text
                // view is collapsed the same zero-size way.
                Glide
                        .with(getContext())
                        .load(order.getAddress_image_url())
                        .into(view_image);
                view_text.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
            } else {
                // Any other mode shows a fixed message instead of an address and collapses the
                // image.
                view_text.setText("அட்ரஸை பெற நாங்கள் உங்களுக்கு கால் செய்வோம்");
                view_image.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
            }

            // This counts line items, not the sum of their quantities; a null list shows 0.
            qty.setText("எ - " + (order.getLineItems() != null ? order.getLineItems().size() : 0));
            // Float division turns units into rupees, e.g. 12345 becomes 123.45 and 200 becomes
            // 2.0.
            total.setText("₹." + order.getTotal() / 100f);
            total_1.setText("\u0bae\u0bc6\u0bbe\u0ba4\u0bcd\u0ba4\u0bae\u0bcd \u20b9." + order.getTotal() / 100f);

            // With a null bill list, none of the thumbnail slots or the bill section change
            // visibility and keep their layout state.
            if (order.getBill_image_urls() != null) {
                for (int i = 0; i < order.getBill_image_urls().size(); i++) {
                    bill_image_add[i].setVisibility(View.VISIBLE);
                    // A final copy of the loop index lets each click listener open its own bill's
                    // URL.
                    final int imageIndex = i;
                    bill_image_add[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tap builds a fresh dialog, so nothing carries over between
                            // openings.
                            final Dialog dialog = new Dialog(getContext());
                            // The title feature must be requested before setContentView adds the
                            // content further down.
                            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                            View billPhotoView = getActivity().getLayoutInflater().inflate(R.layout.bill_photo_view_layout, null);

                            // When the dialog closes, the fullscreen flag is set again on the
                            // activity's decor view; any exception there is only logged.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    try {
                                        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                                                View.SYSTEM_UI_FLAG_FULLSCREEN);
                                    } catch (Exception e) {
                                        Log.d("fs_err", e.toString());
                                    }
                                }
                            });

                            ImageView photoImageView = billPhotoView.findViewById(R.id.bill_photo_image_view);

                            Button closeBillPhotoViewDialog = billPhotoView.findViewById(R.id.close_bill_photo_view_dialog);

                            Button removeBillPhotoButton = billPhotoView.findViewById(R.id.remove_bill_photo);

                            // The remove button in the shared layout is disabled and greyed here,
                            // so a bill can only be viewed from this screen.
                            removeBillPhotoButton.setEnabled(false);
                            removeBillPhotoButton.setTextColor(Color.GRAY);

                            final ProgressBar progressBar = billPhotoView.findViewById(R.id.image_loading_progress_bar);
                            // The spinner stays visible until Glide reports either success or
                            // failure.
                            progressBar.setVisibility(View.VISIBLE);

                            Glide
                                    .with(getContext())
                                    .load(order.getBill_image_urls().get(imageIndex))
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            progressBar.setVisibility(View.INVISIBLE);
                                            // Returning false lets Glide carry on with its default
                                            // handling, such as applying an error drawable to the
                                            // target.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            progressBar.setVisibility(View.INVISIBLE);
                                            // Returning false lets Glide set the loaded drawable
                                            // on photoImageView itself.
                                            return false;
                                        }
                                    })
                                    .into(photoImageView);

                            closeBillPhotoViewDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            // Content is set after all listeners are wired, then the dialog is
                            // shown.
                            dialog.setContentView(billPhotoView);
                            dialog.show();
                        }
                    });
                }
                // Unused slots are hidden: with 2 bill URLs, slots 2 to 4 become INVISIBLE, which
                // still keeps their space.
                for (int i = order.getBill_image_urls().size(); i < 5; i++) {
                    bill_image_add[i].setVisibility(View.INVISIBLE);
                }
                // An empty bill list hides both the container and its label, again as INVISIBLE,
                // so the layout keeps their space.
                if (order.getBill_image_urls().size() == 0) {
                    bill_images.setVisibility(View.INVISIBLE);
                    bill_images_text.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    public void setCommunicateFromOrderConfirmationFragment(CommunicateFromOrderConfirmationFragment communicateFromOrderConfirmationFragment) {
        this.communicateFromOrderConfirmationFragment = communicateFromOrderConfirmationFragment;
    }

    public void setOrder(OrderModel order) {
        this.order = order;
    }

    /**
     * Implemented by the host: goToShopsFragment handles the back button and placeOrderFromShop
     * receives the confirmed order.
     */
    public interface CommunicateFromOrderConfirmationFragment {
        void goToShopsFragment();
        void placeOrderFromShop(OrderModel order);
    }
}
