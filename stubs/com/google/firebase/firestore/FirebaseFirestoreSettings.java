// Replacement for Cloud Firestore (not served here): the client settings; only the host name,
// which the app logs. Nothing here uses the network.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    FirebaseFirestoreSettings() {
    }

    public String getHost() {
        return "firestore.googleapis.com";
    }
}
