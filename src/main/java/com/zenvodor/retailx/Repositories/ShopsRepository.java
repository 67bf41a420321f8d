/*
 * Loads the shop owned by a user through a live Firestore listener, caches it and publishes it.
 * When the user owns none, it creates a shop and writes it. The shop id it finds or creates is
 * stored in GlobalData, which the orders code reads for its shop id.
 */
package com.zenvodor.retailx.Repositories;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.zenvodor.retailx.Helpers.MiscHelper;
import com.zenvodor.retailx.Models.ShopModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class ShopsRepository {
    ShopModel shop = null;
    private CollectionReference shopRef = FirestoreInstanceForUse.getInstance().getShopRef();

    /**
     * Publishes the cached shop, which stays null until the listener registered by setShop has
     * delivered a snapshot.
     */
    public void getShop(MutableLiveData<ShopModel> shopMutable) {
        shopMutable.setValue(this.shop);
    }

    public void setShop(MutableLiveData<ShopModel> shopMutable, UserModel userModel) {
        GlobalData gd = GlobalData.getInstance();
        Log.d("product_load", "set shop called");
        // Only one shop listener is kept: any previous one is removed before the new one is
        // registered and stored.
        if(GlobalData.getInstance().getShop_listener() != null){
            GlobalData.getInstance().getShop_listener().remove();
        }
        ListenerRegistration reg = shopRef.whereEqualTo("owner.id", userModel.getId()).addSnapshotListener((queryDocumentSnapshots, error) -> {
            if(error == null) {
                Log.d("product_load", "set shop returned");
                try {
                    if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                        List<DocumentSnapshot> docs = queryDocumentSnapshots.getDocuments();

                        // If several shops match, the first document returned is used, and its
                        // document id becomes the shop id.
                        ShopModel existingShop = docs.get(0).toObject(ShopModel.class);
                        existingShop.setId(docs.get(0).getId());

                        gd.setShop_id(existingShop.getId());
                        this.shop = existingShop;
                        shopMutable.setValue(existingShop);
                    } else {
                        ShopModel newShop = new ShopModel();
                        newShop.setOwner(userModel);
                        List<UserModel> shopUsers = new ArrayList<UserModel>();
                        shopUsers.add(userModel);
                        newShop.setUsers(shopUsers);
                        newShop.setIs_active(true);

                        // A shop id already held in GlobalData is reused as the document id, so
                        // the new shop keeps that id; only a null or empty one gets a fresh unique
                        // id.
                        String docid = MiscHelper.uniqueId();
                        String old = gd.getShop_id();
                        if (old != null && !old.equals("")) {
                            docid = old;
                        }
                        newShop.setId(docid);
                        gd.setShop_id(newShop.getId());
                        // The write is not awaited; the shop cached and published is the local
                        // object.
                        shopRef.document(docid).set(newShop);
                        this.shop = newShop;
                        shopMutable.setValue(newShop);
                    }
                } catch (Exception ex) {
                    Log.d("shop_load_exception", ex.toString());
                }
            }
        });
        GlobalData.getInstance().setShop_listener(reg);
    }
}
