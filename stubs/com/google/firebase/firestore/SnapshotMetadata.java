// Stands in for Firestore's SnapshotMetadata. Replacement: isFromCache() is true only for reads
// made with get(Source.CACHE).
package com.google.firebase.firestore;

public class SnapshotMetadata {
    private final boolean fromCache;

    SnapshotMetadata(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
