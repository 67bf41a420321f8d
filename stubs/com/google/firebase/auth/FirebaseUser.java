// Stands in for Firebase Authentication's signed-in user. Plain stand-in: the uid and phone number
// FirebaseAuth.signInWithPhoneNumber() gave it (from the setting retailx.phone).
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
