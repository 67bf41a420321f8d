/*
 * Lists people or shops that an order can be sent to. When a row is tapped, it writes the sender,
 * location and shop data onto that order and hands the order to a host callback. The adapter runs
 * in one of two modes, set by which constructor is used. The contacts constructor gives contact
 * rows. The retailers constructor leaves contacts null and gives shop rows. Binding, item count
 * and taps all test contacts for null to pick the mode. The single order held here is the object
 * that taps change and pass on.
 */
package com.zenvodor.retailx.Adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.zenvodor.retailx.Helpers.MsgHelper;
import com.zenvodor.retailx.Models.ContactModel;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.List;

public class ContactItemAdapter extends RecyclerView.Adapter<ContactItemAdapter.ViewHolder> {

    /**
     * Set only by the first constructor. When non-null, it puts every method of the adapter into
     * contact mode.
     */
    private List<ContactModel> contacts;
    private List<UserModel> retailers;
    private Context context;
    private CommunicateWithMainActivityFromContactAdapter communicateWithMainActivityFromContactAdapter;
    /**
     * Shared by all rows. Each tap overwrites the recipient and location fields on this same
     * object, so the values from the latest tap are the ones that remain.
     */
    private OrderModel order;
    private Activity activity;
    private CommunicateWithShopsFragmentInterface communicateWithShopsFragmentInterface;

    /**
     * Replaces the list that binding and taps read. Nothing here calls a notify method, so rows
     * redraw only after the caller notifies the adapter.
     */
    public void setRetailers(List<UserModel> retailers) {
        this.retailers = retailers;
    }

    /**
     * Later taps fill and send this order instead of the one passed to the constructor.
     */
    public void setOrder(OrderModel order) {
        this.order = order;
    }

    public ContactItemAdapter(List<ContactModel> contacts, Context context, Activity activity,
                              CommunicateWithMainActivityFromContactAdapter communicateWithMainActivityFromContactAdapter,
                              OrderModel order) {
        this.contacts = contacts;
        this.context = context;
        this.activity = activity;
        this.communicateWithMainActivityFromContactAdapter = communicateWithMainActivityFromContactAdapter;
        this.order = order;
    }

