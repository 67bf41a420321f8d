/*
 * Shows the shop's saved addresses and turns the user's choice into address data on the current
 * order before asking the host to open the contact step. Typed addresses and handwriting address
 * strings both come from the shop held in GlobalData and are handed to an AddressesAdapter, which
 * reports taps back through onSelect and onRemove. A typed address can be added in a dialog that
 * validates it, appends it to the shop and writes the whole shop to Firestore. A handwriting
 * address is added by the host, which then calls newHWaddrAdded to reload the lists. The host must
 * call setOrder_current and setCommunicateFromAddressesFragInterface before the user acts, because
 * every selection path writes into the order and then calls the host. The layout switches between
 * an empty state, with large buttons and the "address at confirmation" option shown, and a compact
 * state in which the list is visible and that option is collapsed.
 */
package com.zenvodor.retailx.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.retailx.Adapters.AddressesAdapter;
import com.zenvodor.retailx.Helpers.AnalyticsHelper;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Models.AddressModel;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.ShopModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Fragment that lists, adds and selects delivery addresses for the current order, and receives
 * select and remove events from AddressesAdapter through the CommunicateFromAddressAdapter
 * callback it implements.
 */
public class AddressesFragment extends Fragment implements AddressesAdapter.CommunicateFromAddressAdapter {

    /**
     * Inflated layout kept so that onCreateView can return it after looking up every child view.
     */
    View rootView;
    /**
     * Host callback used to leave this screen. Each use is null-checked, so if it is never set,
     * clicks only update state and navigate nowhere.
     */
    CommunicateFromAddressesFragInterface communicateFromAddressesFragInterface;

    Button close_addresses_fragment;
    Button address_handwriting;
    Button address_keyboard;
    RecyclerView addresses_recycler_view;
    Button address_while_order_confirmation;
    TextView select_address_header;
    TextView addresses_helper;
    ProgressBar address_loading_progress_bar;
    LinearLayout address_while_order_confirmation_layout;
    LinearLayout add_address_layout;


    /**
     * Typed addresses, read from the shop in onViewCreated and again in newHWaddrAdded. The value
     * may be null until the first typed address is saved.
     */
    List<AddressModel> keyboard_addresses;
    /**
     * Handwriting addresses stored as strings. The selected entry is passed to
     * setAddress_image_url on the order.
     */
    List<String> handwriting_addresses;
    /**
     * Adapter that gets both lists. It is given a new list and told to redraw whenever either list
     * changes.
     */
    AddressesAdapter addressesAdapter;

    /**
     * Order that receives the chosen address mode and data. It is dereferenced without a null
     * check in every selection path, so setOrder_current must run before any of them.
     */
    private OrderModel order_current;

    public AddressesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Only looks up views here. Lists, listeners and the layout state are set in
        // onViewCreated, once the view exists.
        rootView = inflater.inflate(R.layout.addresses_fragment, container, false);

        // Find views
        close_addresses_fragment = rootView.findViewById(R.id.close_addresses_fragment);
        address_handwriting = rootView.findViewById(R.id.address_handwriting);
        address_keyboard = rootView.findViewById(R.id.address_keyboard);
        addresses_recycler_view = rootView.findViewById(R.id.addresses_recycler_view);
        addresses_helper = rootView.findViewById(R.id.addresses_helper);
        // The helper text and the progress bar start hidden. The layout branch in onViewCreated
        // decides whether the helper is shown.
        addresses_helper.setVisibility(View.INVISIBLE);
        select_address_header = rootView.findViewById(R.id.select_address_header);
        address_while_order_confirmation = rootView.findViewById(R.id.address_while_order_confirmation);
        address_loading_progress_bar = rootView.findViewById(R.id.address_loading_progress_bar);
        // Shown while the host adds a handwriting address or an automatic selection is pending,
        // and hidden again by newHWaddrAdded, the delayed tasks or toggleProgressBar.
        address_loading_progress_bar.setVisibility(View.INVISIBLE);
        address_while_order_confirmation_layout = rootView.findViewById(R.id.address_while_order_confirmation_layout);
        add_address_layout = rootView.findViewById(R.id.add_address_layout);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Recycler View populating
        keyboard_addresses = GlobalData.getInstance().getShop().getKeyboard_addresses();
        handwriting_addresses = GlobalData.getInstance().getShop().getHandwriting_addresses();

