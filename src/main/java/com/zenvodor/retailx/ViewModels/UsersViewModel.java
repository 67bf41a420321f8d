/*
 * Keeps the signed-in user, the retailer list and the app configs in separate lazily created
 * LiveData objects, and passes each one to UsersRepository whenever it is requested or set.
 */
package com.zenvodor.retailx.ViewModels;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.auth.FirebaseUser;
import com.zenvodor.retailx.Models.ConfigsModel;
import com.zenvodor.retailx.Models.UserModel;
import com.zenvodor.retailx.Repositories.UsersRepository;

import java.util.List;

public class UsersViewModel extends ViewModel {

    private MutableLiveData<UserModel> user;
    private MutableLiveData<List<UserModel>> retailers;
    private MutableLiveData<ConfigsModel> configs;

    private UsersRepository usersRepository;

    public UsersViewModel() {
        usersRepository = new UsersRepository();
    }

    /**
     * Hands the Firebase user and the activity to the repository along with the user holder, then
     * returns that holder so the caller can observe the outcome directly.
     */
    public MutableLiveData<UserModel> setUser(FirebaseUser firebaseUser, Activity activity){
        if(user == null){
            user = new MutableLiveData<>();
        }

        usersRepository.setUser(user, firebaseUser, activity);

        return user;
    }

    /**
     * Overload for an existing UserModel; it uses the same holder, so observers obtained through
     * the Firebase overload see this value too.
     */
    public void setUser(UserModel userModel){
        if(user == null){
            user = new MutableLiveData<>();
        }

        usersRepository.setUser(user, userModel);
    }

    /**
     * Each call reuses the holder and asks the repository again, so existing observers receive any
     * newer list.
     */
    public MutableLiveData<List<UserModel>> getRetailers(){
        if(retailers == null){
            retailers = new MutableLiveData<>();
        }

        usersRepository.getRetailers(retailers);

        return retailers;

    }

    /**
     * Same pattern as getRetailers: one reused holder, with a fresh repository request on every
     * call.
     */
    public MutableLiveData<ConfigsModel> getConfigs(){
        if(configs == null){
            configs = new MutableLiveData<>();
        }

        usersRepository.getConfigs(configs);

        return configs;
    }

}
