// Replacement for Cloud Firestore (not served here): a field path; only the document id one,
// which queries resolve to each document's id.
package com.google.firebase.firestore;

public final class FieldPath {

    static final String DOCUMENT_ID = "__name__";

    private static final FieldPath DOCUMENT_ID_PATH = new FieldPath();

    private FieldPath() {
    }

    public static FieldPath documentId() {
        return DOCUMENT_ID_PATH;
    }
}
