package com.zenvodor.retailx.Network;

import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenvodor.retailx.Singletons.GlobalData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance sends one handwriting request and posts its suggestions to the LiveData through
 * the given Handler.
 */
public class HandwritingService {
    final MutableLiveData<List<String>> handwritingSuggestions;
    /**
     * Filled on the network callback thread. The runnable then hands this same list object to
     * setValue.
     */
    List<String> results = new ArrayList<>();

    private long mRequestStartTime;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d("search_debug", "handwriting suggestion.setvalue called");
            // setValue has to run on the main thread, so the handler given to the constructor must
            // be tied to the main looper.
            handwritingSuggestions.setValue(results);
        }
    };

    public HandwritingService(List<List<List<Float>>> inks, MutableLiveData<List<String>> handwritingSuggestions, Handler handler) {
        this.handwritingSuggestions = handwritingSuggestions;


        JSONObject postData = new JSONObject();
        try {
            postData.put("options", "enable_pre_space");
            JSONArray requestsArray = new JSONArray();
            JSONObject requestObject = new JSONObject();
            JSONObject writingGuideObject = new JSONObject();
            // Width and height of the writing area sent with the strokes, which suggests the ink
            // coordinates are meant to fit a 398 by 398 area.
            writingGuideObject.put("writing_area_width", 398);
            writingGuideObject.put("writing_area_height", 398);
            requestObject.put("writing_guide", writingGuideObject);
            requestObject.put("ink", inks);
            requestObject.put("language", "ta");
            requestsArray.put(requestObject);
            postData.put("requests", requestsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //ink conversion
        //the ink list is serialized as a quoted string, so strip the quotes to send it as a raw array
        try {
            // If reparsing fails, postData is left as the original object with the ink still
            // quoted.
            postData = new JSONObject(postData.toString().replace("\"[[[", "[[[").replace("]]]\"", "]]]"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRequestStartTime = System.currentTimeMillis();


        // Request a JSON object response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://www.google.com.tw/inputtools/request?ime=handwriting&app=mobilesearch&cs=1&oe=UTF-8",
                postData,
                jsonObject -> {
                },
                error -> {
                    //the body does not parse as a JSON object, so the suggestions are cut out of the error text,
                    //dropping 60 characters at each end
                    //also str.substring(a,b) lets you access string indices from a to b-1
                    try {

                        // If the text is shorter than 120 characters, substring throws, the catch
                        // below takes it, and no suggestions are posted.
                        String filteredResponse = error.toString().substring(60, error.toString().length() - 60).trim();
                        //parse this string and extract the suggestion list

                        JSONArray filteredResponseJSONArray = new JSONArray(filteredResponse);
                        // Reads the element at [1][0][1] of the parsed array; any other shape
                        // throws and no suggestions are posted.
                        JSONArray filteredJSONArray = filteredResponseJSONArray.getJSONArray(1).getJSONArray(0).getJSONArray(1);
                        //convert JSONArray to List<String>
                        for (int i = 0; i < filteredJSONArray.length(); i++) {
                            results.add(filteredJSONArray.getString(i));
                        }

                        long timeElapsed = System.currentTimeMillis() - mRequestStartTime;
                        // Example: if the response arrives after 150 ms, posting waits 250 ms
                        // more; after 500 ms, the wait is clamped to 0.
                        long waitTime = 400 - timeElapsed;//suggestions are shown no sooner than 400 ms after the request
                        if (waitTime < 0) {
                            waitTime = 0;
                        }

                        handler.postDelayed(runnable, waitTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
        Log.d("search_debug", "network request added to queue");
        // Add the request to the RequestQueue.
        //cancel all queries if they exist; every instance tags its request with the class, so a
        //newer search cancels the ones still in flight
        jsonObjectRequest.setTag(HandwritingService.class);
        GlobalData.getInstance().getRequestQueue().cancelAll(HandwritingService.class);
        GlobalData.getInstance().getRequestQueue().add(jsonObjectRequest);

    }


}
