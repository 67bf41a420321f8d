/*
 * Shows a list of orders as cards in a RecyclerView, in one of two modes set by a constructor
 * flag. In customer-orders mode each card is numbered and shows the sender, referrer, address, GPS
 * and processing-status controls. In the other mode those controls are collapsed and the edit and
 * send buttons are enabled. onBindViewHolder copies per-row values such as the location URL and
 * address data onto the holder, and the holder's onClick reads them back later. Actions that reach
 * beyond the row go to the host through the callback interface. A status change is written to the
 * order's document and then opens a prefilled message to the customer.
 */
package com.zenvodor.retailx.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvodor.retailx.Models.AddressModel;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;

import java.net.URLEncoder;
import java.util.List;

import javax.annotation.Nullable;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder>
{
    private Context context;
    private List<OrderModel> orders;
    private CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter;
    /**
     * Chooses between the two display modes. When true, rows get numbering, customer details,
     * address and GPS buttons and the status dialog, and the edit and send buttons are disabled.
     * When false, those extras are hidden and collapsed.
     */
    private boolean to_show_customer_orders=false;
    /**
     * Used for inflating dialog layouts, starting external intents and resetting the window's
     * fullscreen flag. The plain context is used for Glide, toasts and the row layout.
     */
    private Activity activity;

    /**
     * Stores the references only. The list is read directly on every bind and click, so it must
     * stay in step with what the RecyclerView was last told about.
     */
    public OrderItemAdapter(Context context,List<OrderModel> orders, CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter,boolean to_show_customer_orders,Activity activity)
    {
        this.context=context;
        this.communicateWithMainActivityFromOrdersAdapter=communicateWithMainActivityFromOrdersAdapter;
        this.orders=orders;
        this.to_show_customer_orders=to_show_customer_orders;
        this.activity=activity;
    }

    /**
     * Swaps the list reference without notifying the adapter, so the caller must trigger a refresh
     * before the rows show the new data.
     */
    public void setOrders(List<OrderModel> orders) {
        this.orders = orders;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the row view itself when it lays
        // out the holder.
        View orders_list_item= LayoutInflater.from(context).inflate(R.layout.orders_list_item,parent,false);
        return new ViewHolder(orders_list_item,communicateWithMainActivityFromOrdersAdapter);
    }

    /**
     * An inner, non-static class, so click handling can read the adapter's orders list, mode flag
     * and activity directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private CardView order_item;
        private TextView bill_qty;
        private TextView bill_total;
        private TextView bill_time;
        private TextView bill_id;
        private TextView bill_status;
        private TextView payment_status;

        private  TextView customer_phone_number;
        private  TextView referrer_phone_number;
        private TextView gps_address;

        private Button edit_bill;
        private Button send_bill;
        private Button bill_details;
        private Button address;
        private Button gps_location;
        /**
         * Five fixed slots for bill photos. onBindViewHolder shows and wires one slot per image
         * URL and hides the rest.
         */
        private ImageButton[] bill_image_add=new ImageButton[5];

        private Button order_status_button;

        /**
         * Per-row state written by onBindViewHolder and read by onClick when the address or GPS
         * button is pressed. A recycled holder carries these over until the next bind overwrites
         * them.
         */
        private String location_url="";
        private AddressModel addressModel;
        private String address_image_url="";
        /**
         * Compared with "keyboard_address" in onClick. That value opens the typed-address dialog,
         * and any other value opens the address photo.
         */
        private String address_mode="";

        /**
         * Kept per holder so the click cases can forward the clicked order to the host.
         */
        CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter;

        public ViewHolder(@NonNull View itemView,CommunicateWithMainActivityFromOrdersAdapter communicateWithMainActivityFromOrdersAdapter)
        {
            super(itemView);
            order_item=itemView.findViewById(R.id.order_item);
            bill_qty=itemView.findViewById(R.id.bill_qty);
            bill_total=itemView.findViewById(R.id.bill_total);
            bill_time=itemView.findViewById(R.id.bill_time);
            bill_id=itemView.findViewById(R.id.bill_id);
            bill_status = itemView.findViewById(R.id.bill_status);
            payment_status=itemView.findViewById(R.id.payment_status);

            customer_phone_number = itemView.findViewById(R.id.customer_phone_number);
            referrer_phone_number = itemView.findViewById(R.id.referrer_phone_number);
            gps_address = itemView.findViewById(R.id.gps_address);


            order_status_button=itemView.findViewById(R.id.order_status_button);

            edit_bill=itemView.findViewById(R.id.edit_bill);
            send_bill=itemView.findViewById(R.id.send_bill);
            // Starts hidden. The bind changes only its enabled state, so nothing shown here makes
            // it visible.
            send_bill.setVisibility(View.INVISIBLE);
            bill_details=itemView.findViewById(R.id.bill_details);
            address=itemView.findViewById(R.id.address);
            gps_location=itemView.findViewById(R.id.gps_location);

            bill_image_add[0]=itemView.findViewById(R.id.bill_image_add_1);
            bill_image_add[1]=itemView.findViewById(R.id.bill_image_add_2);
            bill_image_add[2]=itemView.findViewById(R.id.bill_image_add_3);
            bill_image_add[3]=itemView.findViewById(R.id.bill_image_add_4);
            bill_image_add[4]=itemView.findViewById(R.id.bill_image_add_5);

            this.communicateWithMainActivityFromOrdersAdapter=communicateWithMainActivityFromOrdersAdapter;

            // All six buttons share this holder's onClick. In customer mode the bind replaces the
            // status button's listener with its own dialog lambda, and onClick has no case for
            // that button.
            send_bill.setOnClickListener(this);
            edit_bill.setOnClickListener(this);
            bill_details.setOnClickListener(this);
            gps_location.setOnClickListener(this);
            order_status_button.setOnClickListener(this);
            address.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // Dispatches on the view id. The edit, details and send cases look up the order at
            // getAdapterPosition() at click time rather than the position it was bound at.
            switch (view.getId())
            {
                case R.id.address:
                    try
                    {
                        // Built on the activity, not the adapter context, because a Dialog needs
                        // an activity window to attach to.
                        final Dialog dialog = new Dialog(activity);
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                        View layout;



                        // Restores the fullscreen system UI flag whenever the dialog closes,
                        // including back-press and outside-touch dismissals that bypass the close
                        // button.
                        dialog.setOnDismissListener(v->{
                            try
                            {
                                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }
                            catch (Exception e)
                            {
                                Log.d("fs_err",e.toString());
                            }
                        });

                        // If address_mode was never set by the bind and is null, this equals call
                        // throws, the outer catch logs it, and no dialog opens.
                        if(address_mode.equals("keyboard_address"))
                        {
                            layout = activity.getLayoutInflater().inflate(R.layout.address_keyboard_dialog,  null);
                            TextView name_text, address_1_text,address_2_text, city_text, pincode_text;
                            name_text=layout.findViewById(R.id.name_text);
                            address_1_text=layout.findViewById(R.id.address_1_text);
                            address_2_text=layout.findViewById(R.id.address_2_text);
                            city_text=layout.findViewById(R.id.city_text);
                            pincode_text=layout.findViewById(R.id.pincode_text);

                            TextView dialog_header=layout.findViewById(R.id.header_text);
                            EditText name_edit_text,address_1_edit_text,address_2_edit_text,city_edit_text,pincode_edit_text;
                            name_edit_text=layout.findViewById(R.id.name_edit_text);
                            address_1_edit_text=layout.findViewById(R.id.address_1_edit_text);
                            address_2_edit_text=layout.findViewById(R.id.address_2_edit_text);
                            city_edit_text=layout.findViewById(R.id.city_edit_text);
                            pincode_edit_text=layout.findViewById(R.id.pincode_edit_text);

                            dialog_header.setText("Keyboard Address");

                            // Removing the key listener makes each field read-only while still
                            // showing the stored value, so the form only displays the typed
                            // address.
                            name_edit_text.setKeyListener(null);
                            name_edit_text.setText(addressModel.getName());

                            address_1_edit_text.setKeyListener(null);
                            address_1_edit_text.setText(addressModel.getLine_1());

                            address_2_edit_text.setKeyListener(null);
                            address_2_edit_text.setText(addressModel.getLine_2());

                            city_edit_text.setKeyListener(null);
                            city_edit_text.setText(addressModel.getCity());

                            pincode_edit_text.setKeyListener(null);
                            pincode_edit_text.setText(addressModel.getPincode());

                            // The add button is greyed out and disabled because this dialog reuses
                            // the address entry layout only for viewing.
                            Button add = layout.findViewById(R.id.add_address);
                            add.setEnabled(false);
                            add.setTextColor(Color.GRAY);

                            Button close = layout.findViewById(R.id.close_dialog);
                            // Dismisses and also resets fullscreen directly. The dismiss listener
                            // above then runs the same reset a second time, which is harmless.
                            close.setOnClickListener(v -> {
                                        dialog.dismiss();
                                        try
                                        {
                                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

                                        }
                                        catch (Exception e)
                                        {
                                            Log.d("fs_err",e.toString());
                                        }
                                    }
                            );

                            // The labels are set as HTML font markup so they take the colour given
                            // in the markup, not the layout's default text colour.
                            name_text.setText(Html.fromHtml("<font color=#000000"+"> Name </font>"));
                            address_1_text.setText(Html.fromHtml("<font color=#000000"+"> Line 1 </font>"));
                            address_2_text.setText(Html.fromHtml("<font color=#000000"+"> Line 2 </font>"));
                            city_text.setText(Html.fromHtml("<font color=#000000"+"> City </font>"));
                            pincode_text.setText(Html.fromHtml("<font color=#000000"+"> Pin </font>"));
                        }
                        else
                        {
                            // Any address_mode other than the keyboard value shows the stored
                            // address photo, loaded by Glide from address_image_url.
                            layout = activity.getLayoutInflater().inflate(R.layout.address_image_layout, null);
                            ImageView address_img=layout.findViewById(R.id.address_img);
                            Button close=layout.findViewById(R.id.close_address_img);
                            close.setOnClickListener(v->{
                                dialog.dismiss();
                            });
                            Glide.with(context).load(address_image_url).into(address_img);
                        }


                        // The content is set before show(). The window is then sized to full width
                        // with its height following the content.
                        dialog.setContentView(layout);
                        dialog.show();
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    catch (Exception e)
                    {
                        // Any failure while building the dialog, including a null address_mode or
                        // address model, is logged under this tag, and the click does nothing
                        // visible.
                        Log.d("image_load", e.toString());
                    }




                    break;
                case R.id.edit_bill:
                    // Passes the mode flag along so the host knows which list the selected order
                    // came from.
                    communicateWithMainActivityFromOrdersAdapter.setSelectedOrder(orders.get(getAdapterPosition()),to_show_customer_orders);
                    break;
                case R.id.bill_details:
                    communicateWithMainActivityFromOrdersAdapter.openOrderDetailsFragment(orders.get(getAdapterPosition()));
                    break;
                case R.id.send_bill:
                    communicateWithMainActivityFromOrdersAdapter.openContactFragment(orders.get(getAdapterPosition()));
                    break;
                case R.id.gps_location:
                    // location_url comes from the bind, which sets it only when the order has a
                    // non-empty location. The intent is pinned to the maps app's package.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location_url));
                    intent.setPackage("com.google.android.apps.maps");
                    // resolveActivity returns null when the pinned package is not installed. In
                    // that case the click does nothing instead of throwing
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(activity.getPackageManager()) != null)
                    {
                        activity.startActivity(intent);
                    }
                    break;

            }
        }
    }

    /**
     * Rebinds every view that may still hold the previous row's state. Each text field gets either
     * a value or an empty string, and each button gets an explicit enabled and visibility state.
     */
    @Override
    public void onBindViewHolder(@NonNull OrderItemAdapter.ViewHolder holder, int position)
    {
        OrderModel order=orders.get(position);

        String formatted_position_string="";
        if(to_show_customer_orders)
        {
            // Numbers rows from one in customer mode. Position 0 gives "1. ", and that prefix is
            // placed before the item count text.
            formatted_position_string=position+1+". ";
        }

        // Shows the number of line items in the order, not the sum of their quantities.
        holder.bill_qty.setText(formatted_position_string+"பொ. எண் - "+order.getLineItems().size());
        // The total is stored in hundredths of the currency unit. A total of 12345 is divided by
        // 100.0f and shown as "₹. 123.45".
        holder.bill_total.setText("₹. "+order.getTotal()/100.0f);
        holder.bill_time.setText(String.valueOf(order.getUpdated_at_timestamp()));
        holder.bill_id.setText("order id - "+order.getId());
        holder.bill_status.setText("order status - "+order.getStatus());

        // The payment line is shown only when both method and status are present. Any method other
        // than "cod" is labelled as the UPI option.
        if(order.getPayment_method()!=null && order.getPayment_status()!=null)
        {
            String payment_method_string="";
            if(order.getPayment_method().equals("cod"))
            {
                payment_method_string="Cash on Delivery";
            }
            else
            {
                payment_method_string="Google Pay UPI";
            }
            holder.payment_status.setText("payment method - "+payment_method_string+"\n"+"payment status - "+order.getPayment_status());
        }
        else
        {
            holder.payment_status.setText("");
        }
        holder.edit_bill.setText("ஆடர்");

        // Customer mode gives the address and GPS buttons a weight of 1 each. The other mode hides
        // them and zeroes both height and weight, so they take no space in the row.
        if(to_show_customer_orders)
        {
            holder.edit_bill.setEnabled(false);
            holder.send_bill.setEnabled(false);
            holder.address.setVisibility(View.VISIBLE);
            holder.gps_location.setVisibility(View.VISIBLE);
            holder.order_status_button.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) holder.address.getLayoutParams();
            layoutParams.weight=1;
            holder.address.setLayoutParams(layoutParams);
            layoutParams=(LinearLayout.LayoutParams)holder.gps_location.getLayoutParams();
            layoutParams.weight=1;
            holder.gps_location.setLayoutParams(layoutParams);
        }
        else
        {
            holder.edit_bill.setEnabled(true);
            holder.send_bill.setEnabled(true);
            holder.address.setVisibility(View.INVISIBLE);
            holder.gps_location.setVisibility(View.INVISIBLE);
            holder.order_status_button.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) holder.address.getLayoutParams();
            layoutParams.height=0;
            layoutParams.weight=0;
            holder.address.setLayoutParams(layoutParams);
            layoutParams=(LinearLayout.LayoutParams)holder.gps_location.getLayoutParams();
            layoutParams.height=0;
            layoutParams.weight=0;
            holder.gps_location.setLayoutParams(layoutParams);
        }

        // Each bind in customer mode installs a fresh listener that captures this order and this
        // holder, replacing the one set in the ViewHolder constructor.
        if(to_show_customer_orders)
        {
            holder.order_status_button.setText("PStatus - "+order.getProcessing_status());
            holder.order_status_button.setOnClickListener(v->{


                // The dialog is rebuilt on every click, so the radio selection always starts from
                // the order's current processing status.
                final Dialog dialog = new Dialog(context);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                final   View layout;

                layout = activity.getLayoutInflater().inflate(R.layout.order_status_dialog, null);


                dialog.setOnDismissListener(dialog1 ->
                {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                });


                Button close = layout.findViewById(R.id.close_dialog);
                RadioGroup order_status_group= layout.findViewById(R.id.order_status_group);

                // Preselects the radio button that matches the stored status. An unrecognised
                // status leaves every button unchecked.
                switch (order.getProcessing_status())
                {
                    case "placed":
                        order_status_group.check(R.id.status_placed);
                        break;
                    case "confirmed":
                        order_status_group.check(R.id.status_confirmed);
                        break;
                    case "packed":
                        order_status_group.check(R.id.status_packed);
                        break;
                    case "out_for_delivery":
                        order_status_group.check(R.id.status_out_for_delivery);
                        break;
                    case "delivered":
                        order_status_group.check(R.id.status_delivered);
                        break;
                    case "cancelled":
                        order_status_group.check(R.id.status_cancelled);
                        break;
                }
                Button set = layout.findViewById(R.id.set_status);

                // Maps the checked radio id back to its status string and writes only that field
                // to the order's document.
                set.setOnClickListener(v2->{

                    int selectedOrderStatus= order_status_group.getCheckedRadioButtonId();
                    // The default applies when no radio button is checked:
                    // getCheckedRadioButtonId() then returns -1, no case matches, and "placed" is
                    // written.
                    String newSelectedOrderStatus="placed";

                    switch (selectedOrderStatus)
                    {
                        case R.id.status_placed:
                            newSelectedOrderStatus="placed";
                            break;
                        case R.id.status_confirmed:
                            newSelectedOrderStatus="confirmed";
                            break;
                        case R.id.status_packed:
                            newSelectedOrderStatus="packed";
                            break;
                        case R.id.status_out_for_delivery:
                            newSelectedOrderStatus="out_for_delivery";
                            break;
                        case R.id.status_delivered:
                            newSelectedOrderStatus="delivered";
                            break;
                        case R.id.status_cancelled:
                            newSelectedOrderStatus="cancelled";
                            break;
                    }

                    String finalNewSelectedOrderStatus = newSelectedOrderStatus;
                    // update() writes only the status, so fields changed elsewhere since the list
                    // loaded are kept; the model takes the new status once it is stored.
                    FirestoreInstanceForUse.getInstance().getOrdersRef().document(order.getId()).update("processing_status", finalNewSelectedOrderStatus).addOnCompleteListener(task -> {
                        if(task.isSuccessful())
                        {
                            order.setProcessing_status(finalNewSelectedOrderStatus);
                            // The holder may have been rebound to another order meanwhile.
                            if(holder.getAdapterPosition()!=RecyclerView.NO_POSITION && orders.get(holder.getAdapterPosition())==order)
                                holder.order_status_button.setText("PSTATUS - "+ finalNewSelectedOrderStatus);
                            try
                            {
                                String to_number=order.getOrder_sent_from_phone();

                                // The order id is cut at its first hyphen. For id "a1b2-c3", total
                                // 25050 and status "packed", the text reads "... (Id - a1b2) for
                                // ₹.250.5 is packed".
                                String message="From RetailX மளிகை App - உங்கள் ஆர்டர் (Id - "+order.getId().split("-")[0]+") for ₹."+order.getTotal()/100.0f+" is "+ finalNewSelectedOrderStatus;
                                // The message is URL-encoded as UTF-8 so spaces, symbols and Tamil
                                // text survive as query parameters. The phone number is inserted
                                // as stored.
                                String url = "https://api.whatsapp.com/send?phone=" + to_number + "&text=" + URLEncoder.encode(message, "UTF-8");
                                PackageManager pm = context.getPackageManager();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("com.whatsapp");
                                intent.setData(Uri.parse(url));
                                // Opens the chat only if the pinned messaging package can handle
                                // the URL. Otherwise nothing opens, while the status stays
                                // updated.
                                if (intent.resolveActivity(pm) != null) {
                                    activity.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "Unable to open WhatsApp", Toast.LENGTH_LONG).show();
                            }

                        }
                        else
                        {
                            // On failure neither the model nor the button text changes, so the row
                            // still shows the previous status.
                            Toast.makeText(context, "Set Failed - "+task.getException().toString(), Toast.LENGTH_LONG).show();
                        }


                        // Runs after both success and failure. The fullscreen reset comes before
                        // dismiss, and the dialog's own dismiss listener repeats it.
                        try
                        {
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                            dialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            Log.d("fs_err",e.toString());
                        }

                    });

                });

                // Closes the status dialog without writing anything.
                close.setOnClickListener(v2 -> {
                            try
                            {
                                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }
                            catch (Exception e)
                            {
                                Log.d("fs_err",e.toString());
                            }
                            dialog.dismiss();
                        }
                );


                dialog.setContentView(layout);
                dialog.show();
                // The height is a fixed 1000 pixels rather than wrap-content, while the width
                // matches the parent.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, 1000);

            });
        }

        // The sender line appears only in customer mode with a non-empty phone. The name is added
        // in brackets when present, as in "from - 98765 (Ravi)".
        if(to_show_customer_orders && order.getOrder_sent_from_phone()!=null && !order.getOrder_sent_from_phone().isEmpty())
        {
            String customer_phone_data="from - "+order.getOrder_sent_from_phone();
            if(order.getOrder_sent_to_name()!=null && !order.getOrder_sent_to_name().isEmpty())
            {
                customer_phone_data+=" ("+order.getOrder_sent_to_name()+")";
            }
            holder.customer_phone_number.setText(customer_phone_data);
        }
        else
        {
            holder.customer_phone_number.setText("");
        }

        // The referrer line likewise needs customer mode and a non-empty phone, and is cleared
        // otherwise.
        if(to_show_customer_orders && order.getUser_referred_by_phone()!=null && !order.getUser_referred_by_phone().isEmpty())
        {
            holder.referrer_phone_number.setText("referrer - "+order.getUser_referred_by_phone());
        }
        else
        {
            holder.referrer_phone_number.setText("");
        }


        // The GPS button is enabled only when a location exists, so onClick's maps intent is
        // reachable only then.
        if(to_show_customer_orders && order.getLocation()!=null && !order.getLocation().isEmpty())
        {
            holder.gps_location.setEnabled(true);
            holder.location_url=order.getLocation();
        }
        else
        {
            holder.gps_location.setEnabled(false);
        }

        if(to_show_customer_orders && order.getGps_address()!=null && !order.getGps_address().isEmpty())
        {
            holder.gps_address.setText(order.getGps_address());
        }
        else
        {
            holder.gps_address.setText("");
        }

        // address_mode and the keyboard address are copied regardless of mode. A throwing getter
        // is logged and leaves the holder's previous value in place.
        try
        {
            holder.address_mode=order.getAddress_mode();
        }
        catch (Exception e)
        {
            Log.d("addr_test",e.toString());
        }

        try
        {
            holder.addressModel=order.getAddress_keyboard();
        }
        catch (Exception e)
        {
            Log.d("addr_test",e.toString());
        }


        // The address button starts enabled only when an image URL exists in customer mode. The
        // check below can enable it again for a typed address.
        if(to_show_customer_orders && order.getAddress_image_url()!=null && !order.getAddress_image_url().isEmpty())
        {
            holder.address_image_url = order.getAddress_image_url();
            holder.address.setEnabled(true);
        }
        else
        {
            holder.address.setEnabled(false);
        }


        // A typed address whose name is non-empty enables the address button in either mode, even
        // without an image URL.
        if(holder.addressModel!=null && !holder.addressModel.getName().isEmpty())
        {
            holder.address.setEnabled(true);
        }

        // An order whose status is "building" gets one card colour, and every other status gets
        // the second colour.
        if (order.getStatus().equals("building"))
        {
            holder.order_item.setCardBackgroundColor(Color.parseColor("#d4cb2a"));
        }
        else
        {
            holder.order_item.setCardBackgroundColor(Color.parseColor("#49a63f"));
        }

        // Only the first size() slots of the five bill image buttons are shown and wired; a list
        // longer than five would index past bill_image_add and throw. With no URL list, all five
        // are hidden.
        if(orders!=null && orders.get(position)!=null && orders.get(position).getBill_image_urls()!=null)
        {
            // For a list of two URLs, slots 0 and 1 are shown and wired here, and the loop below
            // hides slots 2 to 4.
            for(int n=0; n<orders.get(position).getBill_image_urls().size(); ++n)
            {
                holder.bill_image_add[n].setVisibility(View.VISIBLE);
                int finalN = n;
                // finalN is copied because the lambda needs an effectively final index to pick the
                // URL for this slot.
                holder.bill_image_add[n].setOnClickListener(v->{

                    Dialog dialog = new Dialog(context);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    View  layout = activity.getLayoutInflater().inflate(R.layout.bill_photo_view_layout,  null);

                    dialog.setOnDismissListener(dialog1 -> {
                        try
                        {
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                        catch (Exception e)
                        {
                            Log.d("fs_err",e.toString());
                        }
                    });

                    ImageView bill_photo_image_view;
                    Button close_bill_photo_view_dialog;
                    Button remove_bill_photo_dialog;


                    bill_photo_image_view=layout.findViewById(R.id.bill_photo_image_view);
                    close_bill_photo_view_dialog=layout.findViewById(R.id.close_bill_photo_view_dialog);
                    remove_bill_photo_dialog=layout.findViewById(R.id.remove_bill_photo);

                    // The remove button is disabled and greyed because the dialog here only views
                    // the photo.
                    remove_bill_photo_dialog.setEnabled(false);
                    remove_bill_photo_dialog.setTextColor(Color.GRAY);


                    // The spinner shows while Glide loads and is hidden by whichever listener
                    // callback fires first, on success or on failure.
                    ProgressBar loading_photo_progress_bar=layout.findViewById(R.id.image_loading_progress_bar);
                    loading_photo_progress_bar.setVisibility(View.VISIBLE);

                    // The URL is read from the order bound to this row, so a list swapped or
                    // reordered since the bind does not change which image opens.
                    Glide.with(context)
                            .load(order.getBill_image_urls().get(finalN))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                                {
                                    loading_photo_progress_bar.setVisibility(View.INVISIBLE);
                                    // Returning false in both callbacks lets Glide carry on with
                                    // its normal handling, putting the image or the error state
                                    // into the view.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    loading_photo_progress_bar.setVisibility(View.INVISIBLE);
                                    return false;
                                }
                            })
                            .into(bill_photo_image_view);




                    close_bill_photo_view_dialog.setOnClickListener(v2 -> {
                                try
                                {
                                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                                }
                                catch (Exception e)
                                {
                                    Log.d("fs_err",e.toString());
                                }

                                dialog.dismiss();
                    }
                    );

                    dialog.setContentView(layout);
                    dialog.show();
                });
            }

            //setting all other image buttons to be invisible
            for(int n=orders.get(position).getBill_image_urls().size();n<5;++n)
            {
                // Hides the slots past the last URL, so a recycled holder that showed more photos
                // does not keep its extra buttons.
                holder.bill_image_add[n].setVisibility(View.INVISIBLE);
            }

        }
        else
        {
            // With no URL list, every slot is hidden.
            for(int n=0;n<5;++n)
            {
                holder.bill_image_add[n].setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Reads the live list size, so it must match the data the adapter was last notified about.
     */
    @Override
    public int getItemCount()
    {
        return orders.size();
    }

    /**
     * Implemented by the host screen. In this adapter send_bill calls openContactFragment,
     * edit_bill calls setSelectedOrder with the mode flag, and bill_details calls
     * openOrderDetailsFragment.
     */
    public interface CommunicateWithMainActivityFromOrdersAdapter
    {
        void openContactFragment(OrderModel order);
        void setSelectedOrder(OrderModel order,boolean to_show_customer_orders);
        void clearOrderAndSetSelectedOrder(OrderModel order,boolean to_show_customer_orders);
        void openOrderDetailsFragment(OrderModel order);
        void displayCartFragment();
    }
}
