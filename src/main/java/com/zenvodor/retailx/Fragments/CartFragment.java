/*
 * Renders and edits the user's current cart order and reports cart actions to the hosting
 * activity. onCreateView binds the views, hides four of the five bill-image slots and collapses
 * the live-order banner. onViewCreated reads the placement flags from the arguments, starts
 * loading an order through OrdersViewModel and registers two observers: one draws line items,
 * totals and bill-image slots, the other drives the live-order banner. Every edit, whether from
 * row taps, dialogs or the public methods, goes through OrdersViewModel, and the observer then
 * writes the result back into order_current. The public methods read order_current, so they need
 * at least one observer emission first.
 */
package com.zenvodor.retailx.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;
import com.zenvodor.retailx.Adapters.CartLineItemAdapter;
import com.zenvodor.retailx.Helpers.AnalyticsHelper;
import com.zenvodor.retailx.Helpers.BillImageHelper;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Helpers.MsgHelper;
import com.zenvodor.retailx.Helpers.PermissionsHelper;
import com.zenvodor.retailx.MainActivity;
import com.zenvodor.retailx.Models.LineItem;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ProductModel;
import com.zenvodor.retailx.Models.ShopItemModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.AllProductsViewModel;
import com.zenvodor.retailx.ViewModels.OrdersViewModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Passed to CartLineItemAdapter as its listener, so taps on a row's cells arrive in
 * onLineItemClick along with the row position and the tapped view id.
 */
public class CartFragment extends Fragment implements CartLineItemAdapter.onLineItemListener{
    private View rootView;
    private CartLineItemAdapter adapter;
    private AllProductsViewModel allProductsViewModel;
    private OrdersViewModel ordersViewModel;
    private TextView cart_qty, cart_amount;
    private RecyclerView recyclerView;
    private Button pay;
    private ImageButton openBarcodeScanFragment, clear_cart, open_bills;
    private Button customer_care;
    /**
     * Five fixed bill-image slots. Slot 0 is always present, and slots 1 to 4 are revealed one at
     * a time by the orders observer as images are added, so the count never goes past five.
     */
    private ImageButton[] bill_image_add = new ImageButton[5];
    private TextView bill_image_helper_text;
    /**
     * Both come from the fragment arguments. In bottom mode most controls are hidden or disabled
     * and the scan button closes the barcode scanner. In top mode the list is shown and the
     * live-order banner may be expanded.
     */
    private boolean moving_cart_to_bottom, moving_cart_to_top;
    private LinearLayout custom_product_add;
    private ImageButton custom_product_add_hw;
    /**
     * The numpad-target cell last tapped and its row. It is un-highlighted when a different cell
     * or row is tapped; -1 means nothing has been selected yet.
     */
    private TextView previousClicked;
    private TextView previousNameClicked;
    private int previousPosition=-1;
    private LinearLayout cart_header;
    private ProgressBar cart_loading_progress_bar;
    private boolean is_loading;
    private Button open_explainer_video;
    private Button open_referral;
    /**
     * The newest order pushed by the orders observer. It stays null until the first emission, and
     * the public edit methods dereference it without a null check.
     */
    private OrderModel order_current;
    private LiveData<List<OrderModel>> orders;
    private LiveData<OrderModel> latest_live_order;
    private Observer<List<OrderModel>> ordersObserver;
    private Observer<OrderModel> liveOrderObserver;
    private CommunicateWithMainActivityInterfaceFromCart communicateWithMainActivityInterfaceFromCart;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set once the user closes the banner. Both observers check it, so the banner stays collapsed
     * for the rest of this fragment instance.
     */
    private boolean hide_order_status = false;

    /**
     * Scratch values written by addLineItem. barcode_id_to_add also gates the initial order load
     * in onViewCreated and is reset in onDestroyView.
     */
    private String barcode_id_to_add = "";
    private String product_name_to_add = "";
    private int sale_price_to_add;

    /**
     * True while the handwriting canvas is in custom-product mode. While it is set, the orders
     * observer does not call showInputsAfterLoad.
     */
    private boolean in_custom_product_add_mode = false;
    /**
     * Starts at -1 so the first non-empty list scrolls to its last row. After that, a scroll
     * happens only when the line count grows.
     */
    private int line_items_size = -1;

    private TextView help_text;
    private LinearLayout order_status;
    private TextView order_id, order_time, order_total, order_qty, order_status_text;
    private SeekBar order_status_seek;
    private ImageButton close_order_status;

    /**
     * Request codes for bill photos. The gallery code goes to the activity's
     * startActivityForResult, so that result is delivered to the activity, not to this fragment.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 9984;
    public static final int REQUEST_GALLERY_IMAGE = 9985;
    /**
     * Public state for the add-bill-photo dialog. The two fields are filled when the dialog is
     * built, and billImageBitmaps caches the downloaded bill images.
     */
    public ProgressBar image_saving_progress_bar = null;
    public Dialog billPhotoDialog = null;
    public List<Bitmap> billImageBitmaps = new ArrayList<>();

    /**
     * Inflates the cart layout and binds every view that later methods use. Only layout-level
     * setup happens here; listeners and observers are attached in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.cart_fragment, container, false);
        cart_qty = rootView.findViewById(R.id.cart_qty);
        cart_amount = rootView.findViewById(R.id.cart_amount);
        recyclerView = rootView.findViewById(R.id.cart);
        // The list's own size does not depend on its content, so RecyclerView can skip a full
        // relayout on every adapter change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        pay = rootView.findViewById(R.id.pay_button);
        openBarcodeScanFragment = rootView.findViewById(R.id.open_barcode_scan);
        clear_cart = rootView.findViewById(R.id.clear_cart_button);
        open_bills = rootView.findViewById(R.id.open_orders);
        customer_care = rootView.findViewById(R.id.customer_care);
        bill_image_helper_text = rootView.findViewById(R.id.bill_image_helper_text);
        bill_image_add[0] = rootView.findViewById(R.id.bill_image_add_1);
        bill_image_add[1] = rootView.findViewById(R.id.bill_image_add_2);
        bill_image_add[2] = rootView.findViewById(R.id.bill_image_add_3);
        bill_image_add[3] = rootView.findViewById(R.id.bill_image_add_4);
        bill_image_add[4] = rootView.findViewById(R.id.bill_image_add_5);
        // Slot 0 stays visible as the first add-image button; the orders observer reveals slots 1
        // to 4 later.
        for(int i=1; i<5; i++){
            bill_image_add[i].setVisibility(View.INVISIBLE);
        }

        // Only these accounts see the recent orders button; for everyone else it is collapsed
        if(!GlobalData.getInstance().getUser().getPhone_number().contains("1234567890")
                && !GlobalData.getInstance().getUser().getPhone_number().contains("9000000002")
                && !GlobalData.getInstance().getUser().getPhone_number().contains("9000000003")
                && !GlobalData.getInstance().getUser().getPhone_number().contains("9000000004")
                && !GlobalData.getInstance().getUser().getPhone_number().contains("900000005")
        ) {
            // For accounts outside the list, the recent-orders button gets weight 0 and the
            // neighbouring buttons get larger weights, so they share its space in the weighted
            // chain. Hiding it alone would leave an empty gap.
            open_bills.setVisibility(View.INVISIBLE);
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout constraintLayout = rootView.findViewById(R.id.cart_main_layout);
            constraintSet.clone(constraintLayout);
            constraintSet.setHorizontalWeight(R.id.open_orders, 0);
            constraintSet.setHorizontalWeight(R.id.pay_button, 1.5f);
            constraintSet.setHorizontalWeight(R.id.cart_qty, 1.2f);
            constraintSet.setHorizontalWeight(R.id.cart_amount, 1.2f);
            constraintSet.applyTo(constraintLayout);
        }
        cart_loading_progress_bar = rootView.findViewById(R.id.cart_loading_progress_bar);
        cart_header = rootView.findViewById(R.id.cart_header);
        custom_product_add = rootView.findViewById(R.id.custom_product_add);
        custom_product_add_hw = rootView.findViewById(R.id.custom_product_add_hw);
        open_explainer_video = rootView.findViewById(R.id.open_explainer_video);
        open_referral = rootView.findViewById(R.id.open_referral);
        help_text = rootView.findViewById(R.id.help_text);

        order_status = rootView.findViewById(R.id.order_status);
        order_id = rootView.findViewById(R.id.order_id);
        order_time = rootView.findViewById(R.id.order_time);
        order_total = rootView.findViewById(R.id.order_total);
        order_qty = rootView.findViewById(R.id.order_qty);
        order_status_text = rootView.findViewById(R.id.order_status_text);
        order_status_seek = rootView.findViewById(R.id.order_status_seek);
        close_order_status = rootView.findViewById(R.id.close_order_status);

        // Returning true consumes every touch, so the progress bar only displays status and cannot
        // be dragged.
        order_status_seek.setOnTouchListener((v, event) -> true);

        // The banner is hidden by shrinking it to 1x1 rather than by visibility, because
        // toggleVisibility sets the banner's visibility along with the other controls. It only
        // shows once an observer widens it again.
        ViewGroup.LayoutParams params = order_status.getLayoutParams();
        params.height = 1;
        params.width = 1;
        order_status.setLayoutParams(params);
        return rootView;
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Wires the view models, observers and click handlers. The argument flags must be read before
     * the observers are built, because the observers branch on them.
     */
    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view models are scoped to the activity, so other fragments of the same activity
        // share these instances and see the same orders LiveData.
        mFirebaseAnalytics = FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics();
        ordersViewModel = new ViewModelProvider(getActivity()).get(OrdersViewModel.class);
        allProductsViewModel = new ViewModelProvider(getActivity()).get(AllProductsViewModel.class);
        orders = ordersViewModel.getOrders();
        latest_live_order = ordersViewModel.getLatestLiveOrder();

