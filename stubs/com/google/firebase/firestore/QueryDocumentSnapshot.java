// Replacement for Cloud Firestore (not served here): a document in a query answer (it always exists).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, Map<String, Object> data, boolean fromCache) {
        super(id, data, fromCache);
    }
}
