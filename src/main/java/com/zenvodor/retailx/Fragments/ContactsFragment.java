/*
 * Lets the user pick a device contact, or type a ten-digit number, to send an order to. When
 * READ_CONTACTS is granted, contacts are read on a background thread and published through the
 * activity-scoped ContactsViewModel. Its observer copies them into contacts_list and reveals the
 * input fields. Typing in the phone or name field rebuilds the adapter from contacts_list through
 * a MsgHelper filter. Focusing one field clears the other, so only one filter applies at a time.
 * The host sets the order and the callback, and both are passed into every adapter built.
 */
package com.zenvodor.retailx.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.retailx.Adapters.ContactItemAdapter;
import com.zenvodor.retailx.Helpers.MsgHelper;
import com.zenvodor.retailx.Helpers.PermissionsHelper;
import com.zenvodor.retailx.Models.ContactModel;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.ContactsViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ContactsFragment extends Fragment {
    private RecyclerView recyclerView;
    private ImageButton back;
    private OrderModel order;
    /**
     * Replaced with a new adapter on every filter change rather than updated in place.
     */
    private RecyclerView.Adapter adapter;

    private View rootView;
    private View view;

    private InputMethodManager imm;

    private EditText phoneText, nameText;
    private Button send;

    private ContactsViewModel contactsViewModel;
    private LiveData<List<ContactModel>> contacts;

    private ProgressBar contacts_loading_progress_bar;

    private Observer<List<ContactModel>> contactsObserver;

    /**
     * The unfiltered contacts from the last non-empty delivery, which every filter starts from. It
     * stays empty until the first load finishes.
     */
    private List<ContactModel> contacts_list = new ArrayList<>();

    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-filters by phone number on every keystroke.
            adapter = new ContactItemAdapter(MsgHelper.filterContactsByPhoneNumber(contacts_list, s.toString()), getContext(), getActivity(), communicateWithMainActivityFromContactAdapter, order);
            recyclerView.setAdapter(adapter);
            // Send is enabled only at exactly ten characters; a length of 9 or 11 disables it.
            if(s.length() == 10) send.setEnabled(true);
            else send.setEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The name filter leaves the send button's state unchanged.
            adapter = new ContactItemAdapter(MsgHelper.filterContactsByName(contacts_list, s.toString()), getContext(), getActivity(), communicateWithMainActivityFromContactAdapter, order);
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contacts_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.contacts_display);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        phoneText = rootView.findViewById(R.id.phone_enter);
        nameText = rootView.findViewById(R.id.name_enter);
        send = rootView.findViewById(R.id.enter);
        send.setEnabled(false);
        back = rootView.findViewById(R.id.contact_back);
        // Kept for showing and hiding the keyboard on focus changes, in toggleVisibility and in
        // onPause.
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        contacts_loading_progress_bar = rootView.findViewById(R.id.contacts_loading_progress_bar);
        // Starts in the loading state: fields hidden, spinner shown.
        toggleVisibility(false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactsViewModel = new ViewModelProvider(getActivity()).get(ContactsViewModel.class);
        contacts = contactsViewModel.getContacts();
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // contacts_list lives on the fragment instance, not the view. When only the view is
            // recreated, the cached list is shown without reading the contacts again.
            if(contacts_list != null && contacts_list.size() > 0) {
                toggleVisibility(true);
                adapter = new ContactItemAdapter(contacts_list, getContext(), getActivity(), communicateWithMainActivityFromContactAdapter, order);
                recyclerView.setAdapter(adapter);
            } else{
                // Load contacts off the main thread; the observer picks them up. The resolver is
                // taken here, as the fragment may detach before the thread runs.
                ContentResolver contentResolver = getActivity().getContentResolver();
                new Thread(()->{
                    ArrayList<ContactModel> contactModels = MsgHelper.getAllContacts(contentResolver);
                    // Published to the view model, whose LiveData the observer below watches, and
                    // also stored in GlobalData.
                    contactsViewModel.setContacts(contactModels);
                    GlobalData.getInstance().setContacts(contactModels);
                }).start();
            }
        } else {
            // REQUEST_READ_CONTACTS is the request code the activity sees in its permission result.
            PermissionsHelper.requestContactsPermission(getActivity(), getContext(), PermissionsHelper.REQUEST_READ_CONTACTS);
        }

        // Kept for onPause, which needs this view's window token to hide the keyboard.
        this.view = view;

        // The name watcher is detached while the name field is cleared, so the clear does not
        // trigger a name-filter rebuild; the full list is then set directly.
        phoneText.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                if(nameText != null) {
                    nameText.removeTextChangedListener(nameTextWatcher);
                    nameText.setText("");
                    nameText.addTextChangedListener(nameTextWatcher);
                    adapter = new ContactItemAdapter(contacts_list, getContext(), getActivity(), communicateWithMainActivityFromContactAdapter, order);
                    recyclerView.setAdapter(adapter);
                }
                // Forces the keyboard up whenever the phone field gains focus; losing focus hides
                // it.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            else imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });

        // Mirrors the phone field's handling but does not touch the keyboard.
        nameText.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                if(phoneText != null){
                    phoneText.removeTextChangedListener(phoneTextWatcher);
                    phoneText.setText("");
                    phoneText.addTextChangedListener(phoneTextWatcher);
                    adapter = new ContactItemAdapter(contacts_list, getContext(), getActivity(), communicateWithMainActivityFromContactAdapter, order);
                    recyclerView.setAdapter(adapter);
                }
            }
        });

        // Sends to whatever is typed, with an empty name; the button is enabled only at ten
        // characters.
        send.setOnClickListener(v -> {
            communicateWithMainActivityFromContactAdapter.sendOrderToContact(phoneText.getText().toString(), "", order);
        });
        // Clears both fields before leaving. Clearing fires the text watchers, which rebuild the
        // adapter.
        back.setOnClickListener(v->{
            phoneText.setText("");
            nameText.setText("");
            getActivity().getSupportFragmentManager().popBackStack();
        });

        // Null or empty deliveries are ignored, so the fields stay hidden until a non-empty list
        // arrives.
        contactsObserver = new Observer<List<ContactModel>>() {
            @Override
            public void onChanged(List<ContactModel> contactModels) {
                if (contactModels != null && contactModels.size() > 0) {
                    toggleVisibility(true);
                    adapter = new ContactItemAdapter(contactModels, getContext(), getActivity(), communicateWithMainActivityFromContactAdapter, order);
                    recyclerView.setAdapter(adapter);
                    // The adapter gets the delivered list itself, and contacts_list gets a copy
                    // for later filtering.
                    contacts_list.clear();
                    contacts_list.addAll(contactModels);
                }
            }
        };

        // Watchers are attached only after the fields and listeners are set up.
        phoneText.addTextChangedListener(phoneTextWatcher);
        nameText.addTextChangedListener(nameTextWatcher);

        contacts.removeObserver(contactsObserver);
        // The activity is the lifecycle owner, so the observer is removed in onDestroyView.
        contacts.observe(getActivity(), contactsObserver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting focus runs the phone field's focus listener, which clears the name field and
        // raises the keyboard.
        phoneText.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment leaves the foreground.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contacts.removeObserver(contactsObserver);
    }

    /**
     * Switches between the loading state (fields hidden, spinner shown) and the ready state. In
     * the ready state it focuses the phone field and forces the keyboard up if focus was taken.
     * Any exception, such as views not yet bound, is logged.
     */
    public void toggleVisibility(boolean shouldShow){
        try{
            if(shouldShow){
                phoneText.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);
                send.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
                contacts_loading_progress_bar.setVisibility(View.INVISIBLE);
                if(phoneText.requestFocus())
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            else{
                phoneText.setVisibility(View.INVISIBLE);
                nameText.setVisibility(View.INVISIBLE);
                send.setVisibility(View.INVISIBLE);
                back.setVisibility(View.INVISIBLE);
                contacts_loading_progress_bar.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){Log.d("contact_exception", e.toString());}

    }

    private ContactItemAdapter.CommunicateWithMainActivityFromContactAdapter communicateWithMainActivityFromContactAdapter;

    public void setCommunicateWithMainActivityFromContactAdapter(ContactItemAdapter.CommunicateWithMainActivityFromContactAdapter communicateWithMainActivityFromContactAdapter) {
        this.communicateWithMainActivityFromContactAdapter = communicateWithMainActivityFromContactAdapter;
    }

    public void setOrder(OrderModel order) {
        this.order = order;
    }

    /**
     * The null checks allow calls before the view exists. Clearing a bound field fires its text
     * watcher, which rebuilds the adapter.
     */
    public void clearText() {
        if(nameText != null) nameText.setText("");
        if(phoneText != null) phoneText.setText("");
    }
}
