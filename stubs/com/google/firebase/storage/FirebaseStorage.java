// Stands in for Firebase Storage's entry point. Replacement: objects are files under the folder of
// the setting retailx.storage.dir (a temporary folder by default), and their download URLs are
// served by the loopback server, which this starts (see loopback.LoopbackServer).
package com.google.firebase.storage;

import loopback.LoopbackServer;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            LoopbackServer.ensureStarted();
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
