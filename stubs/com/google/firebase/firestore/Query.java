// Stands in for Firestore's Query. Replacement: runs equality / array-contains filters (dotted
// paths; 1, 1L and 1.0 are equal), one orderBy (documents without the field drop out) and limit
// over the in-memory FirebaseFirestore; get() completes at once, listeners hear of every change.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction { DESCENDING }

    final FirebaseFirestore db;
    final String collection;
    private List<Object[]> filters = new ArrayList<>(); // {field path, value, array-contains?}
    private String orderField;
    private Direction direction;
    private long limit = Long.MAX_VALUE;

    Query(FirebaseFirestore db, String collection) {
        this.db = db;
        this.collection = collection;
    }

    private Query copy() {
        Query query = new Query(db, collection);
        query.filters = new ArrayList<>(filters);
        query.orderField = orderField;
        query.direction = direction;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, FirebaseFirestore.toStored(value), false});
        return query;
    }

    public Query whereArrayContains(String field, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, FirebaseFirestore.toStored(value), true});
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        // A later orderBy replaces the earlier one here, whereas Firestore adds it as a further
        // sort key.
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // A limit of zero or less simply yields no documents here, whereas Firestore throws
        // IllegalArgumentException for a limit that is not positive.
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(run(), null, false));
    }

    /** The one source the app names is CACHE; the cache is this same in-memory database. */
    public Task<QuerySnapshot> get(Source source) {
        return Tasks.forResult(new QuerySnapshot(run(), null, source == Source.CACHE));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.watch(collection, this, null, listener);
    }

    /** The matching documents (id -> data) in result order. */
    LinkedHashMap<String, HashMap<String, Object>> run() {
        List<Map.Entry<String, HashMap<String, Object>>> hits = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, HashMap<String, Object>> doc : db.docs(collection).entrySet())
                if (matches(doc.getValue()))
                    hits.add(new AbstractMap.SimpleEntry<>(doc));
        }
        if (orderField != null) {
            hits.removeIf(doc -> value(doc.getValue(), orderField) == null);
            hits.sort((a, b) -> compare(value(a.getValue(), orderField), value(b.getValue(), orderField)));
            if (direction == Direction.DESCENDING)
                Collections.reverse(hits);
        }
        LinkedHashMap<String, HashMap<String, Object>> result = new LinkedHashMap<>();
        for (Map.Entry<String, HashMap<String, Object>> doc : hits)
            if (result.size() < limit)
                result.put(doc.getKey(), doc.getValue());
        return result;
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            Object value = value(data, (String) filter[0]);
            boolean found = false;
            if ((Boolean) filter[2]) {
                if (value instanceof List)
                    for (Object item : (List<?>) value)
                        found |= same(item, filter[1]);
            } else {
                // A null filter value never matches here, whereas Firestore's whereEqualTo(field,
                // null) finds documents whose field holds null.
                found = value != null && same(value, filter[1]);
            }
            if (!found)
                return false;
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return Objects.equals(a, b);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        // Values of mixed types are ordered by their text here, whereas Firestore orders values by
        // type first, for example booleans before numbers before strings.
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** Value at a dotted path ("owner.id"), or null. */
    static Object value(Map<String, Object> data, String path) {
        Object value = data;
        for (String part : path.split("\\."))
            value = value instanceof Map ? ((Map<?, ?>) value).get(part) : null;
        return value;
    }
}
