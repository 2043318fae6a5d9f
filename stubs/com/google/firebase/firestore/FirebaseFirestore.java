// Replacement for Cloud Firestore (not served here): the client's entry point and the in-process
// document store behind it. One process-wide instance keeps the "server" documents by path
// (collection/doc, collection/doc/subcollection/doc, ...) and, apart from them, the copies this
// client has received (what Source.CACHE answers from). Writes by this client land in both, as the
// real client shows its own writes at once.
//
// Start: empty, or the JSON file named by the system property `firestore.data` when the instance
// is first made (format: see JsonDataLoader). Tests seed through the normal API (set) and may call
// clearForTests() between tests, since Robolectric runs every test in one JVM.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** The "server": document path -> fields. */
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    /** What this client received, by path; a null value is a document received as missing. */
    private final Map<String, Map<String, Object>> received = new HashMap<>();
    private final FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            String file = System.getProperty("firestore.data");
            if (file != null && !file.isEmpty()) {
                JsonDataLoader.load(file, instance.documents);
            }
        }
        return instance;
    }

    /**
     * Test hook: empties the store and what the client received (after the `firestore.data`
     * file, if any, was loaded), so each test starts from nothing and seeds with set().
     */
    public static void clearForTests() {
        FirebaseFirestore db = getInstance();
        synchronized (db) {
            db.documents.clear();
            db.received.clear();
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    synchronized Task<DocumentSnapshot> getDocument(String path, Source source) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (source == Source.CACHE) {
            if (!received.containsKey(path)) {
                return Tasks.forException(new Exception(
                        "UNAVAILABLE: Failed to get document from cache. (However, this document may exist on the server.)"));
            }
            return Tasks.forResult(new DocumentSnapshot(id, DocumentMapper.copy(received.get(path)), true));
        }
        Map<String, Object> data = documents.get(path);
        received.put(path, DocumentMapper.copy(data));
        return Tasks.forResult(new DocumentSnapshot(id, DocumentMapper.copy(data), false));
    }

    synchronized Task<Void> setDocument(String path, Map<String, Object> data) {
        documents.put(path, data);
        received.put(path, DocumentMapper.copy(data));
        return Tasks.forResult(null);
    }

    synchronized Task<Void> updateDocument(String path, String field, Object value) {
        Map<String, Object> data = documents.get(path);
        if (data == null) {
            return Tasks.forException(new Exception("NOT_FOUND: No document to update: " + path));
        }
        data.put(field, DocumentMapper.normalize(value));
        received.put(path, DocumentMapper.copy(data));
        return Tasks.forResult(null);
    }

    /**
     * Copies of the documents directly in the collection (id -> fields): the store's, or for
     * Source.CACHE the ones this client received.
     */
    synchronized Map<String, Map<String, Object>> collectionDocuments(String collectionPath, boolean fromCache) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        Map<String, Map<String, Object>> from = fromCache ? received : documents;
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : from.entrySet()) {
            String path = entry.getKey();
            if (entry.getValue() != null && path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                result.put(path.substring(prefix.length()), DocumentMapper.copy(entry.getValue()));
            }
        }
        return result;
    }

    /** Keeps copies of documents a server answer delivered, for later Source.CACHE reads. */
    synchronized void markReceived(String collectionPath, List<QueryDocumentSnapshot> delivered) {
        for (QueryDocumentSnapshot document : delivered) {
            received.put(collectionPath + "/" + document.getId(), document.getData());
        }
    }
}
