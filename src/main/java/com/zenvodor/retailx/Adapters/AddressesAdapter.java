/*
 * Shows a shop's saved addresses as one list, with typed addresses as text first and handwritten
 * addresses after them as images loaded by Glide from a stored location string. A row position
 * below the typed count maps straight into the keyboard list, and any later position maps into the
 * handwriting list with the typed count subtracted. getItemCount, onBindViewHolder and
 * confirmationDialog all use this split. Selecting a row reports the list and index through
 * CommunicateFromAddressAdapter. Removing a row asks for confirmation, deletes the entry from the
 * shop held in GlobalData, writes that whole shop to Firestore and then notifies the listener.
 */
package com.zenvodor.retailx.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenvodor.retailx.Helpers.AnalyticsHelper;
import com.zenvodor.retailx.Models.AddressModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.ViewHolder> {

    private Context context;
    private Activity activity;
    /**
     * Both lists start empty; a setter may replace either with null, which getItemCount and
     * binding then treat as an empty list.
     */
    private List<AddressModel> keyboard_addresses = new ArrayList<>();
    private List<String> handwriting_addresses = new ArrayList<>();
    private Dialog hw_addr_dialog;

    public void setKeyboard_addresses(List<AddressModel> keyboard_addresses) {
        this.keyboard_addresses = keyboard_addresses;
    }

    public void setHandwriting_addresses(List<String> handwriting_addresses) {
        this.handwriting_addresses = handwriting_addresses;
    }

    /**
     * Optional; while it is null, selecting records analytics only and removal skips the callback.
     */
    private CommunicateFromAddressAdapter communicateFromAddressAdapter;

    public AddressesAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.addresses_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int kbint = 0, hwint = 0;

        if (keyboard_addresses != null) kbint = keyboard_addresses.size();
        if (handwriting_addresses != null) hwint = handwriting_addresses.size();
        // keyboard addresses come first, handwritten ones follow
        int kbCount = kbint;
        // These handlers capture position and kbCount as they were when this row was bound.
        holder.content_layout.setOnClickListener(v -> confirmationDialog(position));
        holder.content_select.setOnClickListener(v -> confirmationDialog(position));
        holder.content_remove.setOnClickListener(v -> {
            AnalyticsHelper.addressRemoveClicked();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle("அட்ரஸ் " + (position + 1) + " அகற்றப்படும்");
            builder.setPositiveButton("OK",
                    (dialog, which) -> {
                        AnalyticsHelper.addressRemoveConfirmed();

                        // With 2 typed and 3 handwritten addresses, position 3 removes handwriting
                        // index 1.
                        if (position < kbCount)
                            GlobalData.getInstance().getShop().getKeyboard_addresses().remove(position);
                        else
                            GlobalData.getInstance().getShop().getHandwriting_addresses().remove(position - kbCount);

                        // The whole shop object is written with set, so the document at the shop
                        // id is replaced by the in-memory shop.
                        FirestoreInstanceForUse.getInstance().getShopRef().document(GlobalData.getInstance().getShop().getId()).set(GlobalData.getInstance().getShop());
                        if (communicateFromAddressAdapter != null) {
                            // Only whether the removed entry was typed is passed; the listener is
                            // left to refresh the list.
                            communicateFromAddressAdapter.onRemove(position < kbCount);
                        }
                        Toast.makeText(context, "Address Removed", Toast.LENGTH_LONG).show();
                    });

            builder.setNegativeButton("CANCEL", (dialog, which) -> {
                AnalyticsHelper.addressRemoveCancelled();
                dialog.dismiss();
                try {
                    // Re-applies the fullscreen flag after cancelling; any failure is only logged.
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
                } catch (Exception e) {
                    Log.d("fs_err", e.toString());
                }
            });

            AlertDialog alert = builder.create();
            // The builder is cancelable, so this also runs after OK, a back press or an outside
            // touch and restores fullscreen in each case.
            alert.setOnDismissListener(dialog -> {
                try {
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
                } catch (Exception e) {
                    Log.d("fs_err", e.toString());
                }
            });
            alert.show();
        });

        float density = holder.itemView.getContext().getResources().getDisplayMetrics().density;

        // A typed row gives the text view 100 by 150 dp with weight 2 and collapses the image view
        // to zero, and a handwritten row does the reverse; on a density of 2.0 the shown view is
        // 200 by 300 px.
        if (position < kbCount) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Math.round(100 * density),
                    Math.round(150 * density), 2);
            holder.view_text.setLayoutParams(layoutParams);
            AddressModel addr_obj = this.keyboard_addresses.get(position);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0,
                    0, 0);
            holder.view_image.setLayoutParams(layoutParams2);
            // Name, both lines, city and pincode, one per line.
            holder.view_text.setText(addr_obj.getName() + "\n" + addr_obj.getLine_1() + "\n" + addr_obj.getLine_2() + "\n" + addr_obj.getCity() + "\n" + addr_obj.getPincode());
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Math.round(100 * density),
                    Math.round(150 * density), 2);
            holder.view_image.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0,
                    0, 0);
            holder.view_text.setLayoutParams(layoutParams2);

            String img_loc = this.handwriting_addresses.get(position - kbCount);

            // The placeholder colour fills the image view until the load finishes.
            Glide.with(context)
                    .load(img_loc)
                    .placeholder(R.color.cart_color)
                    .into(holder.view_image);
        }
        // Rows are numbered from 1, across both lists.
        holder.content_text.setText((position + 1) + ". ");

    }

    @Override
    public int getItemCount() {
        int kbCount = 0, hwCount = 0;
        if (keyboard_addresses != null) kbCount = keyboard_addresses.size();
        if (handwriting_addresses != null) hwCount = handwriting_addresses.size();
        return kbCount + hwCount;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView content_text,view_text;
        Button content_select;
        Button content_remove;
        ImageView view_image;
        LinearLayout content_layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            content_text = itemView.findViewById(R.id.content_text);
            content_select = itemView.findViewById(R.id.content_select);
            content_remove = itemView.findViewById(R.id.content_remove);
            view_image = itemView.findViewById(R.id.view_image);
            view_text = itemView.findViewById(R.id.view_text);
            content_layout = itemView.findViewById(R.id.content_layout);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * onSelect's index is relative to the chosen list; onRemove carries only which list lost an
     * entry.
     */
    public interface CommunicateFromAddressAdapter {
        void onSelect(boolean isKeyboard, int index);

        void onRemove(boolean isKeyboard);
    }

    public void setCommunicateFromAddressAdapter(CommunicateFromAddressAdapter communicateFromAddressAdapter) {
        this.communicateFromAddressAdapter = communicateFromAddressAdapter;
    }

    /**
     * Shows no dialog: it reports the selection directly, closing hw_addr_dialog first if one is
     * set. With 2 typed addresses, position 2 gives onSelect(false, 0).
     */
    private void confirmationDialog(int position) {
        AnalyticsHelper.addressSelectClicked();

        if (communicateFromAddressAdapter != null) {
            AnalyticsHelper.addressSelectConfirmed();
            if (hw_addr_dialog != null) hw_addr_dialog.dismiss();
            int index = position;
            // Uses the same split as onBindViewHolder, a null keyboard list counting as empty.
            int kbCount = keyboard_addresses != null ? keyboard_addresses.size() : 0;
            if (position >= kbCount)
                index = position - kbCount;
            communicateFromAddressAdapter.onSelect(position < kbCount, index);
        }
    }
}
