/*
 * Carries handwriting recognition results to the UI: search hands the ink and the suggestions
 * LiveData to a new HandwritingService, and observers of getHandwritingSuggestions see whatever is
 * set on that holder.
 */
package com.zenvodor.retailx.ViewModels;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenvodor.retailx.Network.HandwritingService;

import java.util.List;

public class HandwritingSearchViewModel extends ViewModel {

    private MutableLiveData<List<String>> handwritingSuggestions;

    private HandwritingService handwritingService;

    /**
     * Dropping the reference makes the next getHandwritingSuggestions or search create a fresh
     * holder; anyone still observing the old one gets no further suggestions through this class.
     */
    public void clearSuggestions(){
        handwritingSuggestions = null;
    }

    public LiveData<List<String>> getHandwritingSuggestions(){
        if(handwritingSuggestions == null){
            handwritingSuggestions = new MutableLiveData<>();
        }
        return handwritingSuggestions;
    }

    public void search(List<List<List<Float>>> ink, Context ctx, Handler handler){
        if(handwritingSuggestions == null){
            handwritingSuggestions = new MutableLiveData<>();
        }
        Log.d("search_debug", "HandwritingService called");
        // The service is only constructed here, with the ink, the suggestions holder and the
        // handler; no method is called on it afterwards, so any request it makes starts from its
        // constructor.
        handwritingService = new HandwritingService(ink, handwritingSuggestions, handler);
    }
}
