// Stands in for Firestore's Source. Replacement: CACHE reads the in-memory database and marks the
// result as from the cache.
package com.google.firebase.firestore;

/**
 * It lacks Firestore's DEFAULT and SERVER.
 */
public enum Source { CACHE }