        // The adapter gets this fragment as its callback, so taps on list rows arrive in onSelect
        // and onRemove below.
        addressesAdapter = new AddressesAdapter(getContext(), getActivity());
        addressesAdapter.setCommunicateFromAddressAdapter(this);

        addressesAdapter.setHandwriting_addresses(handwriting_addresses);
        addressesAdapter.setKeyboard_addresses(keyboard_addresses);

        addresses_recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        // Draws a vertical divider between address rows.
        addresses_recycler_view.addItemDecoration(new DividerItemDecoration(addresses_recycler_view.getContext(), DividerItemDecoration.VERTICAL));

        addresses_recycler_view.setAdapter(addressesAdapter);


        // On order confirmation address button click
        address_while_order_confirmation.setOnClickListener(v -> {
            //set the fields which have address in case of address while confirmation
            AnalyticsHelper.giveAddressWhileConfirmationButtonClicked();
            // This option sets only the mode string and no address data, then hands the order on.
            // The address is left to be collected when the order is confirmed.
            AnalyticsHelper.giveAddressWhileConfirmationConfirmed();
            order_current.setAddress_mode("addr_while_confirm");
            if (communicateFromAddressesFragInterface != null) {
                communicateFromAddressesFragInterface.openContactFragment(order_current);
            }
        });

        // The empty layout is used only when both lists are present and empty. Any other
        // combination falls to the compact layout below.
        if ((keyboard_addresses != null && keyboard_addresses.isEmpty()) && (handwriting_addresses != null && handwriting_addresses.isEmpty())){
            // Adjust address for fragment_recycler_view if there is no address
            select_address_header.setVisibility(View.INVISIBLE);
            addresses_recycler_view.setVisibility(View.INVISIBLE);

            // The empty state enlarges the three action buttons to 20 sp, since they are the only
            // content. The compact state uses 14 sp.
            address_while_order_confirmation.setTextSize(20f);
            address_handwriting.setTextSize(20f);
            address_keyboard.setTextSize(20f);

            // The cast assumes the option's layout sits directly inside a ConstraintLayout. If it
            // does not, a ClassCastException is thrown here.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) address_while_order_confirmation_layout.getLayoutParams();
            try {
                if (getContext() != null) {
                    // Pushes the option 100 dp down, converted to pixels for the screen density.
                    // With no context, the raw value 100 is used as pixels instead.
                    params.topMargin = (int) MiscHelper.convertDpToPixel(100, getContext());
                } else {
                    params.topMargin = 100;
                }
            } catch (Exception e) {
                Log.d("addr_err", e.toString());
            }
            // Restores the natural height. The compact state shrinks it to 1 pixel, so this line
            // is needed for the option to reappear.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            address_while_order_confirmation_layout.setLayoutParams(params);
            address_while_order_confirmation_layout.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams params_add = (ConstraintLayout.LayoutParams) add_address_layout.getLayoutParams();
            try {
                if (getContext() != null) {
                    // A 160 dp bottom margin lifts the add buttons up toward the centre when there
                    // is no list. The compact state uses 10 dp.
                    params_add.bottomMargin = (int) MiscHelper.convertDpToPixel(160, getContext());
                } else {
                    params_add.bottomMargin = 160;
                }
            } catch (Exception e) {
                Log.d("addr_err", e.toString());
            }
            add_address_layout.setLayoutParams(params_add);

        } else {
            // Adjust address for fragment_recycler_view >= 1 (There is already an address present)
            addresses_helper.setText("(அல்லது)");
            // In the compact state the helper text sits between the list and the add buttons,
            // offering adding as an alternative to picking.
            addresses_helper.setVisibility(View.VISIBLE);

            address_while_order_confirmation.setTextSize(14f);
            address_handwriting.setTextSize(14f);
            address_keyboard.setTextSize(14f);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) address_while_order_confirmation_layout.getLayoutParams();
            params.topMargin = 0;
            // A view set to INVISIBLE still takes up its space, so the height is cut to 1 pixel
            // and the top margin to 0 to collapse the hidden option.
            params.height = 1;
            address_while_order_confirmation_layout.setLayoutParams(params);
            address_while_order_confirmation_layout.setVisibility(View.INVISIBLE);

