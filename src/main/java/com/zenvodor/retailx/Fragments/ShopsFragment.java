/*
 * Shows a searchable list of retailer shops, fed by the activity-scoped UsersViewModel. When the
 * retailers LiveData delivers a non-empty list, the observer keeps shops whose English and Tamil
 * store names are both set. Those with "retail" in the name go first, and the rest are kept only
 * if they lie within the remote-config distance of the user's stored location. It then builds a
 * fresh ContactItemAdapter and shows the list. Typing in the name field filters that kept list
 * through the same adapter, and the host's callback and order are passed into every adapter built.
 */
package com.zenvodor.retailx.Fragments;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.retailx.Adapters.ContactItemAdapter;
import com.zenvodor.retailx.Helpers.AnalyticsHelper;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;
import com.zenvodor.retailx.ViewModels.UsersViewModel;

import java.util.ArrayList;
import java.util.List;

public class ShopsFragment extends Fragment implements ContactItemAdapter.CommunicateWithShopsFragmentInterface {

    private View rootView;
    private RecyclerView recyclerView;
    private UsersViewModel usersViewModel;
    private LiveData<List<UserModel>> retailers;
    /**
     * Retailers kept by the last observer pass, in display order; the search filter always reads
     * this list, not the adapter's possibly filtered one.
     */
    private List<UserModel> retailers_list = new ArrayList<>();
    private EditText nameText;
    private ProgressBar shops_loading_progress_bar;
    private ContactItemAdapter adapter;
    private Button close_button;
    private Observer<List<UserModel>> retailersObserver;


    private ContactItemAdapter.CommunicateWithMainActivityFromContactAdapter communicateWithMainActivityFromContactAdapter;
    private OrderModel order;


