// Replacement for Cloud Firestore (not served here): a snapshot's metadata; whether it came
// from the client's cache (Source.CACHE) rather than from the store.
package com.google.firebase.firestore;

public final class SnapshotMetadata {

    private final boolean fromCache;

    SnapshotMetadata(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
