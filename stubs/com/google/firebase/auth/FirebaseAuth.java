// Stands in for Firebase Authentication. Plain stand-in: no user until the app signs in;
// signInWithPhoneNumber() signs in the device's phone number, given by the setting retailx.phone
// (E.164, e.g. +919876543210), with a uid derived from it. Without the setting, sign-in fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInWithPhoneNumber() {
        String phone = System.getProperty("retailx.phone");
        if (phone == null || phone.isEmpty())
            return Tasks.forException(new IllegalStateException("no phone number: the setting retailx.phone is not set"));
        // The uid is "uid" plus the digits, so +919876543210 gives uid919876543210; real Firebase
        // uids are opaque.
        currentUser = new FirebaseUser("uid" + phone.replaceAll("\\D", ""), phone);
        return Tasks.forResult(currentUser);
    }
}
