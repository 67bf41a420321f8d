// Stands in for Firestore's QuerySnapshot. Replacement: the documents a query matched, and the
// changes since the listener's previous snapshot (every document ADDED for a first snapshot or a get).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents = new ArrayList<>();
    private final List<DocumentChange> changes;
    private final boolean fromCache;

    QuerySnapshot(LinkedHashMap<String, HashMap<String, Object>> docs, List<DocumentChange> changes, boolean fromCache) {
        for (Map.Entry<String, HashMap<String, Object>> doc : docs.entrySet())
            documents.add(new DocumentSnapshot(doc.getKey(), doc.getValue(), fromCache));
        if (changes == null) {
            changes = new ArrayList<>();
            for (DocumentSnapshot doc : documents)
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
        }
        this.changes = changes;
        this.fromCache = fromCache;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata(fromCache);
    }
}
