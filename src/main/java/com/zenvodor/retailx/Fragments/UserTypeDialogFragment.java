/*
 * Shows a single-choice dialog asking whether the user is a customer or a shop owner. On OK, it
 * reports "customer" or "retailer" to the UserTypeInterface that the host set.
 */
package com.zenvodor.retailx.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class UserTypeDialogFragment extends DialogFragment {

    /**
     * Starts at 0 to match the item preselected in setSingleChoiceItems, so pressing OK without a
     * tap reports the first option.
     */
    private int selected_item = 0;
    private UserTypeInterface userTypeInterface;
    private Dialog dialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("நீங்கள் வாடிக்கையாளரா, கடைக்காரரா")
                .setSingleChoiceItems(new CharSequence[]{"வாடிக்கையாளர் (வீட்டிற்கு மளிகை ஆர்டர் செய்ய)",
                                "கடைக்காரர் (கடைக்கு மளிகை ஆர்டர் செய்ய)"}, 0,
                        (dialog, which) -> {
                            selected_item = which;
                        })
                .setPositiveButton("OK", (dialog1, which1) -> {
                    if(userTypeInterface != null){
                        // Index 0 maps to "customer" and any other index to "retailer"; nothing is
                        // reported if no interface was set.
                        if(selected_item == 0){
                            userTypeInterface.getUserType("customer");
                        }
                        else{
                            userTypeInterface.getUserType("retailer");
                        }
                    }
                });

        // Kept so that setDialogSize can later adjust this same dialog's window.
        dialog = builder.create();
        return dialog;
    }

    public void setDialogSize(){
        // Does nothing until onCreateDialog has run; after that it makes the dialog span the full
        // width and fit its content's height.
        if(dialog != null){
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    public void setUserTypeInterface(UserTypeInterface userTypeInterface) {
        this.userTypeInterface = userTypeInterface;
    }

    public interface UserTypeInterface{
        public void getUserType(String userType);
    }
}
