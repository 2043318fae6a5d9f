// Replacement for Cloud Firestore (not served here): a document as read (its fields, or none
// when it does not exist), with toObject mapping the fields onto an entity class.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;
    private final SnapshotMetadata metadata;

    DocumentSnapshot(String id, Map<String, Object> data, boolean fromCache) {
        this.id = id;
        this.data = data;
        this.metadata = new SnapshotMetadata(fromCache);
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    /** A copy of the fields; null when the document does not exist. */
    public Map<String, Object> getData() {
        return DocumentMapper.copy(data);
    }

    public Object get(String field) {
        return data == null ? null : DocumentMapper.copyValue(data.get(field));
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) get(field);
    }

    /** The fields mapped onto a new valueType object; null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DocumentMapper.toObject(data, valueType);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
