// Stands in for Firestore's settings. Plain stand-in: cache size and persistence have no effect on
// the in-memory database, which always serves as its own cache.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    public static class Builder {
        public Builder setCacheSizeBytes(long bytes) {
            return this;
        }

        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
