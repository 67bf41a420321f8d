/*
 * Subscribes and unsubscribes this device to the retailer_fcm and customer_fcm Firebase Cloud
 * Messaging topics. Each of the four methods starts an asynchronous topic request, returns at once
 * and only logs the outcome, so callers get no success signal. Nothing here keeps a device out of
 * both topics; pairing a subscribe with the opposite unsubscribe is left to the caller.
 */
package com.zenvodor.retailx.Helpers;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class FCMHelper
{
    public static void retailer_fcm_topic_sub()
    {
        try
        {
            // Completion arrives later on the listener, and a failure is only logged, not retried.
            FirebaseMessaging.getInstance().subscribeToTopic("retailer_fcm")
                    .addOnCompleteListener(task ->
                    {
                        if (!task.isSuccessful())
                        {
                            Log.d("fcm_sub", "retailer_fcm sub failed");
                        }
                        else
                        {
                            Log.d("fcm_sub", "retailer_fcm sub success");
                        }
                    });
        } catch (Exception ex)
        {
            // Catches exceptions thrown while starting the request, not failures of the request
            // itself, which reach the listener instead.
            Log.d("fcm_sub_err", ex.toString());
        }
    }

    public static void retailer_fcm_topic_unsub()
    {
        try
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("retailer_fcm")
                    .addOnCompleteListener(task ->
                    {
                        if (!task.isSuccessful())
                        {
                            // Unsubscribe results log under the same tag as subscribes, so only
                            // the message text tells them apart.
                            Log.d("fcm_sub", "retailer_fcm unsub failed");
                        }
                        else
                        {
                            Log.d("fcm_sub", "retailer_fcm unsub success");
                        }
                    });
        } catch (Exception ex)
        {
            Log.d("fcm_unsub_err", ex.toString());
        }
    }

    public static void customer_fcm_topic_sub()
    {
        try
        {
            // The topic name must match the one the server sends to; the customer pair mirrors the
            // retailer pair above.
            FirebaseMessaging.getInstance().subscribeToTopic("customer_fcm")
                    .addOnCompleteListener(task ->
                    {
                        if (!task.isSuccessful())
                        {
                            Log.d("fcm_sub", "customer_fcm sub failed");
                        }
                        else
                        {
                            Log.d("fcm_sub", "customer_fcm sub success");
                        }
                    });
        } catch (Exception ex)
        {
            Log.d("fcm_sub_err", ex.toString());
        }
    }

    public static void customer_fcm_topic_unsub()
    {
        try
        {
            // This request runs independently of any pending subscribe, so calling sub and unsub
            // back to back gets no ordering guarantee from this code.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("customer_fcm")
                    .addOnCompleteListener(task ->
                    {
                        if (!task.isSuccessful())
                        {
                            Log.d("fcm_sub", "customer_fcm unsub failed");
                        }
                        else
                        {
                            Log.d("fcm_sub", "customer_fcm unsub success");
                        }
                    });
        } catch (Exception ex)
        {
            Log.d("fcm_unsub_err", ex.toString());
        }
    }
}
