package com.zenvodor.retailx.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.zenvodor.retailx.Models.OrderModel;

public class PayHelper {
    public final static int UPI_REQUEST_CODE = 9806;
    public final static int UPI_REQUEST_CODE_CHECKOUT_PAY = 9807;
    private static final String GOOGLE_TEZ_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";

    /**
     * Copies pa, pn, tr, tn and am from the intent's data URI into a new UPI URI with cu fixed to
     * INR. If the intent, its data or any of the five parameters is missing, it returns without
     * starting anything; a null pn or tn throws at replaceAll inside the inner try, which is
     * swallowed so the null check still returns.
     */
    public static void payHelper(Activity activity, Intent intent) {
        String vpa = null;
        String payeeName = null;
        String transactionId = null;
        String transactionNote = null;
        String amount = null;

        try {
            if (intent != null) {
                Uri uri = intent.getData();

                if (uri != null) {
                    try {
                        vpa = uri.getQueryParameter("pa");
                        payeeName = uri.getQueryParameter("pn");
                        transactionId = uri.getQueryParameter("tr");
                        transactionNote = uri.getQueryParameter("tn");
                        amount = uri.getQueryParameter("am");

                        payeeName.replaceAll("%20", " ");
                        transactionNote.replaceAll("%20", " ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (vpa == null || payeeName == null || transactionId == null || transactionNote == null || amount == null)
                return;

            Uri uri =
                    new Uri.Builder()
                            .scheme("upi")
                            .authority("pay")
                            .appendQueryParameter("pa", vpa)
                            .appendQueryParameter("pn", payeeName)
                            .appendQueryParameter("tr", transactionId)
                            .appendQueryParameter("tn", transactionNote)
                            .appendQueryParameter("am", amount)
                            .appendQueryParameter("cu", "INR")
                            .build();
            Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
            upiPayIntent.setData(uri);

            // No package is set, so the system picks among the installed UPI apps; with none
            // installed, the catch shows a toast.
            activity.startActivityForResult(upiPayIntent, UPI_REQUEST_CODE);
        } catch (Exception e) {
            Log.d("pay_error", e.toString());
            Toast.makeText(activity, "Unable to start the payment", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pays an order's total: the order id becomes the transaction reference, and the total, stored
     * in hundredths, becomes the amount string, so 12550 is sent as "125.5".
     */
    public static void checkoutPayHelper(Activity activity, OrderModel orderModel) {
        try {
            String tr = orderModel.getId();
            Log.d("pay_result", tr);

            String orderTotal = String.valueOf((float) orderModel.getTotal() / 100);

            Uri uri =
                    new Uri.Builder()
                            .scheme("upi")
                            .authority("pay")
                            .appendQueryParameter("pa", "payee@examplebank")
                            .appendQueryParameter("pn", "Sample Payee")
                            .appendQueryParameter("tr", tr)
                            .appendQueryParameter("tn", "RetailX Order")
                            .appendQueryParameter("am", orderTotal)
                            .appendQueryParameter("cu", "INR")
                            .build();
            Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
            upiPayIntent.setData(uri);

            // Limiting the intent to the Google Pay package makes startActivityForResult throw
            // when that app is absent, which the catch reports as not installed.
            upiPayIntent.setPackage(GOOGLE_TEZ_PACKAGE_NAME);

            activity.startActivityForResult(upiPayIntent, UPI_REQUEST_CODE_CHECKOUT_PAY);
        } catch (Exception e) {
            Log.d("pay_error", e.toString());
            Toast.makeText(activity, "Google Pay Not Installed", Toast.LENGTH_LONG).show();
        }
    }
}