    /**
     * Shop-list constructor. Contacts stays null, so rows show retailers and a tap opens order
     * confirmation instead of sending to a contact.
     */
    public ContactItemAdapter(List<UserModel> retailers, Context context, Activity activity,
                              CommunicateWithMainActivityFromContactAdapter communicateWithMainActivityFromContactAdapter,
                              OrderModel order,
                              CommunicateWithShopsFragmentInterface communicateWithShopsFragmentInterface) {
        this.retailers = retailers;
        this.context = context;
        this.activity = activity;
        this.communicateWithMainActivityFromContactAdapter = communicateWithMainActivityFromContactAdapter;
        this.communicateWithShopsFragmentInterface = communicateWithShopsFragmentInterface;
        this.order = order;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.contacts_list_item, parent, false);
        return new ViewHolder(view, communicateWithMainActivityFromContactAdapter, communicateWithShopsFragmentInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The label is the one-based index followed by the name; for example, position 0 gives "1.
        // " plus the name. Only the first entry of getPhone_num is shown, so that list must hold
        // at least one number.
        if (contacts != null) {
            ContactModel contact = contacts.get(position);
            holder.name.setText((position + 1) + ". " + contact.getName());
            holder.phone.setText(contact.getPhone_num().get(0));
        } else {
            UserModel retailer = retailers.get(position);
            // Fallback label, shown when the retailer has no Tamil store name.
            String shopName = "\u0b95\u0b9f\u0bc8";
            if (retailer.getPrimary_store_name_tamil() != null) {
                shopName = retailer.getPrimary_store_name_tamil() + "";
                // A coordinate of 0 is treated as unknown here. Location.distanceBetween writes
                // its result into element 0 of the one-slot array.
                if (retailer.getLatitude() != 0 && retailer.getLatitude() != 0 &&
                        GlobalData.getInstance().getUser().getLatitude() != 0 &&
                        GlobalData.getInstance().getUser().getLongitude() != 0) {
                    float[] distanceInMeters = new float[1];
                    Location.distanceBetween(retailer.getLatitude(), retailer.getLongitude(),
                            GlobalData.getInstance().getUser().getLatitude(),
                            GlobalData.getInstance().getUser().getLongitude(), distanceInMeters);
                }
            }
            holder.name.setText((position + 1) + ". " + shopName);
            // In shop mode, the second text view shows the plain store name, not a phone number.
            holder.phone.setText(retailer.getPrimary_store_name());
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list that the current mode uses. In shop mode, retailers must be non-null or
        // this call throws.
        return contacts == null ? retailers.size() : contacts.size();
    }

    /**
     * A non-static inner class, so each tap reads the adapter's lists and order as they are at tap
     * time, not at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private TextView phone;
        CommunicateWithMainActivityFromContactAdapter communicateWithMainActivityFromContactAdapter;
        CommunicateWithShopsFragmentInterface communicateWithShopsFragmentInterface;

        private ViewHolder(@NonNull View itemView, CommunicateWithMainActivityFromContactAdapter communicateWithMainActivityFromContactAdapter,
                           CommunicateWithShopsFragmentInterface communicateWithShopsFragmentInterface) {
            super(itemView);
            name = itemView.findViewById(R.id.contact_name);
            phone = itemView.findViewById(R.id.phone_number);
            this.communicateWithMainActivityFromContactAdapter = communicateWithMainActivityFromContactAdapter;
            this.communicateWithShopsFragmentInterface = communicateWithShopsFragmentInterface;
            // Both text views listen for taps, so tapping either the name or the second line has
            // the same effect.
            name.setOnClickListener(this);
            phone.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            String nameOfContact;
            String phoneNumberOfContact;
            // getAdapterPosition() can return NO_POSITION (-1) while the list is changing, and
            // get(-1) would throw, so such a tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (contacts != null) {
                ContactModel contact = contacts.get(getAdapterPosition());
                nameOfContact = contact.getName();
                phoneNumberOfContact = contact.getPhone_num().get(0);
            } else {
                // In shop mode, the number sent on comes from getPhone_number, not the store name
                // the row displays.
                UserModel retailer = retailers.get(getAdapterPosition());
                nameOfContact = retailer.getPrimary_store_name();
                phoneNumberOfContact = retailer.getPhone_number();
            }
            // log event
            try {
                // Any exception raised while building or logging the event is only logged, so
                // analytics failures do not stop the order update below. One example is
                // getCurrentUser() returning null when no one is signed in.
                Bundle bundle = new Bundle();
                bundle.putString("user_phone", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                bundle.putString("receiver_phone", phoneNumberOfContact);
                bundle.putString("receiver_name", nameOfContact);
                bundle.putString("order_id", order.getId());
                FirestoreInstanceForUse.getInstance().getmFirebaseAnalytics().logEvent("shop_contact_click", bundle);
                GlobalData.getInstance().getLogger().logEvent("shop_contact_click", bundle);
            } catch (Exception e) {
                Log.d("analytics", e.toString());
            }
            order.setOrder_sent_to_name(nameOfContact);
            // The stored number is "+91" followed by MsgHelper.formatPhoneNumber's result for the
            // tapped number.
            order.setOrder_sent_to_phone("+91" + MsgHelper.formatPhoneNumber(phoneNumberOfContact));
            // With the user at latitude 13.08 and longitude 80.27, the location becomes the
            // directions URL ending "destination=13.08,80.27". A latitude of 0 stores an empty
            // string.
            order.setLocation(
                    GlobalData.getInstance().getUser().getLatitude() != 0 ?
                            "https://www.google.com/maps/dir/?api=1&destination=" +
                                    "" + GlobalData.getInstance().getUser().getLatitude() +
                                    "," + GlobalData.getInstance().getUser().getLongitude()
                            : ""
            );
            order.setOrder_sent_from_phone(GlobalData.getInstance().getUser().getPhone_number());
            order.setGps_address(GlobalData.getInstance().getUser().getGoogle_address_line_0());
            order.setUser_referred_by_phone(GlobalData.getInstance().getUser().getReferred_by_phone_num());
            // These steps run in order. If one throws, for example because getShop() returns null,
            // the fields already set are kept and the rest are skipped.
            try {
                order.setTagged_latitude(GlobalData.getInstance().getShop().getTagged_latitude());
                order.setTagged_longitude(GlobalData.getInstance().getShop().getTagged_longitude());
                order.setTagged_google_address_line_0(GlobalData.getInstance().getShop().getTagged_google_address_line_0());
                order.setTagged_google_city(GlobalData.getInstance().getShop().getTagged_google_city());
                order.setTagged_google_state(GlobalData.getInstance().getShop().getTagged_google_state());
                order.setTagged_google_country(GlobalData.getInstance().getShop().getTagged_google_country());
                order.setTagged_google_postal_code(GlobalData.getInstance().getShop().getTagged_google_postal_code());
                order.setTagged_google_known_name(GlobalData.getInstance().getShop().getTagged_google_known_name());
            } catch (Exception e) {
                Log.d("set_tagged_gps_err", e.toString());
            }
            if (contacts != null) {
                // Sends to the contact about 50 ms later through the current thread's looper,
                // after this click handler has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        communicateWithMainActivityFromContactAdapter.sendOrderToContact(phoneNumberOfContact, nameOfContact, order);
                    }
                }, 50);

            } else if (communicateWithMainActivityFromContactAdapter != null) {
                communicateWithMainActivityFromContactAdapter.openOrderConfirmationFragment(order);
            }
        }

    }

    public interface CommunicateWithShopsFragmentInterface {
        void shopClicked();

        void placeOrderFromShop(OrderModel order);

    }

    /**
     * Host callbacks. Taps here call sendOrderToContact in contact mode and
     * openOrderConfirmationFragment in shop mode.
     */
    public interface CommunicateWithMainActivityFromContactAdapter {
        void openAddressesFragment(OrderModel order);

        void openOrderConfirmationFragment(OrderModel order);

        void placeOrderFromShop(OrderModel order);

        void sendOrderToContact(String phoneNumberOfContact, String nameOfContact, OrderModel order);
    }
}
