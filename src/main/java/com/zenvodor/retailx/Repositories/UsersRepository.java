/*
 * Keeps the signed-in user's Firestore document and a shared config document in step with
 * MutableLiveData objects that callers pass in and observe. The first setUser keeps a single
 * snapshot listener on the user's document, replacing any earlier one held in GlobalData. It
 * creates the document when it is missing, and it sets GlobalData's has_user_loaded_from_server
 * flag, which gates the writes made by the second setUser. getRetailers reads the shop listings
 * from the config document once, while getConfigs keeps a listener on that document and publishes
 * only configs that have all their category fields.
 */
package com.zenvodor.retailx.Repositories;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Models.ConfigsModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsersRepository {
    private CollectionReference userRef = FirestoreInstanceForUse.getInstance().getUserRef();
    UserModel user = null;

    public UsersRepository() {
    }

    public void setUser(MutableLiveData<UserModel> userMutableLiveData, FirebaseUser authUser, Activity activity) {
        // Reuses the user already held in GlobalData, so its fields go into a newly created
        // document; otherwise a bare model with only the uid and phone number is built.
        UserModel user_to_set = GlobalData.getInstance().getUser();
        if (user_to_set == null) {
            user_to_set = new UserModel(authUser.getUid());
            user_to_set.setPhone_number(authUser.getPhoneNumber());
        }
        // Copy needed because user_to_set is reassigned above and the lambda can only capture an
        // effectively final variable.
        UserModel finalUser_to_set = user_to_set;

        Log.d("product_load", "set user called");

        // Removing the earlier registration means repeated calls leave one active listener instead
        // of stacking callbacks that each publish and write.
        if (GlobalData.getInstance().getUser_listener() != null) {
            GlobalData.getInstance().getUser_listener().remove();
        }

        ListenerRegistration userRegistration = userRef.document(authUser.getUid()).addSnapshotListener((documentSnapshot, e) -> {
            if (e == null) {
                Log.d("product_load", "set user returned");
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    // A cached snapshot does not mark the user as loaded at once; the flag is set
                    // 10 seconds later, or sooner by a server snapshot, whichever comes first.
                    if (documentSnapshot.getMetadata().isFromCache()) {
                        if (GlobalData.getInstance().getAllow_user_updates_handler() == null) {
                            // Created once and reused through GlobalData; the no-argument Handler
                            // binds to the looper of the thread running this callback.
                            GlobalData.getInstance().setAllow_user_updates_handler(new Handler());
                        }
                        // The pending delayed post is cancelled first, so each cached snapshot
                        // restarts the one 10-second callback.
                        GlobalData.getInstance().getAllow_user_updates_handler().removeCallbacksAndMessages(null);
                        GlobalData.getInstance().getAllow_user_updates_handler().postDelayed(() -> {
                            GlobalData.getInstance().setHas_user_loaded_from_server(true);
                        }, 10000);
                    } else {
                        GlobalData.getInstance().setHas_user_loaded_from_server(true);
                        try {
                            if (!GlobalData.getInstance().getUser().getUser_type().equals(documentSnapshot.getString("user_type"))) {
                                MiscHelper.triggerRebirth(activity);
                            }
                        } catch (Exception e1) {
                            Log.d("user_load", e1.toString());
                        }
                    }

                    UserModel user = documentSnapshot.toObject(UserModel.class);

                    // Each group of setters sits in its own try, so a failure in one still lets
                    // the later fields be copied.
                    try {
                        user.setAddress_image_url(documentSnapshot.getString("address_image_url"));
                        user.setUser_type(documentSnapshot.getString("user_type"));
                    } catch (Exception e1) {
                        Log.d("user_exception", e1.toString());
                    }
                    try{
                        user.setPrimary_store_name_tamil(documentSnapshot.getString("primary_store_name_tamil"));
                    }catch (Exception e1){
                        Log.d("user_exception", e1.toString());
                    }
                    try{
                        user.setPrimary_store_name(documentSnapshot.getString("primary_store_name"));
                    }catch (Exception e1){
                        Log.d("user_exception",  e1.toString());
                    }
                    GlobalData.getInstance().setUser(user);
                    this.user = user;

                } else {
                    // A missing document is treated as a first sign-in. The cached or new model,
                    // with any reseller referral details from GlobalData, is written; that local
                    // write fires this listener again, and the new snapshot takes the exists
                    // branch.
                    GlobalData.getInstance().setHas_user_loaded_from_server(true);
                    if(GlobalData.getInstance().getReseller_app_referral_code() != null){
                        finalUser_to_set.setReseller_app_referral_code(GlobalData.getInstance().getReseller_app_referral_code());
                        finalUser_to_set.setReseller_store_name(GlobalData.getInstance().getReseller_store_name());
                        finalUser_to_set.setReseller_name(GlobalData.getInstance().getReseller_name());
                        finalUser_to_set.setReseller_phone(GlobalData.getInstance().getReseller_phone());
                    }
                    userRef.document(authUser.getUid()).set(finalUser_to_set);
                    this.user = finalUser_to_set;
                }
            } else {
                Log.d("product_load", "set user failed");
            }
            userMutableLiveData.setValue(user);
        });
        GlobalData.getInstance().setUser_listener(userRegistration);
    }

    public void setUser(MutableLiveData<UserModel> userMutableLiveData, UserModel userModel) {

        // Writes made before the flag is set are dropped, not queued, so callers must retry after
        // loading.
        if(GlobalData.getInstance().isHas_user_loaded_from_server()) {
            userRef.document(userModel.getId()).set(userModel);
        }
    }

    public void getRetailers(MutableLiveData<List<UserModel>> allRetailersMutableLiveData) {

        // A one-time read of the same document that getConfigs listens to, so later edits to the
        // listings are not picked up here.
        FirestoreInstanceForUse.getInstance().getConfigsRef().document("mTZexYlrNA3fzbRK4EC5").get().addOnCompleteListener(task -> {
            List<UserModel> retailers = new ArrayList<>();

            if (task.isSuccessful()) {
                DocumentSnapshot docSnapshot = task.getResult();
                if (docSnapshot != null) {
                    try {
                        // A missing "shop_listings" field makes the loop throw, which the outer
                        // catch logs, leaving an empty list.
                        ArrayList<HashMap> resellers = (ArrayList<HashMap>) docSnapshot.get("shop_listings");

                        for (HashMap reseller : resellers) {
                            // Customers get every listing; other user types get only listings
                            // whose is_available_for_wholesale is true. For example, a listing
                            // without that key is skipped for a retailer. A key present with a
                            // null value fails on unboxing and ends the whole loop, keeping only
                            // the shops added before it.
                            if(GlobalData.getInstance().getUser().getUser_type().equals("customer") || (reseller.containsKey("is_available_for_wholesale") && (Boolean) reseller.get("is_available_for_wholesale"))) {
                                UserModel user = new UserModel();
                                user.setPrimary_store_name((String) reseller.get("name"));
                                user.setPrimary_store_name_tamil((String) reseller.get("name_tamil"));
                                user.setPhone_number((String) reseller.get("phone_number"));
                                user.setUser_type("retailer");
                                // latitude and longitude are stored as strings, so they are parsed
                                // here. A missing or malformed value throws, and only that entry
                                // is skipped; the loop goes on with the next shops.
                                try {
                                    user.setLatitude(Float.parseFloat((String) reseller.get("latitude")));
                                    user.setLongitude(Float.parseFloat((String) reseller.get("longitude")));
                                } catch (Exception e) {
                                    Log.d("shops_debug", e.toString());
                                    continue;
                                }

                                retailers.add(user);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("shops_debug", e.toString());
                    }
                }
            } else {
                Log.d("shops_debug", task.getException().toString());
            }
            // Always published, so observers get an empty or partial list rather than nothing when
            // the read or parsing fails.
            allRetailersMutableLiveData.setValue(retailers);
        });
    }

    public void getConfigs(MutableLiveData<ConfigsModel> configsModelMutableLiveData) {

        // The registration is held in FirestoreInstanceForUse, so each call replaces the previous
        // listener instead of adding one.
        if(FirestoreInstanceForUse.getInstance().getConfigsListenerRegistration() != null) {
            FirestoreInstanceForUse.getInstance().getConfigsListenerRegistration().remove();
        }

        ListenerRegistration listener = FirestoreInstanceForUse.getInstance().getConfigsRef().document("mTZexYlrNA3fzbRK4EC5").addSnapshotListener((documentSnapshot, e) -> {
            if (e != null) {
                Log.d("config_debug", e.toString());
            } else {
                try {
                    ConfigsModel configs = documentSnapshot.toObject(ConfigsModel.class);
                    // Configs missing any of the eight category mappings or button groups are not
                    // published, and observers keep the last complete value.
                    if (configs != null && configs.getButton_name_cat_name_mapping() != null
                            && configs.getButton_name_cat_name_mapping_retailer() != null
                            && configs.getCat_buttons_group1() != null
                            && configs.getCat_buttons_group1_retailer() != null
                            && configs.getCat_buttons_group2() != null
                            && configs.getCat_buttons_group2_retailer() != null
                            && configs.getCat_buttons_group3() != null
                            && configs.getCat_buttons_group3_retailer() != null) {
                        configsModelMutableLiveData.setValue(configs);
                    }
                } catch (Exception e1) {
                    Log.d("config_fetch_err", e1.toString());
                }
            }
        });
        // Stored so that the next getConfigs call can remove this listener.
        FirestoreInstanceForUse.getInstance().setConfigsListenerRegistration(listener);
    }
}
