// Stands in for Firestore's FirebaseFirestoreException. Plain stand-in: the type of a listener's
// error argument; the in-memory database raises one only for an update of a missing document.
package com.google.firebase.firestore;

/**
 * It lacks Firestore's getCode().
 */
public class FirebaseFirestoreException extends Exception {
}