        // Tapping the banner asks the activity to switch to its third page. Nothing happens if the
        // callback is not set yet.
        order_status.setOnClickListener(v -> {
            if(communicateWithMainActivityInterfaceFromCart != null){
                communicateWithMainActivityInterfaceFromCart.setPage(R.id.page_3);
                AnalyticsHelper.openLiveOrderClicked();
            }
        });

        // Closing collapses the banner the same way onCreateView does. hide_order_status keeps the
        // observers from widening it again.
        close_order_status.setOnClickListener(v -> {
            ViewGroup.LayoutParams params = order_status.getLayoutParams();
            params.height = 1;
            params.width = 1;
            order_status.setLayoutParams(params);
            hide_order_status = true;
            AnalyticsHelper.hideLiveOrderClicked();
        });

        try{
            // The button label is set in code, and any failure is only logged.
            pay.setText("ஆடர்");
        }
        catch (Exception e){
            Log.d("text_set", e.toString());
        }

        // getArguments() must be non-null here. Missing keys read as false, which gives normal
        // placement with no initial load.
        Bundle args = getArguments();
        // The adapter receives the bottom-mode flag straight from the arguments, which are read
        // into the fields on the next lines.
        adapter = new CartLineItemAdapter(getContext(), this, args.getBoolean("moving_cart_to_bottom"));
        recyclerView.setAdapter(adapter);
        moving_cart_to_bottom = args.getBoolean("moving_cart_to_bottom");
        moving_cart_to_top = args.getBoolean("moving_cart_to_top");
        is_loading = args.getBoolean("initial_load");

        // On initial load the spinner shows and the controls are hidden. They return when the
        // orders observer receives an order that has an id.
        if(is_loading){
            cart_loading_progress_bar.setVisibility(View.VISIBLE);
            toggleVisibility(View.INVISIBLE);
            if(communicateWithMainActivityInterfaceFromCart != null) {
                communicateWithMainActivityInterfaceFromCart.hideInputsWhileLoad();
            }
        }
        else{
            cart_loading_progress_bar.setVisibility(View.INVISIBLE);
            toggleVisibility(View.VISIBLE);
            if(!moving_cart_to_bottom){
                if(communicateWithMainActivityInterfaceFromCart != null) {
                    communicateWithMainActivityInterfaceFromCart.showInputsAfterLoad();
                }
            }
        }

        // Only in normal placement, on initial load, with no pending barcode. A launch intent
        // whose path is exactly "/order" is passed on so its id query parameter can be loaded. Any
        // other path, no data or no intent loads the latest building order. For example, a link
        // with path "/order" and query "id=abc" leads to getOrderById("abc").
        if(!moving_cart_to_top && !moving_cart_to_bottom){
            if((barcode_id_to_add == null || barcode_id_to_add.equals("")) && is_loading){
                Intent intent = getActivity().getIntent();
                if(intent != null){
                    Uri intent_data = intent.getData();
                    if(intent_data != null){
                        String type = intent_data.getPath();
                        if(type != null){
                            if(type.equals("/order")){
                                loadOrderFromIntent(intent);
                            }
                            else{
                                loadOrderFromIntent(null);
                            }
                        }
                        else {
                            loadOrderFromIntent(null);
                        }
                    }
                    else {
                        loadOrderFromIntent(null);
                    }
                }
                else{
                    loadOrderFromIntent(null);
                }

            }
        }
        else {
            // Bottom mode marks the scan button red. Top mode shows the list and header at once,
            // without waiting for the observer.
            if (moving_cart_to_bottom) {
                openBarcodeScanFragment.setImageResource(R.drawable.barcode_red);
            }
            else {
                recyclerView.setVisibility(View.VISIBLE);
                cart_header.setVisibility(View.VISIBLE);
                toggleVisibility(View.VISIBLE);
                openBarcodeScanFragment.setImageResource(R.drawable.barcode_icon);
            }
        }

