/*
 * Holds the current shop in one lazily created LiveData, which ShopsRepository is given both when
 * the shop is read and when it is set from a UserModel.
 */
package com.zenvodor.retailx.ViewModels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenvodor.retailx.Models.ShopModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Repositories.ShopsRepository;

public class ShopsViewModel extends ViewModel {

    private MutableLiveData<ShopModel> shop;

    private ShopsRepository shopsRepository = new ShopsRepository();

    public MutableLiveData<ShopModel> getShop(){
        if(shop == null){
            shop = new MutableLiveData<>();
        }

        shopsRepository.getShop(shop);

        return shop;
    }

    /**
     * Creates the holder first, so a setShop made before any getShop still gives the repository
     * the LiveData that later getShop calls return.
     */
    public void setShop(UserModel userModel){
        if(shop == null){
            shop = new MutableLiveData<>();
        }

        shopsRepository.setShop(shop, userModel);

    }

}
