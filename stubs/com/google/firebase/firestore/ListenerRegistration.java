// Stands in for Firestore's ListenerRegistration. Replacement: remove() stops the listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
