// Stands in for Firestore's DocumentReference. Replacement: set() stores the object's properties
// (a whole-document overwrite) in the in-memory FirebaseFirestore and completes at once; update()
// changes one field of a stored document (it fails for a missing one); get() reads it; addSnapshotListener() reports the document now and after each change.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public Task<Void> set(Object data) {
        db.write(collection, id, (HashMap<String, Object>) FirebaseFirestore.toStored(data));
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        synchronized (db) {
            if (!db.docs(collection).containsKey(id))
                return Tasks.forException(new FirebaseFirestoreException());
            HashMap<String, Object> data = new HashMap<>(db.docs(collection).get(id));
            // A dotted field is stored as one literal key here, while Firestore's update() writes
            // into the nested map.
            data.put(field, FirebaseFirestore.toStored(value));
            db.write(collection, id, data);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            return Tasks.forResult(new DocumentSnapshot(id, db.docs(collection).get(id), false));
        }
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.watch(collection, null, id, listener);
    }
}
