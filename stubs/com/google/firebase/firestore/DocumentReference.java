// Replacement for Cloud Firestore (not served here): one document path in the in-process store;
// reads (server or cache), set (a Map or an entity object, mapped from its getters),
// update of one field (fails when the document is missing) and its sub-collections.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    public Task<DocumentSnapshot> get(Source source) {
        return firestore.getDocument(path, source);
    }

    public Task<Void> set(Object data) {
        return firestore.setDocument(path, DocumentMapper.toMap(data));
    }

    public Task<Void> update(String field, Object value) {
        return firestore.updateDocument(path, field, value);
    }
}
