// Stands in for Firestore's EventListener. Replacement: the snapshot callback, called on the main
// thread (the in-memory database never reports an error).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
