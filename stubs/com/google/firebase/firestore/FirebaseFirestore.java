// Stands in for Cloud Firestore's entry point. Replacement: an in-memory document database, one
// per process, optionally seeded from the JSON file named by the system property
// retailx.firestore.seed ({"collection": {"docId": {field: value}}}). It also maps beans to stored
// maps and back, and tells the snapshot listeners of each change on the main Looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import loopback.LoopbackServer;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, TreeMap<String, HashMap<String, Object>>> collections = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.seed(System.getProperty("retailx.firestore.seed"));
            LoopbackServer.ensureStarted();
        }
        return instance;
    }

    /**
     * The settings are ignored here and this can be called at any time, whereas Firestore applies
     * them and throws IllegalStateException once the instance has already been used.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    private void seed(String path) {
        if (path == null)
            return;
        try (Reader reader = Files.newBufferedReader(Paths.get(path))) {
            Map<String, Map<String, Map<String, Object>>> seed = new GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(reader, new TypeToken<Map<String, Map<String, Map<String, Object>>>>() {}.getType());
            for (Map.Entry<String, Map<String, Map<String, Object>>> collection : seed.entrySet())
                for (Map.Entry<String, Map<String, Object>> doc : collection.getValue().entrySet())
                    docs(collection.getKey()).put(doc.getKey(), (HashMap<String, Object>) toStored(doc.getValue()));
        } catch (IOException e) {
            throw new IllegalStateException("retailx.firestore.seed: " + path, e);
        }
    }

    synchronized TreeMap<String, HashMap<String, Object>> docs(String collection) {
        TreeMap<String, HashMap<String, Object>> docs = collections.get(collection);
        if (docs == null)
            collections.put(collection, docs = new TreeMap<>());
        return docs;
    }

    synchronized void write(String collection, String id, HashMap<String, Object> data) {
        docs(collection).put(id, data);
        for (Watch watch : new ArrayList<>(watches))
            if (watch.collection.equals(collection))
                watch.update(false);
    }

    synchronized ListenerRegistration watch(String collection, Query query, String docId, EventListener<?> listener) {
        Watch watch = new Watch(collection, query, docId, listener);
        watches.add(watch);
        watch.update(true);
        return watch;
    }

    /** One snapshot listener: remembers the results it last reported and reports what changed. */
    private class Watch implements ListenerRegistration {
        final String collection;
        final Query query;
        final String docId;
        final EventListener<Object> listener;
        LinkedHashMap<String, HashMap<String, Object>> last = new LinkedHashMap<>();
        volatile boolean removed;

        Watch(String collection, Query query, String docId, EventListener<?> listener) {
            this.collection = collection;
            this.query = query;
            this.docId = docId;
            this.listener = (EventListener<Object>) listener;
        }

        void update(boolean first) {
            LinkedHashMap<String, HashMap<String, Object>> now = new LinkedHashMap<>();
            if (query != null)
                now = query.run();
            else if (docs(collection).containsKey(docId))
                now.put(docId, docs(collection).get(docId));
            // as Firestore lists them: removals, then additions, then modifications
            List<DocumentChange> changes = new ArrayList<>();
            List<DocumentChange> modified = new ArrayList<>();
            for (Map.Entry<String, HashMap<String, Object>> doc : last.entrySet())
                if (!now.containsKey(doc.getKey()))
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, new DocumentSnapshot(doc.getKey(), doc.getValue(), false)));
            for (Map.Entry<String, HashMap<String, Object>> doc : now.entrySet()) {
                HashMap<String, Object> old = last.get(doc.getKey());
                if (old == null)
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, new DocumentSnapshot(doc.getKey(), doc.getValue(), false)));
                else if (!old.equals(doc.getValue()))
                    modified.add(new DocumentChange(DocumentChange.Type.MODIFIED, new DocumentSnapshot(doc.getKey(), doc.getValue(), false)));
            }
            changes.addAll(modified);
            if (!first && changes.isEmpty())
                return;
            last = now;
            Object snapshot = query != null ? new QuerySnapshot(now, changes, false)
                    : new DocumentSnapshot(docId, now.get(docId), false);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!removed)
                    listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                watches.remove(this);
            }
        }
    }

    // ---- mapping between beans and stored values (maps, lists, Long, Double, String, Boolean) ----

    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Double || value instanceof Float)
            return ((Number) value).doubleValue();
        if (value instanceof Number)
            return ((Number) value).longValue();
        HashMap<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            // Keys that are not strings are turned into their text here, whereas Firestore's
            // mapper throws IllegalArgumentException for a map with non-string keys.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                map.put(String.valueOf(entry.getKey()), toStored(entry.getValue()));
            return map;
        }
        if (value instanceof Collection) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value)
                list.add(toStored(item));
            return list;
        }
        // Only public getters are read here. Firestore's mapper also serializes public fields and
        // honours annotations such as @Exclude and @PropertyName. It stores a Date, Timestamp or
        // GeoPoint as its own type and an enum by its name, where this loop breaks each of these
        // into its getter values.
        try {
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                if (Modifier.isStatic(getter.getModifiers()) || getter.getParameterCount() != 0
                        || getter.getDeclaringClass() == Object.class)
                    continue;
                if (name.startsWith("get") && name.length() > 3)
                    map.put(property(name.substring(3)), toStored(getter.invoke(value)));
                else if (name.startsWith("is") && name.length() > 2 && getter.getReturnType() == boolean.class)
                    map.put(property(name.substring(2)), toStored(getter.invoke(value)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + value.getClass(), e);
        }
        return map;
    }

    /** getOrder_sent_to_phone -> order_sent_to_phone, getLineItems -> lineItems */
    private static String property(String accessorRest) {
        int upper = 0;
        while (upper < accessorRest.length() && Character.isUpperCase(accessorRest.charAt(upper)))
            upper++;
        return accessorRest.substring(0, upper).toLowerCase() + accessorRest.substring(upper);
    }

    /** Stored value -> the given type; maps and lists come back as fresh HashMap / ArrayList. */
    static Object convert(Object value, Type type) {
        if (value == null)
            return null;
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (value instanceof List && (raw == Object.class || Collection.class.isAssignableFrom(raw))) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value)
                list.add(convert(item, args != null ? args[0] : Object.class));
            return list;
        }
        if (value instanceof Map && (raw == Object.class || Map.class.isAssignableFrom(raw))) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                map.put((String) entry.getKey(), convert(entry.getValue(), args != null ? args[1] : Object.class));
            return map;
        }
        // A long outside int range is silently truncated here, whereas Firestore's mapper throws
        // for a value outside the 32-bit range.
        if (raw == int.class || raw == Integer.class)
            return ((Number) value).intValue();
        if (raw == long.class || raw == Long.class)
            return ((Number) value).longValue();
        if (raw == double.class || raw == Double.class)
            return ((Number) value).doubleValue();
        if (raw == float.class || raw == Float.class)
            return ((Number) value).floatValue();
        // Any stored value becomes its text here, whereas Firestore's mapper throws when a value
        // that is not a string meets a String target.
        if (raw == String.class)
            return value.toString();
        if (value instanceof Map)
            return toBean((Map<String, Object>) value, raw);
        return value;
    }

    /** No-arg constructor, then setters (or the same-named field); unknown fields are ignored. */
    static <T> T toBean(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Method setter = null;
                for (Method method : type.getMethods())
                    if (method.getName().startsWith("set") && method.getParameterCount() == 1
                            && !Modifier.isStatic(method.getModifiers())
                            && property(method.getName().substring(3)).equals(entry.getKey()))
                        setter = method;
                Field field = null;
                for (Class<?> c = type; setter == null && field == null && c != Object.class; c = c.getSuperclass())
                    try {
                        field = c.getDeclaredField(entry.getKey());
                    } catch (NoSuchFieldException e) {
                        // look in the superclass
                    }
                Type target = setter != null ? setter.getGenericParameterTypes()[0] : field != null ? field.getGenericType() : null;
                Object value = target == null ? null : convert(entry.getValue(), target);
                if (value == null && (target == null || (target instanceof Class && ((Class<?>) target).isPrimitive())))
                    continue;
                if (setter != null) {
                    setter.invoke(bean, value);
                } else {
                    field.setAccessible(true);
                    field.set(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not deserialize to " + type, e);
        }
    }
}
