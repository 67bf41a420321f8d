/*
 * Shows a list of orders as RecyclerView rows, each with id, time, total, item count, status text,
 * payment details, a status SeekBar, a status-coloured background, bill image buttons and an
 * address button. onBindViewHolder first writes default payment values into the model, then
 * renders the HTML-coloured labels and maps the processing status to SeekBar progress, view sizes
 * and background colour. It also wires click listeners that open dialogs showing a bill photo or
 * the delivery address. The holder's order-items button fetches the order from Firestore by id and
 * hands it to the host through CommunicateWithMainActivityFromOrdersAdapter. The adapter and its
 * holders share the orders list by reference, and the holder reads it by adapter position when
 * tapped.
 */
package com.zenvodor.retailx.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Models.AddressModel;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Keeps both a Context, used for inflating rows and loading images with Glide, and an Activity,
 * used for dialog layouts and for the window whose system UI flags are reset when dialogs close.
 */
public class OrderItemAdapter2 extends RecyclerView.Adapter<OrderItemAdapter2.ViewHolder> {

    private Context context;
    private CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter;
    /**
     * Held by reference and indexed by adapter position in the holder's click handler, so it must
     * match what the RecyclerView is showing.
     */
    private List<OrderModel> orders;
    private Activity activity;


    /**
     * All four arguments are stored as they are; nothing is copied or checked here.
     */
    public OrderItemAdapter2(Context context, List<OrderModel> orders, CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter, Activity activity) {
        this.context = context;
        this.communicateWithMainActivityFromOrdersAdapter = communicateWithMainActivityFromOrdersAdapter;
        this.orders = orders;
        this.activity = activity;
    }


    /**
     * Replaces only the reference; no notify call is made, so visible rows keep their old content
     * until the caller notifies the adapter.
     */
    public void setOrders(List<OrderModel> orders) {
        this.orders = orders;
    }

    /**
     * Callbacks to the hosting screen; within this adapter only openOrderDetailsFragment is
     * invoked, from the holder's order-items button.
     */
    public interface CommunicateWithMainActivityFromOrdersAdapter{
        void openOrderDetailsFragment(OrderModel orderModel);
        void clearOrderAndSetSelectedOrder(OrderModel orderModel, boolean to_show_customer_orders);
        void setSelectedOrder(OrderModel orderModel, boolean to_show_customer_orders);
        void openContactFragment(OrderModel orderModel);
        void displayCartFragment();
    }