    public ShopsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.shops_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.shops_display);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL));

        nameText = rootView.findViewById(R.id.name_enter);
        shops_loading_progress_bar = rootView.findViewById(R.id.shops_loading_progress_bar);
        close_button = rootView.findViewById(R.id.close_button);

        // The list, search field and close button stay hidden, and the progress bar shown, until
        // the observer delivers retailers.
        toggleVisibility(false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the view model and its retailers data outlive this fragment's
        // view.
        usersViewModel = new ViewModelProvider(getActivity()).get(UsersViewModel.class);
        retailers = usersViewModel.getRetailers();

        close_button.setOnClickListener(v -> {
            AnalyticsHelper.closeShopsFragment();
            // Clearing the text fires the watcher, which resets the adapter to the full kept list
            // for the next visit.
            nameText.setText("");
            if(communicateWithMainActivityFromContactAdapter != null){
                communicateWithMainActivityFromContactAdapter.openAddressesFragment(order);
            }
        });

        retailersObserver = retailersFromServer -> {
            // A null or empty delivery is ignored, leaving the previous list or the progress bar
            // on screen.
            if(retailersFromServer != null && retailersFromServer.size() > 0){
                retailers_list.clear();
                List<UserModel> finalRetailers = new ArrayList<>();

                // Distances are measured from the user's coordinates stored in GlobalData, not
                // from a live location fix.
                double user_latitude = GlobalData.getInstance().getUser().getLatitude();
                double user_longitude = GlobalData.getInstance().getUser().getLongitude();
                for(UserModel retailer : retailersFromServer){

                    // Find distance between user location and this retailer location
                    float[] distance = new float[1];
                    // distance[0] receives the distance in meters, which is compared against the
                    // remote-config threshold below.
                    Location.distanceBetween(user_latitude, user_longitude, retailer.getLatitude(), retailer.getLongitude(), distance);

                    // Ignore all retailers which have null stores names
                    if(retailer.getPrimary_store_name_tamil() != null && retailer.getPrimary_store_name() != null){



                        // Names containing "retail" in any case are kept whatever their distance;
                        // each is inserted at index 0, so they end up at the front in reverse of
                        // their arrival order.
                        if(retailer.getPrimary_store_name().toLowerCase().contains("retail")){
                            finalRetailers.add(0, retailer);
                        }
                        else if(distance[0] < FirestoreInstanceForUse.getInstance().getmFirebaseRemoteConfig().getDouble("shop_distance_to_show")){
                            finalRetailers.add(retailer);
                        }

                    }

                }

                // Even when nothing is kept, the adapter below is still replaced with the empty
                // list and the views are shown.
                if(finalRetailers.isEmpty()){
                    Toast.makeText(getContext(), "Shops Coming Soon!!!", Toast.LENGTH_LONG).show();
                }

                // A new adapter is built on every delivery with the current order and callbacks;
                // setOrder only updates whichever adapter exists at the time.
                adapter = new ContactItemAdapter(finalRetailers, getContext(), getActivity(),
                        communicateWithMainActivityFromContactAdapter, order, this);
                recyclerView.setAdapter(adapter);

                retailers_list.addAll(finalRetailers);
                toggleVisibility(true);
            }

        };

        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                List<UserModel> filteredRetailers = new ArrayList<>();

                if (retailers_list != null) {
                    for(int idx = 0; idx < retailers_list.size(); idx++){
                        // Dots and spaces are stripped and case is folded on both sides, so typing
                        // "sri. ganesh" matches "Sri Ganesh Stores"; an empty query matches every
                        // shop.
                        String searchItem = charSequence.toString().replaceAll("\\.","").replaceAll(" ","").toLowerCase();
                        // Both names are non-null here because the observer only keeps retailers
                        // that have both set.
                        String storeName = retailers_list.get(idx).getPrimary_store_name().replaceAll("\\.","").replaceAll(" ","").toLowerCase();
                        String storeNameTamil = retailers_list.get(idx).getPrimary_store_name_tamil().replaceAll("\\.","").replaceAll(" ","").toLowerCase();
                        if(storeName.contains(searchItem) || storeNameTamil.contains(searchItem)){
                            filteredRetailers.add(retailers_list.get(idx));
                        }
                    }
                    // The adapter's list is replaced, not narrowed, so each keystroke filters the
                    // full retailers_list again.
                    adapter.setRetailers(filteredRetailers);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        retailers.removeObserver(retailersObserver);
        // The activity is the lifecycle owner, so this observer is not removed along with the
        // view; onDestroyView removes it.
        retailers.observe(getActivity(), retailersObserver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the list again when returning after shopClicked hid it, as long as retailers were
        // already loaded.
        if (retailers_list != null && !retailers_list.isEmpty())
            toggleVisibility(true);
        nameText.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        retailers.removeObserver(retailersObserver);
    }

    public void toggleVisibility(boolean loaded){
        try {
            if (loaded) {
                nameText.setVisibility(View.VISIBLE);
                close_button.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                shops_loading_progress_bar.setVisibility(View.INVISIBLE);
            } else {
                nameText.setVisibility(View.INVISIBLE);
                close_button.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                shops_loading_progress_bar.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e){
            // Failures are only logged, so a call made before onCreateView has found the views
            // leaves visibility unchanged.
            Log.d("shop_exception",e.toString());
        }
    }

    public void setCommunicateWithMainActivityFromContactAdapter(ContactItemAdapter.CommunicateWithMainActivityFromContactAdapter communicateWithMainActivityFromContactAdapter) {
        this.communicateWithMainActivityFromContactAdapter = communicateWithMainActivityFromContactAdapter;
    }

    public void setOrder(OrderModel order) {
        this.order = order;
        // Before the first delivery there is no adapter; the stored order is passed in when the
        // adapter is built.
        if(adapter != null){
            adapter.setOrder(order);
        }
    }

    @Override
    public void shopClicked() {
        // Called by the adapter when a shop is tapped; the list stays hidden until onResume or a
        // new delivery shows it.
        toggleVisibility(false);
    }

    @Override
    public void placeOrderFromShop(OrderModel order) {
        // Forwards the adapter's order to the host; the callback must already be set, since it is
        // used here unchecked.
        communicateWithMainActivityFromContactAdapter.placeOrderFromShop(order);
    }
}
