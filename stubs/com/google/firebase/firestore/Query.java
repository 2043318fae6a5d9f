// Replacement for Cloud Firestore (not served here): a query over one collection of the
// in-process store. Each builder method returns a new query. get() filters (equality, array
// membership, document ids), sorts by the orderBy fields (then by document id; documents without
// an order field are left out, as Firestore does), applies the startAt/startAfter cursor on the
// order fields and then the limit. Values compare in Firestore's order: null < booleans < numbers
// (long and double alike) < Timestamps < strings.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Queries are answered synchronously from the in-process store while its lock is held, and several
 * of Firestore's argument checks are absent.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private interface Filter {
        boolean matches(String id, Map<String, Object> data);
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private List<Filter> filters = new ArrayList<>();
    private List<String> orderFields = new ArrayList<>();
    private List<Direction> orderDirections = new ArrayList<>();
    private long limit = -1;
    private Object[] cursor;
    private boolean cursorInclusive;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query query = new Query(firestore, collectionPath);
        query.filters = new ArrayList<>(filters);
        query.orderFields = new ArrayList<>(orderFields);
        query.orderDirections = new ArrayList<>(orderDirections);
        query.limit = limit;
        query.cursor = cursor;
        query.cursorInclusive = cursorInclusive;
        return query;
    }

    private Query where(Filter filter) {
        Query query = copy();
        query.filters.add(filter);
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Object expected = DocumentMapper.normalize(value);
        return where((id, data) -> data.containsKey(field)
                && DocumentMapper.valuesEqual(data.get(field), expected));
    }

    public Query whereArrayContains(String field, Object value) {
        Object expected = DocumentMapper.normalize(value);
        return where((id, data) -> arrayContainsAny(data.get(field), List.of(expected)));
    }

    public Query whereArrayContainsAny(String field, List<? extends Object> values) {
        checkDisjunction("array-contains-any", values);
        List<?> expected = (List<?>) DocumentMapper.normalize(values);
        return where((id, data) -> arrayContainsAny(data.get(field), expected));
    }

    /** Only FieldPath.documentId() exists here: keeps the documents whose id is in the list. */
    public Query whereIn(FieldPath fieldPath, List<? extends Object> values) {
        checkDisjunction("in", values);
        // The fieldPath argument is ignored here, so every call filters on the document id, unlike
        // Firestore, which filters on whichever field path is given.
        return where((id, data) -> values.contains(id));
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // Nothing checks the value here, so a limit of zero gives an empty answer and a negative
        // one gives no limit, whereas Firestore throws IllegalArgumentException for a limit that
        // is not positive.
        query.limit = limit;
        return query;
    }

    /** Starts at the documents whose first order fields equal these values (included). */
    public Query startAt(Object... fieldValues) {
        return withCursor(fieldValues, true);
    }

    /** Starts right after the documents whose first order fields equal these values. */
    public Query startAfter(Object... fieldValues) {
        return withCursor(fieldValues, false);
    }

    private Query withCursor(Object[] fieldValues, boolean inclusive) {
        Query query = copy();
        query.cursor = new Object[fieldValues.length];
        for (int i = 0; i < fieldValues.length; i++) {
            query.cursor[i] = DocumentMapper.normalize(fieldValues[i]);
        }
        query.cursorInclusive = inclusive;
        return query;
    }

    public Task<QuerySnapshot> get(Source source) {
        boolean fromCache = source == Source.CACHE;
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (firestore) {
            List<Map.Entry<String, Map<String, Object>>> matches = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> document
                    : firestore.collectionDocuments(collectionPath, fromCache).entrySet()) {
                if (matches(document.getKey(), document.getValue())) {
                    matches.add(document);
                }
            }
            matches.sort((a, b) -> compareOrder(a.getKey(), a.getValue(), b.getKey(), b.getValue()));
            for (Map.Entry<String, Map<String, Object>> document : matches) {
                if (limit >= 0 && result.size() >= limit) {
                    break;
                }
                if (cursor == null || isAtOrAfterCursor(document.getKey(), document.getValue())) {
                    result.add(new QueryDocumentSnapshot(document.getKey(), document.getValue(), fromCache));
                }
            }
            if (!fromCache) {
                firestore.markReceived(collectionPath, result);
            }
        }
        return Tasks.forResult(new QuerySnapshot(result));
    }

    private boolean matches(String id, Map<String, Object> data) {
        for (String field : orderFields) {
            if (!FieldPath.DOCUMENT_ID.equals(field) && !data.containsKey(field)) {
                return false;
            }
        }
        for (Filter filter : filters) {
            if (!filter.matches(id, data)) {
                return false;
            }
        }
        return true;
    }

    private static Object fieldValue(String id, Map<String, Object> data, String field) {
        return FieldPath.DOCUMENT_ID.equals(field) ? id : data.get(field);
    }

    private int compareOrder(String idA, Map<String, Object> a, String idB, Map<String, Object> b) {
        for (int i = 0; i < orderFields.size(); i++) {
            String field = orderFields.get(i);
            int result = DocumentMapper.compare(fieldValue(idA, a, field), fieldValue(idB, b, field));
            if (result != 0) {
                return orderDirections.get(i) == Direction.DESCENDING ? -result : result;
            }
        }
        // Ties go by document id, in the direction of the last orderBy.
        boolean descending = !orderDirections.isEmpty()
                && orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING;
        return descending ? idB.compareTo(idA) : idA.compareTo(idB);
    }

    private boolean isAtOrAfterCursor(String id, Map<String, Object> data) {
        // Cursor values beyond the number of orderBy fields are silently ignored by this bound,
        // unlike Firestore, which rejects a cursor with more values than orderBy clauses.
        for (int i = 0; i < cursor.length && i < orderFields.size(); i++) {
            int result = DocumentMapper.compare(fieldValue(id, data, orderFields.get(i)), cursor[i]);
            if (orderDirections.get(i) == Direction.DESCENDING) {
                result = -result;
            }
            if (result != 0) {
                return result > 0;
            }
        }
        return cursorInclusive;
    }

    private static boolean arrayContainsAny(Object array, List<?> values) {
        if (!(array instanceof List)) {
            return false;
        }
        for (Object element : (List<?>) array) {
            for (Object value : values) {
                if (DocumentMapper.valuesEqual(element, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The real client refuses an empty list and more than 10 values for "in" and "array-contains-any". */
    private static void checkDisjunction(String operator, List<?> values) {
        if (values.isEmpty() || values.size() > 10) {
            throw new IllegalArgumentException("Invalid Query. A non-empty array with at most 10 elements is required for '"
                    + operator + "' filters.");
        }
    }
}
