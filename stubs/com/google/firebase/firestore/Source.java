// Replacement for Cloud Firestore (not served here): where a read is answered from. SERVER and
// DEFAULT read the in-process store; CACHE only what this client has already received.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