            ConstraintLayout.LayoutParams params_add = (ConstraintLayout.LayoutParams) add_address_layout.getLayoutParams();
            try {
                if (getContext() != null) {
                    params_add.bottomMargin = (int) MiscHelper.convertDpToPixel(10, getContext());
                } else {
                    params_add.bottomMargin = 10;
                }
            } catch (Exception e) {
                Log.d("addr_err", e.toString());
            }
            add_address_layout.setLayoutParams(params_add);

        }


        //close addresses fragment
        close_addresses_fragment.setOnClickListener(v -> {
            AnalyticsHelper.closeAddressFragmentClicked();
            if (communicateFromAddressesFragInterface != null) {
                // Passes an empty string as the argument, which this screen uses when it is simply
                // closed.
                communicateFromAddressesFragInterface.goBackToCartFragment("");
            }
        });


        //open handwriting fragment for this shop to add a new address
        address_handwriting.setOnClickListener(v -> {
            AnalyticsHelper.addHandwritingAddressButtonClicked();
            if (communicateFromAddressesFragInterface != null) {
                // The progress bar stays visible until the host reports the result through
                // newHWaddrAdded, which hides it, or hides it itself through toggleProgressBar.
                address_loading_progress_bar.setVisibility(View.VISIBLE);
                communicateFromAddressesFragInterface.openHandwritingAddressAdd();
            }
        });


        //open keyboard fragment for this shop to add a new address
        address_keyboard.setOnClickListener(v -> {
            AnalyticsHelper.addKeyboardAddressButtonClicked();
            // Each click builds a new dialog and, below, a new AddressModel, so an abandoned
            // dialog leaves nothing behind for the next one.
            final Dialog keyboard_dialog = new Dialog(getContext());
            //set on dismiss system ui as dismissed or view becomes back with navigation bars
            keyboard_dialog.setOnDismissListener(dialog -> {
                // Dismissing the dialog, whether by a button or by the back key, brings back the
                // system bars. This listener puts the activity back into fullscreen.
                try{
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                catch (Exception e){
                    Log.d("fs_err", e.toString());
                }
            });

            //setting window layout and then requesting
            keyboard_dialog.getWindow().setLayout(400, 400);
            // Android requires requestFeature to be called before content is set, so the title is
            // removed before setContentView. The temporary 400 by 400 size is replaced after show.
            keyboard_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            //inflate dialog and add to the dialog
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            // The layout is inflated with no parent, so the dialog window supplies its layout
            // parameters once setContentView is called.
            View inflated_dialog = layoutInflater.inflate(R.layout.address_keyboard_dialog, null);
            TextView name_text = inflated_dialog.findViewById(R.id.name_text);
            TextView address_1_text = inflated_dialog.findViewById(R.id.address_1_text);
            TextView address_2_text = inflated_dialog.findViewById(R.id.address_2_text);
            TextView city_text = inflated_dialog.findViewById(R.id.city_text);
            TextView pincode_text = inflated_dialog.findViewById(R.id.pincode_text);
            EditText name_edit_text = inflated_dialog.findViewById(R.id.name_edit_text);
            EditText address_1_edit_text = inflated_dialog.findViewById(R.id.address_1_edit_text);
            EditText address_2_edit_text = inflated_dialog.findViewById(R.id.address_2_edit_text);
            EditText city_edit_text = inflated_dialog.findViewById(R.id.city_edit_text);
            EditText pincode_edit_text = inflated_dialog.findViewById(R.id.pincode_edit_text);
            Button add_address = inflated_dialog.findViewById(R.id.add_address);
            Button close_dialog = inflated_dialog.findViewById(R.id.close_dialog);

            // Each label is built from HTML as the field name followed by an asterisk in a second
            // colour, marking every one of the five fields as required.
            name_text.setText(Html.fromHtml("<font color=#000000> பெயர் </font>" + "<font color=#ab0d02>*"));
            address_1_text.setText(Html.fromHtml("<font color=#000000> Line 1 </font>" + "<font color=#ab0d02>*"));
            address_2_text.setText(Html.fromHtml("<font color=#000000> Line 2 </font>" + "<font color=#ab0d02>*"));
            city_text.setText(Html.fromHtml("<font color=#000000> ஊர் </font>" + "<font color=#ab0d02>*"));
            pincode_text.setText(Html.fromHtml("<font color=#000000> Pin </font>" + "<font color=#ab0d02>*"));

            //copy the typed fields into the address model
            AddressModel addressModel = new AddressModel();
            // Each watcher copies its field into addressModel on every change and clears that
            // field's error. A field that is never typed in is never set on the model, so
            // validation sees whatever value AddressModel starts with.
            name_edit_text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Remove the error from edit text if writing starts
                    name_edit_text.setError(null);
                    addressModel.setName(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            address_1_edit_text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Remove the error from edit text if writing starts
                    address_1_edit_text.setError(null);
                    addressModel.setLine_1(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            address_2_edit_text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Remove the error from edit text if writing starts
                    address_2_edit_text.setError(null);
                    addressModel.setLine_2(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            city_edit_text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Remove the error from edit text if writing starts
                    city_edit_text.setError(null);
                    addressModel.setCity(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            pincode_edit_text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Remove the error from edit text if writing starts
                    pincode_edit_text.setError(null);
                    addressModel.setPincode(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            add_address.setOnClickListener(v1 -> {
                // Validation returns a string split on underscores. More than one part means
                // failure: part 0 names the field and part 1 is the message. For example,
                // "pincode_X" splits into {"pincode", "X"}, which marks pincode_edit_text with
                // "X". A result with no underscore counts as success.
                String[] error = addressModel.isAddressValid().split("_");
                if (error.length > 1) { // Error raised
                    // Defaults to the name field so the variable is always assigned. The second
                    // switch sets an error only for the five known keys, so an unknown key
                    // produces just the toast.
                    EditText errorField = name_edit_text;
                    switch (error[0]) {
                        case "name":
                            errorField = name_edit_text;
                            break;
                        case "line1":
                            errorField = address_1_edit_text;
                            break;
                        case "line2":
                            errorField = address_2_edit_text;
                            break;
                        case "city":
                            errorField = city_edit_text;
                            break;
                        case "pincode":
                            errorField = pincode_edit_text;
                            break;
                    }
                    // Show the error on the matching field
                    switch (error[0]) {
                        case "name":
                        case "line1":
                        case "line2":
                        case "city":
                        case "pincode":
                            errorField.setError(error[1]);
                            break;
                    }
                    // Toasts are shown inside a try block so that a failure, such as the fragment
                    // having lost its context, is only logged.
                    try {
                        Toast.makeText(getContext(), error[1], Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e){
                        Log.d("toast_err", e.toString());
                    }

                } else { // Addr. Success
                    // The shop may hold no typed list yet, so a new one is created before the
                    // first address is appended.
                    if (keyboard_addresses == null) {
                        keyboard_addresses = new ArrayList<>();
                    }
                    // The address is appended to this fragment's list, and the list is stored back
                    // on the shop. The shop model is then written to its Firestore document, keyed
                    // by the shop id, with set, which replaces the stored document contents.
                    keyboard_addresses.add(addressModel);
                    AnalyticsHelper.keyboardAddressAdded();
                    ShopModel shopModel = GlobalData.getInstance().getShop();
                    GlobalData.getInstance().getShop().setKeyboard_addresses(keyboard_addresses);
                    FirestoreInstanceForUse.getInstance().getShopRef().document(shopModel.getId()).set(shopModel);
                    // Dismissing here also fires the OnDismissListener, so fullscreen is requested
                    // both there and in the try block below.
                    keyboard_dialog.dismiss();
                    try {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                    catch (Exception e){
                        Log.d("fs_err", e.toString());
                    }
                    addressesAdapter.setKeyboard_addresses(keyboard_addresses);
                    // The adapter redraws the entire list, not just the one added row.
                    addressesAdapter.notifyDataSetChanged();

                    // Together with the scrolls in newHWaddrAdded, this treats typed addresses as
                    // positions 0 to size minus 1, so the new typed address is the last of those.
                    addresses_recycler_view.getLayoutManager().scrollToPosition(keyboard_addresses.size() - 1);

                    // Adjust address for fragment_recycler_view >= 1 (There is already an address present)
                    select_address_header.setVisibility(View.VISIBLE);
                    // Adding an address always leaves at least one entry, so this applies the same
                    // compact layout as the non-empty branch in onViewCreated.
                    addresses_recycler_view.setVisibility(View.VISIBLE);
                    addresses_helper.setText("(அல்லது)");
                    addresses_helper.setVisibility(View.VISIBLE);

                    address_while_order_confirmation.setTextSize(14f);
                    address_handwriting.setTextSize(14f);
                    address_keyboard.setTextSize(14f);

                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) address_while_order_confirmation_layout.getLayoutParams();
                    params.topMargin = 0;
                    params.height = 1;
                    address_while_order_confirmation_layout.setLayoutParams(params);
                    address_while_order_confirmation_layout.setVisibility(View.INVISIBLE);

                    ConstraintLayout.LayoutParams params_add = (ConstraintLayout.LayoutParams) add_address_layout.getLayoutParams();
                    try {
                        if (getContext() != null) {
                            params_add.bottomMargin = (int) MiscHelper.convertDpToPixel(10, getContext());
                        } else {
                            params_add.bottomMargin = 10;
                        }
                    } catch (Exception e) {
                        Log.d("addr_err", e.toString());
                    }
                    add_address_layout.setLayoutParams(params_add);

                    //open contact fragment if address is which is added is first and is the only address
                    //open contact fragment after some seconds, so that user understand that the address is added
                    //and because only at that time the address is added to screen.
                    try {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "அட்ரஸ் சேவ் செய்யப்பட்டது.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.d("toast_exp", e.toString());
                    }
                    // The address is selected automatically only when it is the only address of
                    // either kind. For example, with 1 typed address and a null or empty
                    // handwriting list, the order is filled in after 1000 ms. With 1 typed and 2
                    // handwriting addresses, nothing happens and the user chooses.
                    if (keyboard_addresses.size() == 1 && (handwriting_addresses == null || handwriting_addresses.size() == 0)) {
                        address_loading_progress_bar.setVisibility(View.VISIBLE);
                        // The no-argument Handler posts to the looper of the thread running this
                        // click, which is the main thread, so the delayed code can touch views.
                        // The one-second delay keeps the toast and the refreshed list on screen
                        // before moving on.
                        new Handler().postDelayed(() -> {
                            order_current.setAddress_mode("keyboard_address");
                            order_current.setAddress_keyboard(keyboard_addresses.get(0));
                            address_loading_progress_bar.setVisibility(View.INVISIBLE);
                            //open contact fragment
                            if (communicateFromAddressesFragInterface != null) {
                                communicateFromAddressesFragInterface.openContactFragment(order_current);
                            }
                        }, 1000);
                    }
                }
            });

            //close dialog
            close_dialog.setOnClickListener(v12 -> {
                // Dismissing here also fires the OnDismissListener set above.
                keyboard_dialog.dismiss();
                try {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                catch (Exception e){
                    Log.d("fs_err", e.toString());
                }
            });

            //set layout of dialog and show it
            keyboard_dialog.setContentView(inflated_dialog);
            keyboard_dialog.show();
            // The width and height are set to MATCH_PARENT and WRAP_CONTENT after show, replacing
            // the 400 by 400 layout set earlier, so the dialog spans the screen width.
            keyboard_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        });

    }

    @Override
    public void onDestroyView() {
        // Releases nothing itself. The views and listeners are released along with the fragment's
        // view.
        super.onDestroyView();
    }


    //set communicate interface to this fragment
    public void setCommunicateFromAddressesFragInterface(CommunicateFromAddressesFragInterface communicateFromAddressesFragInterface) {
        // Must be set by the host before the buttons are used. Otherwise, navigation from this
        // screen is skipped.
        this.communicateFromAddressesFragInterface = communicateFromAddressesFragInterface;
    }

    /**
     * Selects the handwriting address automatically, after 2000 ms, when exactly one exists. The
     * typed list is not consulted. If this is called before onViewCreated, the list field is still
     * null and nothing happens.
     */
    public void selectHwAddrAutomaticallyOnFirstCreate() {
        if (handwriting_addresses != null) {
            if (handwriting_addresses.size() == 1) {
                address_loading_progress_bar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> {
                    order_current.setAddress_mode("handwriting_address");
                    order_current.setAddress_image_url(handwriting_addresses.get(0));
                    address_loading_progress_bar.setVisibility(View.INVISIBLE);
                    //open contact fragment
                    if (communicateFromAddressesFragInterface != null) {
                        communicateFromAddressesFragInterface.openContactFragment(order_current);
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onSelect(boolean isKeyboard, int pos) {
        if (isKeyboard) {
            order_current.setAddress_mode("keyboard_address");
            order_current.setAddress_keyboard(keyboard_addresses.get(pos));
        } else {
            order_current.setAddress_mode("handwriting_address");
            order_current.setAddress_image_url(handwriting_addresses.get(pos));
        }
        //open contact fragment
        if (communicateFromAddressesFragInterface != null) {
            communicateFromAddressesFragInterface.openContactFragment(order_current);
        }
    }

    @Override
    public void onRemove(boolean isKeyboard) {
        newHWaddrAdded(isKeyboard);
    }


    //check if new address is added and according set address_list
    public void newHWaddrAdded(boolean isKeyboard) {
        // The "added" event fires only when the shop's list is longer than the one held here, or
        // none was held. For example, going from 2 to 3 entries fires it, but going from 3 to 2
        // after a removal does not.
        if (isKeyboard) {
            if (keyboard_addresses == null || keyboard_addresses.size() < GlobalData.getInstance().getShop().getKeyboard_addresses().size()) {
                AnalyticsHelper.keyboardAddressAdded();
            }
            // From here on the field refers to the shop's current list, which replaces the one
            // read in onViewCreated.
            keyboard_addresses = GlobalData.getInstance().getShop().getKeyboard_addresses();
            addressesAdapter.setKeyboard_addresses(keyboard_addresses);
        } else {
            if (handwriting_addresses == null || handwriting_addresses.size() < GlobalData.getInstance().getShop().getHandwriting_addresses().size()) {
                AnalyticsHelper.handwritingAddressAdded();
            }
            handwriting_addresses = GlobalData.getInstance().getShop().getHandwriting_addresses();
            addressesAdapter.setHandwriting_addresses(handwriting_addresses);
        }
        // The redraw happens before the layout switch, so the list content is current when it
        // becomes visible again.
        addressesAdapter.notifyDataSetChanged();
        // A shop may hold either list as null; it counts as empty, as in the adapter.
        int keyboard_count = keyboard_addresses == null ? 0 : keyboard_addresses.size();
        int handwriting_count = handwriting_addresses == null ? 0 : handwriting_addresses.size();

        //resize constraints based on the length of keyboard_addresses list.
        if (keyboard_count + handwriting_count > 0) {
            // Adjust address for fragment_recycler_view >= 1 (There is already an address present)
            select_address_header.setVisibility(View.VISIBLE);
            // With at least one address of either kind, the list and header are shown and the
            // option at confirmation is collapsed, as in onViewCreated.
            addresses_recycler_view.setVisibility(View.VISIBLE);
            addresses_helper.setVisibility(View.VISIBLE);
            addresses_helper.setText("(அல்லது)");

            address_while_order_confirmation.setTextSize(14f);
            address_handwriting.setTextSize(14f);
            address_keyboard.setTextSize(14f);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) address_while_order_confirmation_layout.getLayoutParams();
            params.topMargin = 0;
            params.height = 1;
            address_while_order_confirmation_layout.setLayoutParams(params);
            address_while_order_confirmation_layout.setVisibility(View.INVISIBLE);

            ConstraintLayout.LayoutParams params_add = (ConstraintLayout.LayoutParams) add_address_layout.getLayoutParams();
            try {
                if (getContext() != null) {
                    params_add.bottomMargin = (int) MiscHelper.convertDpToPixel(10, getContext());
                } else {
                    params_add.bottomMargin = 10;
                }
            } catch (Exception e) {
                Log.d("addr_err", e.toString());
            }
            add_address_layout.setLayoutParams(params_add);

        } else {
            // Adjust address for fragment_recycler_view == 0 (There is no address present)
            select_address_header.setVisibility(View.INVISIBLE);
            addresses_recycler_view.setVisibility(View.INVISIBLE);
            addresses_helper.setVisibility(View.INVISIBLE);
            // In the empty state the helper holds a prompt to add an address but stays hidden.
            addresses_helper.setText("அட்ரஸ் எதுவும் இல்லை. அட்ரஸை சேர்க்கவும்");

            address_while_order_confirmation.setTextSize(20f);
            address_handwriting.setTextSize(20f);
            address_keyboard.setTextSize(20f);

            // The same 100 dp top margin, 160 dp bottom margin and WRAP_CONTENT height as the
            // empty branch of onViewCreated, so both paths produce the same empty layout.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) address_while_order_confirmation_layout.getLayoutParams();

            try {
                if (getContext() != null) {
                    params.topMargin = (int) MiscHelper.convertDpToPixel(100, getContext());
                } else {
                    params.topMargin = 100;
                }
            } catch (Exception e) {
                Log.d("addr_err", e.toString());
            }

            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            address_while_order_confirmation_layout.setLayoutParams(params);
            address_while_order_confirmation_layout.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams params_add = (ConstraintLayout.LayoutParams) add_address_layout.getLayoutParams();

            try {
                if (getContext() != null) {
                    params_add.bottomMargin = (int) MiscHelper.convertDpToPixel(160, getContext());
                } else {
                    params_add.bottomMargin = 160;
                }
            } catch (Exception e) {
                Log.d("addr_err", e.toString());
            }

            add_address_layout.setLayoutParams(params_add);
        }

        //scroll to last added address
        if (isKeyboard) {
            // Scrolls to the last typed entry. Handwriting entries are reached after all typed
            // ones, so with 2 typed and 3 handwriting addresses, a handwriting update scrolls to
            // position 4.
            addresses_recycler_view.getLayoutManager().scrollToPosition(keyboard_count - 1);
        } else {
            addresses_recycler_view.getLayoutManager().scrollToPosition(keyboard_count + handwriting_count - 1);
        }

        // Hides the bar shown when handwriting entry started. It is hidden for both adds and
        // removals.
        address_loading_progress_bar.setVisibility(View.INVISIBLE);
    }


    //toggle progress bar with visibility
    public void toggleProgressBar(int visibility) {
        // Takes one of the View visibility constants, such as View.VISIBLE or View.INVISIBLE, so
        // the host can show or hide loading while it works.
        address_loading_progress_bar.setVisibility(visibility);
    }


    //set the order that keeps track of the selected address information
    public void setOrder_current(OrderModel order_current) {
        // Holds a reference to the host's order. Selections here set fields on that same object
        // before it is passed back to openContactFragment.
        this.order_current = order_current;
    }


    //communicate from address fragment to other fragments(interface)
    public interface CommunicateFromAddressesFragInterface {
        /**
         * Called when this screen is closed. The close button passes an empty string.
         */
        void goBackToCartFragment(String s);

        /**
         * Receives the order after its address mode, and the address for the typed and handwriting
         * modes, has been set.
         */
        void openContactFragment(OrderModel order_current);

        /**
         * Asks the host to start handwriting entry. The host is expected to call newHWaddrAdded or
         * toggleProgressBar afterwards to clear the progress bar.
         */
        void openHandwritingAddressAdd();
    }
}
