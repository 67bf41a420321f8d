/*
 * Static helpers that ask the Android runtime for one permission at a time, plus a set of request
 * codes that callers pass along and later match in their permission-result handling. Each request
 * method first checks the permission against the given context. It calls
 * ActivityCompat.requestPermissions on the given activity only when that permission is not yet
 * granted, so an already granted permission brings up no dialog and no result callback. When a
 * request is made, the outcome arrives later in that activity's onRequestPermissionsResult under
 * the request code used.
 */
package com.zenvodor.retailx.Helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionsHelper {

    /**
     * The request codes are all distinct, so a result handler can tell which request it is
     * answering, and each is a positive value below 65536, which keeps it within the range
     * requestPermissions accepts.
     */
    public static final int MY_REQUEST_CODE = 1001;

    public static final int VOICE_REQUEST_CODE = 1212; // Integer request code to be used in voice launch
    public static final int REQUEST_STORAGE_FOR_IMAGE_CAPTURE = 9986;
    public static final int REQUEST_STORAGE_FOR_IMAGE_GALLERY = 9987; // Integer request code to ask for permissions to selection images from gallery
    public static final int REQUEST_READ_CONTACTS = 79;
    public static final int REQUEST_ACCESS_FINE_LOCATION = 1429;

    public static final int REQUEST_CAMERA_BILL_CAPTURE = 104;

    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_ADDRESS = 102;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_DEMO_VIDEO = 103;

    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_WHATSAPP = 101;

    public static final int REQUEST_READ_PHONE_STATE = 1929;

    public static final int REQUEST_SEND_SMS = 1928; // Integer request code for sending SMS

    public PermissionsHelper() {

    }

    /**
     * Unlike the methods below, this one always uses the fixed REQUEST_ACCESS_FINE_LOCATION code
     * (1429), so the result handler must match that constant rather than a caller-chosen one.
     */
    public static void fineLocationPermissions(Activity activity, Context mContext) {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_ACCESS_FINE_LOCATION);
        }
    }


    public static void requestContactsPermission(Activity activity, Context mContext, int requestCode) {
        //check that device has contacts permission
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    requestCode);
        }
    }

    public static void requestWriteContactsPermission(Activity activity, Context mContext, int requestCode) {
        //check that device has write contacts permission
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_CONTACTS},
                    requestCode);
        }
    }


    /**
     * Several storage codes are declared above (101, 102, 103), and taking the code as a parameter
     * lets each be passed in, so one permission can be asked for from separate places and told
     * apart when the result comes back.
     */
    public static void requestWriteToStoragePermission(Activity activity, Context mContext, int requestCode) {
        //check that device has write storage permission
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        }
    }


    /**
     * Same check-then-request pattern; passing REQUEST_CAMERA_BILL_CAPTURE here, for example,
     * means the result is reported with code 104.
     */
    public static void requestCameraPermission(Activity activity,
                                               Context mContext,
                                               int requestCode) {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    requestCode);
        }
    }


}
