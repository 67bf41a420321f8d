package com.zenvodor.retailx.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.zenvodor.retailx.Models.OrderModel;
import com.zenvodor.retailx.R;
import com.zenvodor.retailx.Singletons.FirestoreInstanceForUse;
import com.zenvodor.retailx.Singletons.GlobalData;

/**
 * Bound service that, once started, listens for completed orders sent to the current user's phone
 * and posts a high-priority notification for each new one. Notification ids come from a
 * per-instance counter, so they restart at zero whenever the service object is recreated.
 */
public class NotificationService extends Service {
    private int uniqueId = 0;
    private boolean loaded = false;

    private final LocalBinder mBinder = new LocalBinder();

    public NotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            // A missing user or phone number throws before registration, and the catch below only
            // logs it. Each start removes the previous listener before registering a new one, whose
            // first snapshot again only marks the existing orders as loaded.
            if (FirestoreInstanceForUse.getInstance().getOrderUpdatesRegistration() != null) {
                FirestoreInstanceForUse.getInstance().getOrderUpdatesRegistration().remove();
            }
            loaded = false;
            ListenerRegistration notificationRegistration = FirestoreInstanceForUse.getInstance().getOrdersRef()
                    .whereEqualTo("order_sent_to_phone", GlobalData.getInstance().getUser().getPhone_number())
                    .whereEqualTo("status", "complete")
                    .orderBy("updated_at_timestamp", Query.Direction.DESCENDING)
                    .limit(50)
                    .addSnapshotListener((queryDocumentSnapshots, e) -> {
                        // The first snapshot holds existing orders; only later additions are notified
                        if (loaded) {
                            // A listener error delivers a null snapshot; it is dropped here, and
                            // the listener stays registered for later snapshots.
                            if (queryDocumentSnapshots == null) {
                                return;
                            }
                            // Read the results
                            for (DocumentChange dc : queryDocumentSnapshots.getDocumentChanges()) {
                                // Only ADDED changes notify; MODIFIED or REMOVED entries within
                                // the 50 newest results post nothing.
                                if (dc.getType() == DocumentChange.Type.ADDED) {
                                    OrderModel om = dc.getDocument().toObject(OrderModel.class);

                                    // Posts on the channel id "ordr", so that channel has to exist
                                    // for the notification to show on platforms that require
                                    // channels.
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ordr")
                                            .setSmallIcon(R.drawable.ic_stat_name)
                                            .setContentTitle("\u0baa\u0bc1\u0ba4\u0bbf\u0baf \u0bb5\u0bbe\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bc8\u0baf\u0bbe\u0bb3\u0bb0\u0bcd \u0b86\u0bb0\u0bcd\u0b9f\u0bb0\u0bcd")
                                            .setStyle(new NotificationCompat.BigTextStyle()
                                                    .bigText("From - "+om.getOrder_sent_from_phone()+" Total - " +om.getTotal()/100.0F))
                                            .setPriority(NotificationCompat.PRIORITY_HIGH);

                                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

                                    // notificationId is a unique int for each notification
                                    notificationManager.notify(getUniqueId(), builder.build());
                                }
                            }
                        } else {
                            // Flipped on the first callback whether or not it held data, so that
                            // initial snapshot never produces notifications.
                            loaded = true;
                        }

                    });
            FirestoreInstanceForUse.getInstance().setOrderUpdatesRegistration(notificationRegistration);
        } catch (Exception e) {
            Log.d("notif", e.toString());
        }


        // START_STICKY asks the system to restart the service after it is killed; a restart runs
        // onStartCommand again and registers a fresh listener in place of the old one.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // The service is being created
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed, so its order listener stops
        if (FirestoreInstanceForUse.getInstance().getOrderUpdatesRegistration() != null) {
            FirestoreInstanceForUse.getInstance().getOrderUpdatesRegistration().remove();
        }
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public NotificationService getService() {
            // Return this instance so clients can call public methods
            return NotificationService.this;
        }
    }

    /**
     * Post-increment returns 0, 1, 2 and so on, so each notification keeps its own id and none
     * replaces an earlier one.
     */
    private int getUniqueId() {
        return uniqueId++;
    }
}