        // Runs on every orders emission. It disables pay and clear first and re-enables them only
        // when the cart is not empty and not in bottom mode, so a cart emptied elsewhere greys
        // them out again.
        ordersObserver = new Observer<List<OrderModel>>() {
            @Override
            public void onChanged(List<OrderModel> orderModelList) {
                pay.setEnabled(false);
                pay.setTextColor(Color.GRAY);
                clear_cart.setEnabled(false);
                clear_cart.setColorFilter(Color.GRAY);
                // Only the first order of the list is shown and edited; the rest are ignored.
                order_current = orderModelList.get(0);

                List<LineItem> lineItemList = order_current.getLineItems();
                if(lineItemList!=null){
                    // A cart counts as non-empty when it has line items or at least one bill
                    // image, so an order made only of photos can still be paid.
                    if(lineItemList.size() > 0 || (order_current != null && order_current.getBill_image_urls().size() > 0 )){
                        if(!moving_cart_to_bottom){
                            pay.setEnabled(true);
                            pay.setTextColor(getActivity().getResources().getColor(R.color.important_stuff));
                            clear_cart.setEnabled(true);
                            clear_cart.setColorFilter(getActivity().getResources().getColor(R.color.important_stuff));
                        }
                    }
                     adapter.setLineItems(lineItemList);
                     adapter.notifyDataSetChanged();
                    // Scrolls only when lines were added, such as going from 3 to 4, not on edits
                    // or removals. The 200 ms delay runs the scroll after the refresh just queued.
                    if(lineItemList.size() > line_items_size){
                        new android.os.Handler().postDelayed(() -> recyclerView.scrollToPosition(lineItemList.size()-1),
                                200);
                    }

                    // The label shows the number of lines, not the sum of their quantities.
                    cart_qty.setText("எ - "+ lineItemList.size());
                    // Totals are in hundredths, and float division gives the rupee text. For
                    // example, 12550 shows as "125.5" and 12500 as "125.0".
                    String cart_amount_formatted = order_current.getTotal()/100f + "";
                    cart_amount.setText("₹."+cart_amount_formatted);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        cart_amount.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }

                    line_items_size = lineItemList.size();
                }

                // An order with an id ends the loading state and restores the controls. The search
                // inputs are recoloured only in normal placement and outside custom-product mode.
                if(order_current != null && order_current.getId() != null){
                    toggleVisibility(View.VISIBLE);
                    cart_loading_progress_bar.setVisibility(View.INVISIBLE);
                    if(!moving_cart_to_bottom && !in_custom_product_add_mode){
                        if(communicateWithMainActivityInterfaceFromCart != null) {
                            communicateWithMainActivityInterfaceFromCart.showInputsAfterLoad();
                            communicateWithMainActivityInterfaceFromCart.colorSearchAndSuggestions(R.color.color_handwriting);
                        }
                    }
                }

                // In top mode the banner is expanded only if the user has not closed it and its
                // text is no longer exactly "Status", meaning the live-order observer has filled
                // it.
                if(moving_cart_to_top){
                    if(communicateWithMainActivityInterfaceFromCart != null) {
                        communicateWithMainActivityInterfaceFromCart.colorSearchAndSuggestions(R.color.color_handwriting);
                    }
                    if(!hide_order_status){
                        if(order_status_text.getText()!= null && !order_status_text.getText().equals("Status")){
                            ViewGroup.LayoutParams params = order_status.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            order_status.setLayoutParams(params);
                        }
                    }
                }

                // Slot drawing. With 2 images, slots 0 and 1 show the receipt icon, slot 2 shows
                // the plus icon, and slots 3 and 4 are hidden. With 0 images only slot 0 shows the
                // plus icon. With 5 images all five slots show receipts and no add slot remains.
                if(order_current != null && order_current.getBill_image_urls() != null){
                    if(order_current.getBill_image_urls().size() > 0){
                        bill_image_add[0].setImageDrawable(getResources().getDrawable(R.drawable.ic_receipt));
                        bill_image_add[0].setColorFilter(getResources().getColor(R.color.important_stuff));
                    }
                    else{
                        bill_image_add[0].setImageDrawable(getResources().getDrawable(R.drawable.ic_plus));
                        bill_image_add[0].setColorFilter(getResources().getColor(R.color.background_stuff));
                    }
                    // Slots up to the image count are shown; the one right after the last image offers adding a new one
                    for(int i=1; i<=order_current.getBill_image_urls().size(); i++){
                        if(i < 5 ){
                            if(!moving_cart_to_bottom){
                                bill_image_add[i].setVisibility(View.VISIBLE);
                            }
                            if(i != order_current.getBill_image_urls().size()){
                                bill_image_add[i].setImageDrawable(getResources().getDrawable(R.drawable.ic_receipt));
                                bill_image_add[i].setColorFilter(getResources().getColor(R.color.important_stuff));
                            }
                            else{
                                bill_image_add[i].setImageDrawable(getResources().getDrawable(R.drawable.ic_plus));
                                bill_image_add[i].setColorFilter(getResources().getColor(R.color.background_stuff));
                            }
                        }
                    }
                    // Counts down from slot 4 to just above the image count, hiding each slot and
                    // resetting it to the plus icon. With 2 images it hides 4 and then 3.
                    for(int i=4; i>order_current.getBill_image_urls().size(); i--){
                        bill_image_add[i].setVisibility(View.INVISIBLE);
                        bill_image_add[i].setImageDrawable(getResources().getDrawable(R.drawable.ic_plus));
                        bill_image_add[i].setColorFilter(getResources().getColor(R.color.background_stuff));
                    }

                    // A snapshot of the URLs, so the background thread and the later comparison on
                    // the UI thread both use the list as it was at this emission.
                    final List<String> bill_image_urls = new ArrayList<>(order_current.getBill_image_urls());
                    // Downloads only when the cache is empty, and skips any URL that returns null.
                    // The cache can therefore be shorter than the URL list, and its indexes then
                    // drift from the slot indexes.
                    @SuppressLint("HandlerLeak") Thread thread  =new Thread(() -> {
                        try{
                            List<Bitmap> downloaded = new ArrayList<>();
                            if(billImageBitmaps.isEmpty()){
                                if(bill_image_urls.size() > 0){
                                    for (int i = 0; i < bill_image_urls.size(); i++){
                                        Bitmap bitmap = BillImageHelper.getBitmapFromURL(bill_image_urls.get(i));
                                        if(bitmap != null){
                                            downloaded.add(bitmap);
                                        }
                                    }
                                }
                            }
                            // The fragment may already be detached when the download finishes. In
                            // that case getActivity() is null and the UI update is skipped. The
                            // cache is filled on the UI thread, by one download only, and only
                            // while the order still holds the images downloaded.
                            if(getActivity() != null){
                                getActivity().runOnUiThread(() -> {
                                    if(billImageBitmaps.isEmpty() && bill_image_urls.equals(order_current.getBill_image_urls())){
                                        billImageBitmaps.addAll(downloaded);
                                    }
                                    cart_loading_progress_bar.setVisibility(View.INVISIBLE);
                                });
                            }
                        }
                        catch (Exception e){
                            Log.d("bill_img", e.toString());
                            if(getActivity() != null){
                                getActivity().runOnUiThread(() -> {
                                    cart_loading_progress_bar.setVisibility(View.INVISIBLE);
                                });
                            }
                        }
                    });
                    // The spinner is shown before the thread starts. Both the success and the
                    // failure paths hide it on the UI thread, but only while the fragment is still
                    // attached.
                    cart_loading_progress_bar.setVisibility(View.VISIBLE);
                    thread.start();

                }
            }
        };

        // Drives the live-order banner. Active statuses expand and fill it, terminal statuses
        // ("na", "delivered", "cancelled") collapse it, and a null order or null status leaves it
        // unchanged.
        liveOrderObserver = new Observer<OrderModel>() {
            @Override
            public void onChanged(OrderModel order) {
                try{
                    // Expansion also requires that the user has not closed the banner and that the
                    // cart is not in bottom mode. The text fields are filled either way.
                    if(order != null && order.getProcessing_status() != null && !order.getProcessing_status().equals("na") && !order.getProcessing_status().equals("delivered") && !order.getProcessing_status().equals("cancelled")){
                        if(!hide_order_status && !moving_cart_to_bottom){
                            ViewGroup.LayoutParams params = order_status.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            order_status.setLayoutParams(params);
                        }
                        try{
                            // Shows the id up to its first "-" and the timestamp up to its first
                            // space. For example, "a1b2-c3" shows as "a1b2". A failure here, such
                            // as a null timestamp, is logged and the other fields are still set.
                            order_id.setText(Html.fromHtml("<font color=#ab0d02>Live ஆர்டர் Id - " + "</font><font color=#6a2aeb>"+order.getId().split("-")[0]+"</font>"
                                    + "  (<font color=#ab0d02>date - " + "</font><font color=#6a2aeb>"+order.getUpdated_at_timestamp().split(" ")[0]+"</font>)"));
                        }catch (Exception e){
                            Log.d("order_details",e.toString());
                        }
                        // The total is in hundredths, like the cart total, so 9900 shows as
                        // "99.0".
                        order_total.setText(Html.fromHtml("<font color=#ab0d02>\u20B9." +"</font><font color=#ab0d02>"+(order.getTotal()/100f)+"</font>"));
                        order_qty.setText(Html.fromHtml("<font color=#ab0d02>பொ. எ. - " + "</font><font color=#6a2aeb>"+order.getLineItems().size()+"</font>"));
                        order_status_text.setText(Html.fromHtml("<font color=#ab0d02>Status - " + "</font><font color=#6a2aeb>"+order.getProcessing_status()+"</font>"));

                        // Maps each stage to a progress-bar position from 0 to 4; an unrecognised
                        // status leaves the bar where it was.
                        switch (order.getProcessing_status()){
                            case "placed":
                                order_status_seek.setProgress(0);
                                break;
                            case "confirmed":
                                order_status_seek.setProgress(1);
                                break;
                            case "packed":
                                order_status_seek.setProgress(2);
                                break;
                            case "out_for_delivery":
                                order_status_seek.setProgress(3);
                                break;
                            case "delivered":
                                order_status_seek.setProgress(4);
                                break;
                        }
                    }
                    else {
                        if(order != null && order.getProcessing_status() != null && ( order.getProcessing_status().equals("delivered") || order.getProcessing_status().equals("cancelled") || order.getProcessing_status().equals("na") )){
                            ViewGroup.LayoutParams params = order_status.getLayoutParams();
                            params.height = 1;
                            params.width = 1;
                            order_status.setLayoutParams(params);
                        }
                    }
                }catch (Exception e){
                    Log.d("live_order", e.toString());
                }
            }
        };

        // Both observers use the activity as their lifecycle owner, so they would outlive this
        // view. onDestroyView removes them by the same references.
        orders.removeObserver(ordersObserver);
        orders.observe(getActivity(), ordersObserver);
        latest_live_order.removeObserver(liveOrderObserver);
        latest_live_order.observe(getActivity(), liveOrderObserver);

        // Bottom mode disables recent orders and clear, hides the secondary controls and every
        // shown bill slot, and collapses the banner. This runs after the observers are registered,
        // so it overrides their first pass.
        if(moving_cart_to_bottom){
            open_bills.setEnabled(false);
            open_bills.setColorFilter(Color.GRAY);
            clear_cart.setEnabled(false);
            clear_cart.setColorFilter(Color.GRAY);
            custom_product_add.setVisibility(View.INVISIBLE);
            custom_product_add_hw.setVisibility(View.INVISIBLE);
            open_explainer_video.setVisibility(View.INVISIBLE);
            open_referral.setVisibility(View.INVISIBLE);
            help_text.setVisibility(View.INVISIBLE);
            bill_image_helper_text.setVisibility(View.INVISIBLE);
            // Hides slots 0 through the image count, capped at slot 4, which matches the slots the
            // observer may have shown.
            if(order_current != null && order_current.getBill_image_urls() != null){
                for(int i=0; i<= order_current.getBill_image_urls().size(); i++){
                    if(i < 5 ){
                        bill_image_add[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
            else{
                bill_image_add[0].setVisibility(View.INVISIBLE);
            }
            customer_care.setVisibility(View.INVISIBLE);

            ViewGroup.LayoutParams params = order_status.getLayoutParams();
            params.height = 1;
            params.width = 1;
            order_status.setLayoutParams(params);

        }

        // Pay acts only on a cart with lines or images. Navigation to the addresses screen happens
        // before the analytics, so a failure in the analytics block, such as a missing signed-in
        // user, is only logged.
        pay.setOnClickListener(v -> {
            if(order_current != null && (order_current.getLineItems().size() > 0 || order_current.getBill_image_urls().size() > 0)) {
                communicateWithMainActivityInterfaceFromCart.openAddressesFragment(order_current);

                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_phone", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                    bundle.putString("order_id", (order_current.getId() != null ? order_current.getId() : ""));
                    mFirebaseAnalytics.logEvent("pay_button_click", bundle);
                    mFirebaseAnalytics.logEvent("begin_checkout", bundle);

                    Bundle bundle2 = new Bundle();
                    bundle2.putString("fb_content", new Gson().toJson(order_current));
                    bundle2.putString("fb_content_id", (order_current.getId() != null ? order_current.getId() : ""));
                    bundle2.putString("fb_content_type", "products");
                    bundle2.putInt("fb_num_items", order_current.getLineItems().size());
                    bundle2.putInt("fb_payment_info_available", 0);
                    bundle2.putString("fb_currency", "INR");
                    // The checkout event carries the total converted from hundredths, plus the
                    // serialized order.
                    GlobalData.getInstance().getLogger().logEvent("fb_mobile_initiated_checkout", order_current.getTotal()/100f, bundle2);

                } catch (Exception e) {
                    Log.d("analytics", e.toString());
                }
            }
        });

        // In normal placement the button opens the scanner and recolours the inputs. In bottom
        // mode it hides the cart and asks the activity to close the scanner.
        openBarcodeScanFragment.setOnClickListener(v -> {
            if(!moving_cart_to_bottom){
                communicateWithMainActivityInterfaceFromCart.openBarcodeScanFragment();
                communicateWithMainActivityInterfaceFromCart.colorSearchAndSuggestions(R.color.cart_color);
            }
            else{
                recyclerView.setVisibility(View.INVISIBLE);
                cart_header.setVisibility(View.INVISIBLE);
                toggleVisibility(View.INVISIBLE);
                communicateWithMainActivityInterfaceFromCart.closeBarcodeScanFragment();
            }
        });

        clear_cart.setOnClickListener(v -> {
            confirmOrderClearDialog();
        });

        open_bills.setOnClickListener(v -> {
            communicateWithMainActivityInterfaceFromCart.openRecentOrders();
        });


        // Works only when the canvas holder holds a fragment and that fragment is not the numpad.
        // Each tap flips custom-product mode, sets the icon to red or black to match, and tells
        // the activity; the -1 means no line is targeted.
        custom_product_add_hw.setOnClickListener(v -> {
            Fragment topFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.hw_search_canvas_holder);
            if((topFragment != null) && (!topFragment.getClass().equals(NumpadFragment.class))){
                if(in_custom_product_add_mode){
                    in_custom_product_add_mode = false;
                    custom_product_add_hw.setColorFilter(Color.BLACK);
                    communicateWithMainActivityInterfaceFromCart.customProductAdd(false, "", -1);
                }
                else{
                    in_custom_product_add_mode = true;
                    custom_product_add_hw.setColorFilter(Color.RED);
                    communicateWithMainActivityInterfaceFromCart.customProductAdd(true, "custom_product_add", -1);
                }
            }
        });

        open_explainer_video.setOnClickListener(v -> {
            if(communicateWithMainActivityInterfaceFromCart != null){
                communicateWithMainActivityInterfaceFromCart.openExplainerVideo();

                try{
                    Bundle bundle = new Bundle();
                    bundle.putString("user_phone", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                    mFirebaseAnalytics.logEvent("open_explainer_video_click", bundle);
                    mFirebaseAnalytics.logEvent("tutorial_begin", bundle);
                }
                catch (Exception e){
                    Log.d("analytics", e.toString());
                }
            }
        });

        // Builds the referral dialog. The user's own code is shown and can be copied or shared. A
        // referrer code can be entered only if a 10-character code is not already stored.
        open_referral.setOnClickListener(v -> {
            try{
                AnalyticsHelper.referButtonClicked();
                Dialog dialog = new Dialog(getContext());
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View referralDialogView = getActivity().getLayoutInflater().inflate(R.layout.referral_dialog, null);
                dialog.setOnDismissListener(dialog1 -> {
                    try {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                    }catch (Exception e){
                        Log.d("fs_err", e.toString());
                    }
                });

                dialog.setOnDismissListener(dialog1 -> {
                    try {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                    }catch (Exception e){
                        Log.d("fs_err", e.toString());
                    }
                });

                TextView display_referral = referralDialogView.findViewById(R.id.display_referral_code);
                TextView intro = referralDialogView.findViewById(R.id.referral_code_header1);
                ImageButton share = referralDialogView.findViewById(R.id.share_referral_code);
                ImageButton copy = referralDialogView.findViewById(R.id.copy_referral_code);
                EditText enter_referral_code = referralDialogView.findViewById(R.id.enter_referral_code);
                Button set_code = referralDialogView.findViewById(R.id.set_referral_code);
                Button close_dialog = referralDialogView.findViewById(R.id.close_referral_dialog);
                ProgressBar progressBar = referralDialogView.findViewById(R.id.referrer_set_progress_bar);
                progressBar.setVisibility(View.INVISIBLE);


                // A one-element array so the lambdas below can replace the looked-up referrer,
                // which a plain local could not be.
                final UserModel[] referredByTemp = {null};
                set_code.setEnabled(false);
                set_code.setTextColor(Color.GRAY);

                // A stored code of length 10 counts as already set. The field is made read-only
                // and shows that code, and no watcher is attached.
                if(GlobalData.getInstance().getUser().getReferred_by_code() != null && GlobalData.getInstance().getUser().getReferred_by_code().length() == 10){
                    enter_referral_code.setKeyListener(null);
                    enter_referral_code.setBackground(null);
                    enter_referral_code.setText(GlobalData.getInstance().getUser().getReferred_by_code());
                    intro.setText("நீங்கள் ஏற்கனவே Referral Code உள்ளிட்டுள்ளீர்கள்.");
                }
                else{
                    enter_referral_code.addTextChangedListener(new TextWatcher() {

                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            AnalyticsHelper.referralCodeEnter();
                            // A lookup starts only at exactly 10 characters and only when the
                            // entry differs from the user's own code. The first user whose
                            // my_referral_code matches enables the set button. No match or a
                            // failed query disables it again.
                            if (s.length() == 10 && !s.toString().equals(GlobalData.getInstance().getUser().getMy_referral_code())) {
                                progressBar.setVisibility(View.VISIBLE);
                                FirestoreInstanceForUse.getInstance().getUserRef().whereEqualTo("my_referral_code", enter_referral_code.getText().toString()).get().addOnCompleteListener(task -> {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    if(task.isSuccessful()){
                                        List<DocumentSnapshot> documents = task.getResult().getDocuments();
                                        if(documents.size() > 0){
                                            UserModel userModel = documents.get(0).toObject(UserModel.class);
                                            set_code.setEnabled(true);
                                            set_code.setTextColor(getResources().getColor(R.color.important_stuff));
                                            referredByTemp[0] = userModel;
                                        }
                                        else{
                                            set_code.setEnabled(false);
                                            set_code.setTextColor(Color.GRAY);
                                            referredByTemp[0] = null;
                                            Toast.makeText(getContext(), "Please Check the Code", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else{
                                        set_code.setEnabled(false);
                                        set_code.setTextColor(Color.GRAY);
                                        referredByTemp[0] = null;
                                        Toast.makeText(getContext(), "Please Check the Code", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            else{
                                set_code.setEnabled(false);
                                set_code.setTextColor(Color.GRAY);
                                referredByTemp[0] = null;
                            }
                        }
                    });
                }
                // Shows the user's own referral code, whichever branch ran above.
                display_referral.setText(GlobalData.getInstance().getUser().getMy_referral_code());

                share.setOnClickListener(v1 -> {
                    try {
                        AnalyticsHelper.shareButtonFromDialogClicked();
                        ((MainActivity) getActivity()).shareHelper();
                    }catch (Exception e){
                        Log.d("share_err", e.toString());
                    }
                });

                // Copies the user's own code to the clipboard. Any failure is only logged.
                copy.setOnClickListener(v1 -> {
                    try {
                        AnalyticsHelper.copyReferralCodeButtonClicked();
                        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("referral_code", GlobalData.getInstance().getUser().getMy_referral_code());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getContext(), "referral code copied", Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        Log.d("copy_err", e.toString());
                    }
                });

                // Stores the entered code lowercased along with the referrer's phone number, locks
                // the field, and writes the whole user object back to its Firestore document.
                set_code.setOnClickListener(v1 -> {
                    GlobalData.getInstance().getUser().setReferred_by_code(enter_referral_code.getText().toString().toLowerCase());
                    if(referredByTemp[0] != null) {
                        GlobalData.getInstance().getUser().setReferred_by_phone_num(referredByTemp[0].getPhone_number());
                    }
                    Toast.makeText(getContext(), "Referral Code Set", Toast.LENGTH_LONG).show();
                    enter_referral_code.setKeyListener(null);
                    enter_referral_code.setBackground(null);
                    set_code.setEnabled(false);
                    set_code.setTextColor(Color.GRAY);
                    FirestoreInstanceForUse.getInstance().getUserRef().document(GlobalData.getInstance().getUser().getId()).set(GlobalData.getInstance().getUser());
                    AnalyticsHelper.referralCodeSet(enter_referral_code.getText().toString(), referredByTemp[0].getPhone_number());
                });

                close_dialog.setOnClickListener(v1 -> {
                    dialog.dismiss();
                });

                dialog.setContentView(referralDialogView);
                dialog.show();
            }catch (Exception e){
                Log.d("referral_dialog", e.toString());
            }

        });

        // The button text becomes the reseller's store name with its phone number, after
        // whitespace is stripped and the number is formatted. It is only set when the user, name
        // and phone are all present.
        if(GlobalData.getInstance().getUser() != null && GlobalData.getInstance().getUser().getReseller_store_name() != null && GlobalData.getInstance().getUser().getReseller_phone() != null){
            String phone = GlobalData.getInstance().getUser().getReseller_phone();
            phone = phone.replaceAll("\\s+", "");
            phone = MsgHelper.formatPhoneNumber(phone);
            customer_care.setText(GlobalData.getInstance().getUser().getReseller_store_name() + " (" + phone + ")");
        }

        // Opens a dialog with message, call and close actions. Each action reads the reseller
        // phone again, so changes to the user after onViewCreated are used.
        customer_care.setOnClickListener(v -> {
            AnalyticsHelper.customerCareClicked();
            Dialog dialog = new Dialog(getContext());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View customerCareDialog = getActivity().getLayoutInflater().inflate(R.layout.customer_care_dialog, null);

            dialog.setOnDismissListener(dialog1 -> {
                try {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                }catch (Exception e){
                    Log.d("fs_err", e.toString());
                }
            });

            Button whatsapp = customerCareDialog.findViewById(R.id.whatsapp_msg);
            Button call = customerCareDialog.findViewById(R.id.call);
            Button closeDialog = customerCareDialog.findViewById(R.id.close_dialog);

            whatsapp.setOnClickListener(v1 -> {
                try {
                    PackageManager packageManager = getContext().getPackageManager();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    AnalyticsHelper.msgCustomerCare();
                    // The number is the formatted reseller phone, or a fixed fallback when it is
                    // missing, prefixed with "+91". The greeting is URL-encoded as UTF-8 before it
                    // is added to the query.
                    String url = "https://api.whatsapp.com/send?phone="+ "+91" + (GlobalData.getInstance().getUser() != null && GlobalData.getInstance().getUser().getReseller_phone() != null ? MsgHelper.formatPhoneNumber(GlobalData.getInstance().getUser().getReseller_phone().replaceAll("\\s+", "")) : "9000000006") +"&text=" + URLEncoder.encode("To "+ (GlobalData.getInstance().getReseller_store_name() != null ? GlobalData.getInstance().getReseller_store_name() : "Storefront") + " Customer Care - ", "UTF-8");
                    i.setPackage("com.whatsapp");
                    i.setData(Uri.parse(url));
                    // When no WhatsApp app can handle the intent, nothing happens and no message
                    // is shown; only an exception shows the toast.
                    if (i.resolveActivity(packageManager) != null) {
                        getActivity().startActivity(i);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Unable to open WhatsApp", Toast.LENGTH_LONG).show();
                }
            });

            call.setOnClickListener(v1 -> {
                try {
                    AnalyticsHelper.callCustomerCare();
                    // ACTION_DIAL only opens the dialer with the number filled in. It places no
                    // call, so no call permission is needed.
                    Uri customer_care_tel_uri = Uri.parse("tel:" + ( GlobalData.getInstance().getUser() != null && GlobalData.getInstance().getUser().getReseller_phone() != null ? MsgHelper.formatPhoneNumber(GlobalData.getInstance().getUser().getReseller_phone().replaceAll("\\s+", "")) : "9000000006") );
                    startActivity(new Intent(Intent.ACTION_DIAL, customer_care_tel_uri));
                } catch (Exception e){
                    Toast.makeText(getContext(), "Unable to Call", Toast.LENGTH_LONG).show();
                }
            });

            closeDialog.setOnClickListener(v1 -> {
                dialog.dismiss();
                try {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                }catch (Exception e){
                    Log.d("fs_err", e.toString());
                }
            });
            dialog.setContentView(customerCareDialog);
            dialog.show();
        });


        // One handler per slot. finalI is a final copy of the loop index for the lambda.
        for(int i=0; i<5; i++){
            final int finalI = i;
            bill_image_add[i].setOnClickListener(v -> {
                // A slot below the image count opens the viewer for that image; any other slot
                // opens the add dialog. With 2 images, slots 0 and 1 view and slot 2 adds.
                if(order_current != null && finalI < order_current.getBill_image_urls().size()){

                    try{
                        AnalyticsHelper.viewBillImageClicked();
                        Dialog dialog = new Dialog(getContext());
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        View billPhotoViewDialog = getActivity().getLayoutInflater().inflate(R.layout.bill_photo_view_layout, null);

                        dialog.setOnDismissListener(dialog1 -> {
                            try {
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                            }catch (Exception e){
                                Log.d("fs_err", e.toString());
                            }
                        });

                        ImageView imageView = billPhotoViewDialog.findViewById(R.id.bill_photo_image_view);
                        Button closeDialog = billPhotoViewDialog.findViewById(R.id.close_bill_photo_view_dialog);
                        Button remove_photo = billPhotoViewDialog.findViewById(R.id.remove_bill_photo);
                        ProgressBar image_loading_progress_bar = billPhotoViewDialog.findViewById(R.id.image_loading_progress_bar);
                        image_loading_progress_bar.setVisibility(View.VISIBLE);

                        // Removes the image in the order through the view model, then drops the
                        // same index from the bitmap cache. If the cache is shorter, the remove
                        // throws and is only logged.
                        remove_photo.setOnClickListener(view1 -> {
                            ordersViewModel.removeBillImage(finalI, 0);
                            try{
                                billImageBitmaps.remove(finalI);
                            }
                            catch (Exception e){
                                Log.d("bill_img", e.toString());
                            }
                            dialog.dismiss();
                            AnalyticsHelper.imageRemoveClicked();
                            try {
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                            }catch (Exception e){
                                Log.d("fs_err", e.toString());
                            }
                        });

                        // Loads the image by URL with Glide. Both callbacks return false, so Glide
                        // still sets the result or error on the ImageView, and the listener only
                        // hides the spinner.
                        Glide.with(getContext()).load(order_current.getBill_image_urls().get(finalI)).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                image_loading_progress_bar.setVisibility(View.INVISIBLE);
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                image_loading_progress_bar.setVisibility(View.INVISIBLE);
                                return false;
                            }
                        }).into(imageView);

                        closeDialog.setOnClickListener(view2 -> {
                            dialog.dismiss();
                            try {
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                            }catch (Exception e){
                                Log.d("fs_err", e.toString());
                            }
                        });
                        dialog.setContentView(billPhotoViewDialog);
                        dialog.show();
                    }
                    catch (Exception e){
                        Log.d("bill_photo_view_dialog", e.toString());
                    }
                }
                else{
                    try{
                        AnalyticsHelper.addBillImageClicked();
                        // The dialog and its progress bar are kept in the public fields rather
                        // than locals, so they outlive this click handler.
                        billPhotoDialog = new Dialog(getContext());
                        billPhotoDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        View billPhotoDialogLayout = getActivity().getLayoutInflater().inflate(R.layout.bill_photo_layout, null);

                        billPhotoDialog.setOnDismissListener(dialog1 -> {
                            try {
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                            }catch (Exception e){
                                Log.d("fs_err", e.toString());
                            }
                        });
                        Button closeDialog = billPhotoDialogLayout.findViewById(R.id.close_bill_photo_dialog);
                        Button openCameraBtn = billPhotoDialogLayout.findViewById(R.id.open_camera);
                        Button openGalleryBtn = billPhotoDialogLayout.findViewById(R.id.open_gallery);
                        image_saving_progress_bar = billPhotoDialogLayout.findViewById(R.id.image_saving_progress_bar);
                        image_saving_progress_bar.setVisibility(View.INVISIBLE);

                        closeDialog.setOnClickListener(view1 -> {
                            billPhotoDialog.dismiss();
                            try {
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                            }catch (Exception e){
                                Log.d("fs_err", e.toString());
                            }
                        });

                        // The camera needs both the camera and storage permissions. A tap with
                        // either one missing only asks for it, using that permission's request
                        // code, and does not start the capture.
                        openCameraBtn.setOnClickListener(view1 -> {
                            AnalyticsHelper.addImageFromCameraClicked();
                            try{
                                if(ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                    if(ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                                        BillImageHelper.imageCaptureIntent(getActivity());
                                    }
                                    else{
                                        PermissionsHelper.requestWriteToStoragePermission(getActivity(), getContext(), PermissionsHelper.REQUEST_STORAGE_FOR_IMAGE_CAPTURE);
                                    }
                                }
                                else{
                                    PermissionsHelper.requestCameraPermission(getActivity(), getContext(), PermissionsHelper.REQUEST_CAMERA_BILL_CAPTURE);
                                }
                            }
                            catch (Exception e){
                                Log.d("open_camera", e.toString());

                            }
                        });

                        // The gallery picker needs storage permission; a missing permission is
                        // requested with the gallery request code instead of opening the picker.
                        openGalleryBtn.setOnClickListener(view1 -> {
                            AnalyticsHelper.addImageFromGalleryClicked();
                            try{
                                if(ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==  PackageManager.PERMISSION_GRANTED){
                                    try{
                                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        getActivity().startActivityForResult(photoPickerIntent, REQUEST_GALLERY_IMAGE);
                                    }
                                    catch (Exception e){
                                        Toast.makeText(getContext(), "Cannot open Gallery", Toast.LENGTH_LONG).show();
                                    }
                                }
                                else{
                                    PermissionsHelper.requestWriteToStoragePermission(getActivity(), getContext(), PermissionsHelper.REQUEST_STORAGE_FOR_IMAGE_GALLERY);
                                }
                            }
                            catch (Exception e){
                                Log.d("open_gallery", e.toString());
                            }
                        });

                        billPhotoDialog.setContentView(billPhotoDialogLayout);
                        billPhotoDialog.show();
                    }
                    catch (Exception e){
                        Log.d("bill_photo_dialog", e.toString());
                    }

                }
            });
        }}

    /**
     * Clears the pending barcode and removes both observers. Because they are bound to the
     * activity's lifecycle, they would otherwise keep updating views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        barcode_id_to_add = "";
        orders.removeObserver(ordersObserver);
        latest_live_order.removeObserver(liveOrderObserver);
    }

    /**
     * Handles a tap on a cart row cell. In normal placement, the name cell opens the handwriting
     * canvas for that line's description, remove deletes the line, and qty, price or amount open
     * the numpad. In bottom mode only remove acts.
     */
    @Override
    public void onLineItemClick(int position, int viewId, float val, TextView textView) {
        if(!moving_cart_to_bottom) {
            // The previous highlight is cleared only when the new tap is on a different view id or
            // row, so tapping the same cell again keeps it.
            if (previousClicked != null && textView != null) {
                if (previousClicked.getId() != textView.getId() || position != previousPosition) {
                    previousClicked.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            String operationString = "no_match";
            switch (viewId) {
                case R.id.name:
                    operationString = "name";
                    // the canvas takes the line's description
                    communicateWithMainActivityInterfaceFromCart.customProductAdd(true, "line_item_desc", position);
                    break;
                case R.id.qty:
                    operationString = "qty";
                    break;
                case R.id.price:
                    operationString = "price";
                    break;
                case R.id.amount:
                    operationString = "amount";
                    break;
                case R.id.remove_line_item:
                    operationString = "remove";
                    ordersViewModel.removeLineItem(position, 0);
                    communicateWithMainActivityInterfaceFromCart.closeNumpad();
                    break;
            }
            // Name and remove skip this block. An unmatched view id still opens the numpad with
            // "no_match".
            if (!operationString.equals("remove") && !operationString.equals("name")) {
                if (textView != null) {
                    previousClicked = textView;
                    previousPosition = position;
                }
                communicateWithMainActivityInterfaceFromCart.openNumpad(operationString, position, val, textView);
                clearColorOfPreviousNameClicked();
                custom_product_add_hw.setColorFilter(Color.BLACK);
            }
        }
        else{
            // Bottom mode clears any highlight and only handles removal.
            if(textView != null){
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
            if(previousNameClicked != null){
                previousNameClicked.setBackgroundColor(Color.TRANSPARENT);
            }
            if(viewId == R.id.remove_line_item){
                ordersViewModel.removeLineItem(position, 0);
            }
        }
    }

    /**
     * Adds one product to the cart, using its first variant only. An existing line with the same
     * barcode has its quantity raised. A new product gets a line priced from its first shop item,
     * or from the MRP when it has no shop item, in which case a shop item is created too. Any
     * exception, for example before order_current is first set, is logged and nothing is added.
     */
    public void addLineItem(ProductModel productModel, int qty, int price){
        try {
            barcode_id_to_add = productModel.getVariants().get(0).getBarcode_id();
            product_name_to_add = productModel.getVariants().get(0).getTotal_name_tamil()+ " " + productModel.getVariants().get(0).getSize() + " " + productModel.getVariants().get(0).getUnit();
            ArrayList<ShopItemModel> shopItemModels = productModel.getVariants().get(0).getShop_items();
            List<LineItem> lineItemList = order_current.getLineItems();
            int idx = 0;
            int old_qty = 0;
            // A linear scan by barcode. idx stops at the match, or ends equal to the size when
            // none matches.
            for(LineItem lineItem : lineItemList){
                if(lineItem.getProduct().getVariants().get(0).getBarcode_id().equals(barcode_id_to_add)){
                    old_qty = lineItem.getQty();
                    break;
                }
                else{
                    idx++;
                }
            }
            // Not already in the cart
            if(idx == lineItemList.size()){
                idx = -1;
            }

            if(idx==-1){
                // For a new line, the shop item's sale price wins. Otherwise the MRP is used, and
                // a shop item with that price for sale and both wholesale prices is created and
                // saved, so the next add finds it.
                if(shopItemModels != null && shopItemModels.size() > 0){
                    sale_price_to_add = productModel.getVariants().get(0).getShop_items().get(0).getSale_price();
                }
                else{
                    if(shopItemModels == null){
                        shopItemModels = new ArrayList<>();
                    }
                    sale_price_to_add = productModel.getVariants().get(0).getMrp();
                    ShopItemModel shopItemModel = new ShopItemModel();
                    GlobalData globalData = GlobalData.getInstance();
                    shopItemModel.setId(MiscHelper.uniqueId());
                    shopItemModel.setShop_id(globalData.getShop_id());
                    shopItemModel.setBarcode_id(barcode_id_to_add);
                    shopItemModel.setSale_price(sale_price_to_add);
                    shopItemModel.setWholesale_price1(sale_price_to_add);
                    shopItemModel.setWholesale_price2(sale_price_to_add);
                    shopItemModels.add(shopItemModel);
                    productModel.getVariants().get(0).setShop_items(shopItemModels);
                    Log.d("price_update_debug", "addLineItem ShopItem Create");
                    allProductsViewModel.createOrUpdateShopItem(shopItemModel);
                }
                // A price of -1 means the caller has no price, so the sale price chosen above is
                // used. The amount is price times qty; for example, 2500 times 2 gives 5000.
                if(price == -1){
                    ordersViewModel.addLineItem(new LineItem(product_name_to_add, qty, sale_price_to_add, sale_price_to_add*qty, barcode_id_to_add, productModel), 0);
                }
                else{
                    ordersViewModel.addLineItem(new LineItem(product_name_to_add, qty, price, price*qty, barcode_id_to_add, productModel), 0);
                }
            }
            else{
                // The new quantity is passed scaled by 100. An existing 2 plus 1 gives 300.
                updateLineItem("qty", idx, (old_qty + qty)*100);
            }

            // Analytics report the MRP converted from hundredths, even when a sale price or an
            // explicit price was used.
            Bundle bundle = new Bundle();
            bundle.putString("user_phone", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            bundle.putString("price", Float.toString(productModel.getVariants().get(0).getMrp()/100f));
            bundle.putString("product", productModel.getVariants().get(0).getTotal_name_tamil());
            mFirebaseAnalytics.logEvent("add_to_cart", bundle);

            Bundle bundle2 = new Bundle();
            bundle2.putString("fb_content", productModel.getVariants().get(0).getTotal_name_tamil());
            bundle2.putString("fb_content_id", productModel.getVariants().get(0).getBarcode_id());
            bundle2.putString("fb_content_type", "product");
            bundle2.putString("fb_currency", "INR");
            GlobalData.getInstance().getLogger().logEvent("fb_mobile_add_to_cart", productModel.getVariants().get(0).getMrp()/100f, bundle2);
        }
        catch (Exception e){
            Log.d("cart_add_item", e.toString());
        }
    }

    /**
     * Sends the text to the view model for the line at this position.
     */
    public void addDescriptionToLineItem(String description, int position) {
        ordersViewModel.updateLineItemDescription(position, 0, description);
    }

    /**
     * Clears the highlight on the last tapped name cell, if there is one.
     */
    public void clearColorOfPreviousNameClicked(){
        if(previousNameClicked != null){
            previousNameClicked.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Passes the numpad result to the matching view-model update. Any other operation string is
     * ignored.
     */
    private void updateLineItemHelper(String operationString, int position, int val){
        switch (operationString){
            case "qty":
                ordersViewModel.updateLineItemQty(position, 0, val);
                break;
            case "price":
                Log.d("price_update_debug", "UpdateLineItemPrice Cart");
                ordersViewModel.updateLineItemPrice(position, 0, val);
                break;
            case "amount":
                Log.d("price_update_debug", "UpdateLineItemAmount Cart");
                ordersViewModel.updateLineItemAmount(position, 0, val);
                break;
        }
    }

    /**
     * Asks for confirmation before clearing. Yes clears the order and sets the activity's badge to
     * 0; no only dismisses. Every path re-applies the activity's system UI flags, and failures
     * there are only logged.
     */
    private void confirmOrderClearDialog()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setMessage("நீங்கள் நிச்சயமாக ஆர்டரை அழிக்க விரும்புகிறீர்களா?" + "\n");
        builder.setPositiveButton("ஆமாம்",
                (dialog, which) -> {
                    ordersViewModel.clearOrder(0);
                    if(communicateWithMainActivityInterfaceFromCart != null){
                        communicateWithMainActivityInterfaceFromCart.setBadge(0);
                    }
                    try{
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                    }
                    catch (Exception e){
                        Log.d("fs_err", e.toString());
                    }
                });
        builder.setNegativeButton("இல்லை",
                (dialog, which) -> {
                    dialog.dismiss();
                    try{
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                    }
                    catch (Exception e){
                        Log.d("fs_err", e.toString());
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dialog1 -> {
            try{
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
            }
            catch (Exception e){
                Log.d("fs_err", e.toString());
            }
        });

        dialog.show();
    }

    /**
     * Public entry point used by the activity after numpad input, and by addLineItem for quantity
     * changes.
     */
    public void updateLineItem(String operationString, int position, int val){
        updateLineItemHelper(operationString,position,val);
    }

    /**
     * Lowers the quantity of the first line with this barcode by one, or removes the line when it
     * would reach 0. For example, qty 3 becomes 200 and qty 1 is removed. With no match the index
     * equals the size, get throws, and the catch logs it, so nothing changes.
     */
    public void decreaseLineItemQty(String barcode_id){
        List<LineItem> cart_line_items = order_current.getLineItems();
        int barcode_idx = 0;
        while (barcode_idx<cart_line_items.size() && !cart_line_items.get(barcode_idx).getBarcode_id().equals(barcode_id)){
            barcode_idx++;
        }
        try{
            if((cart_line_items.get(barcode_idx).getQty()-1) > 0){
                updateLineItem("qty", barcode_idx, ((cart_line_items.get(barcode_idx).getQty() - 1)*100));
            }
            else{
                ordersViewModel.removeLineItem(barcode_idx, 0);
            }
        }
        catch (Exception e){
            Log.d("order",e.toString());
        }

    }

    /**
     * Removes only the first line whose barcode matches the product's first variant. With no
     * match, nothing is sent to the view model.
     */
    public void removeLineItem(ProductModel productModel){
        String barcode_id = productModel.getVariants().get(0).getBarcode_id();
        List<LineItem> lineItemList = order_current.getLineItems();
        int idx = 0;
        for(LineItem lineItem : lineItemList){
            if(lineItem.getBarcode_id().equals(barcode_id)){
                break;
            }
            else{
                idx++;
            }
        }
        // Not in the cart
        if(idx == lineItemList.size()){
            idx = -1;
        }
        if(idx != -1){
            ordersViewModel.removeLineItem(idx, 0);
        }
    }

    /**
     * Collects the index of every line whose product id matches, and sends them in one call.
     * Nothing here removes them one at a time, which would shift the later indexes.
     */
    public void removeAllVariants(ProductModel productModel){
        List<LineItem> cart_line_items = order_current.getLineItems();

        List<Integer> ids_for_removal = new ArrayList<>();
        for(int i=0; i<cart_line_items.size(); i++){
            if(cart_line_items.get(i).getProduct().getId().equals(productModel.getId())){
                ids_for_removal.add(i);
            }
        }
        try{
           ordersViewModel.removeLineItem(ids_for_removal, 0);
        }
        catch (Exception e){
            Log.d("order",e.toString());
        }
    }

    /**
     * Syncs the mode from outside and always resets the icon to black, even when the mode is set
     * to true.
     */
    public void setMode(boolean add_product_mode){
        if(custom_product_add_hw!=null){
            custom_product_add_hw.setColorFilter(Color.BLACK);
        }
        in_custom_product_add_mode = add_product_mode;
    }

    /**
     * Returns the description at idx. It guards only against an empty or null list, so idx must be
     * within range; an empty cart returns "".
     */
    public String getLineItemDescription(int idx){
        if(order_current.getLineItems() != null && order_current.getLineItems().size() > 0){
            return order_current.getLineItems().get(idx).getDescription();
        }
        else{
            return "";
        }
    }

    /**
     * With an intent whose data has an id query parameter, that order is fetched. A missing
     * intent, missing data or missing id loads the latest building order instead. Exceptions are
     * only logged.
     */
    public void loadOrderFromIntent(Intent intent){
        try{
            if(intent != null){
                Uri intentData = intent.getData();
                if(intentData != null){
                    String order_id = intentData.getQueryParameter("id");
                    if(order_id != null){
                        ordersViewModel.getOrderById(order_id, 0, true, false);
                    }
                    else{
                        ordersViewModel.getLatestBuildingOrder(0);
                    }
                }
                else{
                    ordersViewModel.getLatestBuildingOrder(0);
                }
            }
            else{
                ordersViewModel.getLatestBuildingOrder(0);
            }
        }
        catch (Exception e){
            Log.d("intent_exception", e.toString());
        }
    }

    /**
     * Shows or hides the main cart controls together. The recent-orders button changes only for
     * the listed accounts, and the secondary controls, bill slots and banner change only outside
     * bottom mode.
     */
    private void toggleVisibility(int visibility){
        cart_qty.setVisibility(visibility);
        cart_amount.setVisibility(visibility);
        pay.setVisibility(visibility);
        openBarcodeScanFragment.setVisibility(visibility);
        clear_cart.setVisibility(visibility);
        // Recent orders button is only toggled for these accounts
        if(GlobalData.getInstance().getUser().getPhone_number().contains("1234567890")
                || GlobalData.getInstance().getUser().getPhone_number().contains("9000000002")
                || GlobalData.getInstance().getUser().getPhone_number().contains("9000000003")
                || GlobalData.getInstance().getUser().getPhone_number().contains("9000000004")
                || GlobalData.getInstance().getUser().getPhone_number().contains("900000005")
        ){
            open_bills.setVisibility(visibility);
        }
        cart_header.setVisibility(visibility);
        custom_product_add.setVisibility(visibility);
        // Bill slots change from 0 through the image count, capped at 4, which matches what the
        // orders observer shows. With no order yet, only slot 0 changes.
        if(!moving_cart_to_bottom){
            open_referral.setVisibility(visibility);
            customer_care.setVisibility(visibility);
            bill_image_helper_text.setVisibility(visibility);
            if(order_current != null && order_current.getBill_image_urls() != null){
                for(int i=0; i<= order_current.getBill_image_urls().size(); i++){
                    if(i < 5 ){
                        bill_image_add[i].setVisibility(visibility);
                    }
                }
            }
            else{
                bill_image_add[0].setVisibility(visibility);
            }

            // This sets visibility only; the banner still stays collapsed until an observer widens
            // its layout size.
            order_status.setVisibility(visibility);



        }

    }

    /**
     * Must be called by the host. Several click handlers call the callback without a null check,
     * so they throw if it is unset.
     */
    public void setCommunicateWithMainActivityInterfaceFromCart(CommunicateWithMainActivityInterfaceFromCart communicateWithMainActivityInterfaceFromCart){
        this.communicateWithMainActivityInterfaceFromCart = communicateWithMainActivityInterfaceFromCart;
    }

    /**
     * Callbacks the hosting activity implements so the cart can open other screens, drive the
     * numpad and canvas, update the cart badge and toggle the input controls.
     */
    public interface CommunicateWithMainActivityInterfaceFromCart{
        void openNumpad(String operation, int position, float qty, TextView textView);
        void customProductAdd(boolean openNumpad, String code, int variant_idx);
        void openExplainerVideo();
        void openRecentOrders();
        void openAddressesFragment(OrderModel orderModel);
        void openBarcodeScanFragment();
        void colorSearchAndSuggestions(int color_id);
        void setBadge(int cart_count);
        void closeBarcodeScanFragment();
        void closeNumpad();
        void openContactFragment(OrderModel orderModel);
        void showInputsAfterLoad();
        void hideInputsWhileLoad();
        void setPage(int page_id);
    }




}
