// Stands in for Firestore's DocumentSnapshot. Replacement: one document's stored data as read
// from the in-memory FirebaseFirestore; toObject builds the bean back.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;
    private final boolean fromCache;

    DocumentSnapshot(String id, Map<String, Object> data, boolean fromCache) {
        this.id = id;
        this.data = data;
        this.fromCache = fromCache;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata(fromCache);
    }

    /** Lists of maps come back as ArrayList of HashMap, as the app's casts expect. */
    public Object get(String field) {
        return data == null ? null : FirebaseFirestore.convert(Query.value(data, field), Object.class);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : FirebaseFirestore.toBean(data, valueType);
    }
}
