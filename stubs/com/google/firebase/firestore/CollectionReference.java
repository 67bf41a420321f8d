// Stands in for Firestore's CollectionReference. Replacement: a top-level collection of the
// in-memory FirebaseFirestore; a Query over all its documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String collection) {
        super(db, collection);
    }

    public DocumentReference document(String documentPath) {
        // The path is used as a plain id; Firestore also resolves slash paths.
        return new DocumentReference(db, collection, documentPath);
    }
}