    @NonNull
    @Override
    public OrderItemAdapter2.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // callback is handed to the holder so its click handler can reach the host.
        View view = LayoutInflater.from(context).inflate(R.layout.orders_list_item_2,viewGroup,false);
        return new ViewHolder(view,communicateWithMainActivityFromOrdersAdapter);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderItemAdapter2.ViewHolder viewHolder, int i) {
        // Used only for the 1-based row number in the id label: position 0 is shown as 1.
        final int my_index = i;
        final OrderModel orderModel = orders.get(i);

        // The defaults are written into the shared model itself, so later binds and anything else
        // holding this OrderModel see them.
        try{
            //set 'cod' as payment method for the orders which doesn't have payment_method attribute
            if(orderModel.getPayment_method() == null){
                orderModel.setPayment_method("cod");
            }
            //set 'success' as payment status for the orders which doesn't have payment_status attribute
            if(orderModel.getPayment_status() == null){
                orderModel.setPayment_status("success");
            }
        }catch (Exception e){
            Log.d("order_details", e.toString());
        }

        //set order_id
        try{
            // Only the part of the id before its first hyphen is shown; for the first row, an id
            // "a1b2-c3d4" displays as "1. id - a1b2". If this throws, it is logged and the
            // recycled view keeps its previous text.
            viewHolder.order_id.setText(Html.fromHtml("<font color=#781313>"+ (my_index+1) +"</font><font color=#781313>. id - </font>"+"<font color=#1c0854>"+ orderModel.getId().split("-")[0] +"</font>"));
        }catch (Exception e){
            Log.d("order_details", e.toString());
        }

        // Depends on the defaults above; "cod" is shown as "cash", and any other method is shown
        // as stored.
        String payment_method = orderModel.getPayment_method().equals("cod")?"cash":orderModel.getPayment_method();

        viewHolder.order_time.setText(Html.fromHtml("<font color=#781313>ஆர்டர் செய்த நேரம் - </font>"+"<font color=#1c0854>"+ orderModel.getUpdated_at_timestamp() +"</font>"));
        // The total is stored in hundredths and divided by 100f for display, so a total of 12550
        // shows as ₹.125.5.
        viewHolder.order_total.setText(Html.fromHtml("<font color=#781313>டோடல் - </font>"+"<font color=#1c0854>"+ "₹."+ orderModel.getTotal()/100f +"</font>"));
        viewHolder.order_qty.setText(Html.fromHtml("<font color=#781313>பொ. எண் - </font>"+"<font color=#1c0854>"+ orderModel.getLine_items_count() +"</font>"));
        viewHolder.order_status_text.setText(Html.fromHtml("<font color=#781313>Status - </font>"+"<font color=#1c0854>"+ orderModel.getProcessing_status()+"</font>"));
        viewHolder.payment_method.setText(Html.fromHtml("<font color=#781313>பேமென்ட் முறை - </font>"+"<font color=#1c0854>"+ payment_method+"</font>"));
        viewHolder.payment_status.setText(Html.fromHtml("<font color=#781313>பேமென்ட் Status - </font>"+"<font color=#1c0854>"+ orderModel.getPayment_status()+"</font>"));
        // Consumes every touch, so the SeekBar only displays progress and cannot be dragged.
        viewHolder.order_status.setOnTouchListener((v, event) -> true);
        // The enabled state and the progress are reset on every bind because recycled holders may
        // still carry the disabled state of a cancelled order or another order's progress.
        viewHolder.order_status.setEnabled(true);
        viewHolder.order_status.setProgress(0);

        // Steps run placed=0 through delivered=4. "cancelled" and unknown statuses keep the reset
        // progress of 0. A null status throws here because switch on a String calls hashCode.
        switch (orderModel.getProcessing_status()){
            case "placed":
                viewHolder.order_status.setProgress(0);
                break;
            case "confirmed":
                viewHolder.order_status.setProgress(1);
                break;
            case "packed":
                viewHolder.order_status.setProgress(2);
                break;
            case "out_for_delivery":
                viewHolder.order_status.setProgress(3);
                break;
            case "delivered":
                viewHolder.order_status.setProgress(4);
                break;
            case "cancelled":
                viewHolder.order_status.setEnabled(false);
                break;

        }

        // The casts require both views to sit directly in a ConstraintLayout; the params are
        // edited in place and applied again further down.
        ConstraintLayout.LayoutParams order_status_params = (ConstraintLayout.LayoutParams) viewHolder.order_status.getLayoutParams();
        ConstraintLayout.LayoutParams order_status_text_params = (ConstraintLayout.LayoutParams) viewHolder.order_status_text.getLayoutParams();



        // Status "na" collapses both status views to zero size; any other status restores their
        // sizes, because a recycled row may have been collapsed before.
        if(orderModel.getProcessing_status().equals("na")){
            order_status_params.height = 0;
            order_status_params.width = 0;
            order_status_text_params.height = 0;
            order_status_text_params.width = 0;
        }
        else{
            //restore the status views' sizes
            order_status_params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            order_status_params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            order_status_text_params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            order_status_text_params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        }



        // Each of "na", "delivered" and "cancelled" gets its own colour, and every other status,
        // including placed through out_for_delivery, shares the last colour.
        if(orderModel.getProcessing_status().equals("na")){
            viewHolder.order_list_item_2_layout.setBackgroundColor(Color.parseColor("#b0d1ff"));
        }else if(orderModel.getProcessing_status().equals("delivered")){
            viewHolder.order_list_item_2_layout.setBackgroundColor(Color.parseColor("#41c464"));
        }
        else if(orderModel.getProcessing_status().equals("cancelled")){
            viewHolder.order_list_item_2_layout.setBackgroundColor(Color.parseColor("#a3a1a6"));
        }
        else{
            viewHolder.order_list_item_2_layout.setBackgroundColor(Color.parseColor("#c091fa"));
        }

        // Passing the params back through setLayoutParams is what requests a new layout; changing
        // the fields alone does not re-measure the views.
        viewHolder.order_status.setLayoutParams(order_status_params);
        viewHolder.order_status_text.setLayoutParams(order_status_text_params);

        //if order contains bill pics then set click listeners to view each bill image
        if(orderModel.getBill_image_urls() != null){
            //there are 5 bill image buttons
            for(int k=0;k<orderModel.getBill_image_urls().size();k++){
                // The same k indexes both the button and the URL list, so the k-th button opens
                // the k-th bill image.
                viewHolder.bill_image_add[k].setVisibility(View.VISIBLE);
                // Copied into a fresh local on each iteration so every lambda captures its own
                // index; the loop variable is not effectively final.
                int image_index = k;
                // Replaces any listener left by a previous bind, so a recycled button opens the
                // current order's image.
                viewHolder.bill_image_add[k].setOnClickListener(v->{

                    // A new dialog is built on each tap; requestFeature must run before
                    // setContentView, which happens further down.
                    Dialog dialog = new Dialog(context);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View view = activity.getLayoutInflater().inflate(R.layout.bill_photo_view_layout, null);
                    //ask dialog to hide the status bar when dismissed
                    dialog.setOnDismissListener(dialog1 -> {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    });
                    ImageView bill_photo_image_view = view.findViewById(R.id.bill_photo_image_view);
                    Button close_dialog = view.findViewById(R.id.close_bill_photo_view_dialog);
                    Button remove_photo = view.findViewById(R.id.remove_bill_photo);
                    // The photo layout's remove button is disabled and greyed, because these
                    // dialogs only display bills.
                    remove_photo.setEnabled(false);
                    remove_photo.setTextColor(Color.GRAY);
                    ProgressBar imageLoadingProgressBar = view.findViewById(R.id.image_loading_progress_bar);

                    imageLoadingProgressBar.setVisibility(View.VISIBLE);

                    // Both listener methods hide the spinner and return false, so Glide still
                    // applies the image or its failure handling to the target itself.
                    Glide.with(context).load(orderModel.getBill_image_urls().get(image_index)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imageLoadingProgressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imageLoadingProgressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    }).into(bill_photo_image_view);

                    close_dialog.setOnClickListener(v2->{
                        dialog.dismiss();
                    });
                    dialog.setContentView(view);
                    dialog.show();

                });
            }

            //hide all the image buttons which are not used for this order
            for(int k=orderModel.getBill_image_urls().size();k<5;k++){
                viewHolder.bill_image_add[k].setVisibility(View.INVISIBLE);
            }

            //if no bill photos are uploaded then make their height 0
            if(orderModel.getBill_image_urls().size() == 0){
                viewHolder.bill_images.setVisibility(View.INVISIBLE);
                viewHolder.bill_images_text.setVisibility(View.INVISIBLE);
                // The height is set to 0 as well as INVISIBLE, because an INVISIBLE view still
                // takes up space; the else branch sets 50dp again, since a recycled row may have
                // been collapsed.
                ViewGroup.LayoutParams lparams = viewHolder.bill_images.getLayoutParams();
                lparams.height = 0;
                viewHolder.bill_images.setLayoutParams(lparams);

                lparams = viewHolder.bill_images_text.getLayoutParams();
                lparams.height = 0;
                viewHolder.bill_images_text.setLayoutParams(lparams);
            }else{
                viewHolder.bill_images.setVisibility(View.VISIBLE);
                viewHolder.bill_images_text.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lparams = viewHolder.bill_images.getLayoutParams();
                // The helper's float result is truncated to an int pixel height.
                lparams.height = (int)MiscHelper.convertDpToPixel(50, context);
                viewHolder.bill_images.setLayoutParams(lparams);

                lparams = viewHolder.bill_images_text.getLayoutParams();
                lparams.height = (int)MiscHelper.convertDpToPixel(50, context);
                viewHolder.bill_images_text.setLayoutParams(lparams);
            }

        }else{
            //an order without a bill image list shows none of the buttons
            for(int k=0;k<5;k++){
                viewHolder.bill_image_add[k].setVisibility(View.INVISIBLE);
            }
            // Unlike the empty-list case, only visibility changes here, so the heights stay as
            // they were on the recycled view.
            viewHolder.bill_images.setVisibility(View.INVISIBLE);
            viewHolder.bill_images_text.setVisibility(View.INVISIBLE);
        }



        //when order address is clicked the address will be loaded in dialog
        viewHolder.address_layout.setOnClickListener(v->{
            // Any exception while building the dialog, such as a null address mode or address
            // model, is caught and logged, and the tap then shows nothing.
            try {
                Dialog dialog = new Dialog(activity);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                //ask dialog to hide the status bar when dismissed
                dialog.setOnDismissListener(dialog1 -> {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                });
                View view;

                // Only mode "keyboard_address" shows typed fields; every other mode, including
                // unknown ones, loads the address image URL instead.
                if(orderModel.getAddress_mode().equals("keyboard_address")){
                    AddressModel addressModel = orderModel.getAddress_keyboard();
                    view = activity.getLayoutInflater().inflate(R.layout.address_keyboard_dialog, null);

                    TextView name_text = view.findViewById(R.id.name_text);
                    TextView address_1_text = view.findViewById(R.id.address_1_text);
                    TextView address_2_text = view.findViewById(R.id.address_2_text);
                    TextView city_text = view.findViewById(R.id.city_text);
                    TextView pincode_text = view.findViewById(R.id.pincode_text);



                    TextView header = view.findViewById(R.id.header_text);
                    header.setText("Keyboard Address");
                    EditText name_edit_text = view.findViewById(R.id.name_edit_text);
                    // A null KeyListener stops the field from being edited while it still shows
                    // the stored text; each field below is treated the same way.
                    name_edit_text.setKeyListener(null);
                    name_edit_text.setText(addressModel.getName());
                    EditText address_1 = view.findViewById(R.id.address_1_edit_text);
                    address_1.setKeyListener(null);
                    address_1.setText(addressModel.getLine_1());
                    EditText address_2 = view.findViewById(R.id.address_2_edit_text);
                    address_2.setKeyListener(null);
                    address_2.setText(addressModel.getLine_2());
                    EditText city = view.findViewById(R.id.city_edit_text);
                    city.setKeyListener(null);
                    city.setText(addressModel.getCity());
                    EditText pincode = view.findViewById(R.id.pincode_edit_text);
                    pincode.setKeyListener(null);
                    pincode.setText(addressModel.getPincode());
                    // The address form's add button is disabled and greyed, since this dialog only
                    // shows an existing address.
                    Button add_key_board_dialog = view.findViewById(R.id.add_address);
                    add_key_board_dialog.setEnabled(false);
                    add_key_board_dialog.setTextColor(Color.GRAY);

                    Button close_dialog = view.findViewById(R.id.close_dialog);
                    close_dialog.setText("Close");
                    close_dialog.setOnClickListener(v2->{
                        dialog.dismiss();
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    });



                    name_text.setText(Html.fromHtml("<font color=#000000> Name </font>"));
                    address_1_text.setText(Html.fromHtml("<font color=#000000> Line 1 </font>"));
                    address_2_text.setText(Html.fromHtml("<font color=#000000> Line 2 </font>"));
                    city_text.setText(Html.fromHtml("<font color=#000000> City </font>"));
                    pincode_text.setText(Html.fromHtml("<font color=#000000> Pin </font>"));
                }else{
                    String image_url = orderModel.getAddress_image_url();

                    view = activity.getLayoutInflater().inflate(R.layout.address_image_layout, null);
                    ImageView address_img = view.findViewById(R.id.address_img);
                    Button close_button = view.findViewById(R.id.close_address_img);
                    close_button.setOnClickListener(v2->{
                        dialog.dismiss();
                    });

                    Glide.with(context).load(image_url).into(address_img);

                }

                dialog.setContentView(view);
                dialog.show();
                // Makes the dialog window full width, with its height fitted to the content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            }
            catch(Exception e){
                Log.d("address", e.toString());
            }

        });


    }

    @Override
    public int getItemCount() {
        // Counts whatever list is currently held, so it reflects setOrders at once, even before
        // the adapter is notified.
        return orders.size();
    }

    /**
     * A non-static inner class, so onClick can read the adapter's orders and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        TextView order_id,order_time,order_total,order_qty, order_status_text, payment_method, payment_status;
        SeekBar order_status;
        Button order_items, address_layout;
        CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter;

        LinearLayout bill_images;
        TextView bill_images_text;
        /**
         * Five slots filled in the constructor; bind shows the first n buttons for n bill URLs and
         * hides the rest.
         */
        ImageButton bill_image_add[] = new ImageButton[5];

        ConstraintLayout order_list_item_2_layout;


        /**
         * Looks up every row view once so that bind needs no findViewById; only the order-items
         * button gets its listener here, and the others are set on each bind.
         */
        public ViewHolder(@NonNull View itemView, CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter) {
            super(itemView);
            order_id = itemView.findViewById(R.id.order_id);
            order_time = itemView.findViewById(R.id.order_time);
            order_total = itemView.findViewById(R.id.order_total);
            order_qty = itemView.findViewById(R.id.order_qty);
            order_status_text = itemView.findViewById(R.id.order_status_text);
            order_status = itemView.findViewById(R.id.order_status);
            payment_method = itemView.findViewById(R.id.payment_method);
            payment_status = itemView.findViewById(R.id.payment_status);
            address_layout = itemView.findViewById(R.id.address_layout);



            bill_images_text = itemView.findViewById(R.id.bill_images_text);
            bill_images = itemView.findViewById(R.id.bill_images);
            bill_image_add[0] = itemView.findViewById(R.id.bill_image_add_1);
            bill_image_add[1] = itemView.findViewById(R.id.bill_image_add_2);
            bill_image_add[2] = itemView.findViewById(R.id.bill_image_add_3);
            bill_image_add[3] = itemView.findViewById(R.id.bill_image_add_4);
            bill_image_add[4] = itemView.findViewById(R.id.bill_image_add_5);


            order_items = itemView.findViewById(R.id.order_items);


            //order status layout that has color change
            order_list_item_2_layout = itemView.findViewById(R.id.order_list_item_2_layout);


            this.communicateWithMainActivityFromOrdersAdapter = communicateWithMainActivityFromOrdersAdapter;

            // The holder itself implements OnClickListener, so this method reference behaves the
            // same as passing this.
            order_items.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            // The id check limits the handler to the order-items button.
            if(v.getId() == R.id.order_items ){

                // A tap on a row being removed or rebound has no position (NO_POSITION, -1) and is
                // dropped.
                if(getAdapterPosition() == RecyclerView.NO_POSITION){
                    return;
                }
                Button order_items_button = ((Button) v);
                // The button stays disabled until the fetch finishes, which blocks repeated
                // requests. If the fetch fails the button is enabled again for a retry.
                order_items_button.setEnabled(false);
                order_items_button.setTextColor(Color.GRAY);
                // The order is fetched again from Firestore by id, so the details screen gets the
                // stored copy and not the list's model, which bind has changed.
                FirestoreInstanceForUse.getInstance().getOrdersRef().document(orders.get(getAdapterPosition()).getId()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful()){
                            // toObject returns null for a document that does not exist, and that
                            // value goes to the host unchanged.
                            OrderModel order = task.getResult().toObject(OrderModel.class);
                            communicateWithMainActivityFromOrdersAdapter.openOrderDetailsFragment(order);
                        }
                        // Runs after success and failure alike, so the button always becomes
                        // usable again once the fetch ends.
                        order_items_button.setEnabled(true);
                        order_items_button.setTextColor(context.getResources().getColor(R.color.important_stuff));
                    }
                });
            }
        }

    }

}
