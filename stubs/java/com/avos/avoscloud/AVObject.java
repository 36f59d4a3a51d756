/* Stand-in for the LeanCloud SDK (not served by Maven Central): a row of the in-memory store, as seen by the app. */
package com.avos.avoscloud;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Client copy of one stored object; changes are sent to the store on save. */
public class AVObject {
    final String className;
    String objectId;
    /** Millis; 0 until saved or fetched. */
    long createdAt;
    final Map<String, Object> data = new HashMap<>();
    private final Set<String> dirty = new LinkedHashSet<>();
    private final Map<String, Integer> increments = new LinkedHashMap<>();
    boolean fetchWhenSave;

    public AVObject(String className) {
        this.className = className;
    }

    /** A pointer-only object: class name and id, no fields. */
    public static AVObject createWithoutData(String className, String objectId) {
        AVObject o = create(className);
        o.objectId = objectId;
        return o;
    }

    static AVObject create(String className) {
        return "_User".equals(className) ? new AVUser() : new AVObject(className);
    }

    /** Sets a field (String, Number, Boolean, AVObject as a pointer, or null); sent on the next save. */
    public void put(String key, Object value) {
        if ("objectId".equals(key) || "createdAt".equals(key) || "updatedAt".equals(key)) {
            throw new IllegalArgumentException("Reserved key: " + key);
        }
        data.put(key, value);
        dirty.add(key);
        increments.remove(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String || v instanceof Number || v instanceof Boolean ? String.valueOf(v) : null;
    }

    /** False when missing or not a boolean. */
    public boolean getBoolean(String key) {
        Object v = data.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    /** 0 when missing or not a number. */
    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    /** A pointer field: a pointer-only object, or the whole object when the query included the key. */
    public AVObject getAVObject(String key) {
        Object v = data.get(key);
        return v instanceof AVObject ? (AVObject) v : null;
    }

    public String getObjectId() {
        return objectId;
    }

    /** Adds 1 atomically on the server at the next save; the local value is updated as an estimate. */
    public void increment(String key) {
        Object v = data.get(key);
        data.put(key, (v instanceof Number ? ((Number) v).longValue() : 0L) + 1);
        if (!dirty.contains(key)) {
            Integer n = increments.get(key);
            increments.put(key, n == null ? 1 : n + 1);
        }
    }

    /** When true, the object holds all of the server's values after a save. */
    public void setFetchWhenSave(boolean fetchWhenSave) {
        this.fetchWhenSave = fetchWhenSave;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /** Creates the row (new object) or applies only the changed keys and increments (existing one). */
    public void saveInBackground(final SaveCallback callback) {
        final Map<String, Object> sets = takeSets();
        final Map<String, Integer> incs = takeIncrements();
        final boolean fetch = fetchWhenSave;
        AVOSCloud.submit(app -> {
            saveOn(app, sets, incs, fetch);
            return null;
        }, (result, e) -> {
            if (callback != null) {
                callback.done(e);
            }
        });
    }

    /** Deletes the row; a missing row fails with 101. */
    public void deleteInBackground(final DeleteCallback callback) {
        AVOSCloud.submit(app -> {
            Map<String, Map<String, Object>> table = app.classes.get(className);
            if (objectId == null || table == null || table.remove(objectId) == null) {
                throw new AVException(101, "Object not found.");
            }
            return null;
        }, (result, e) -> {
            if (callback != null) {
                callback.done(e);
            }
        });
    }

    /** The changed keys with their current values; they are no longer pending. */
    Map<String, Object> takeSets() {
        Map<String, Object> sets = new LinkedHashMap<>();
        for (String k : dirty) {
            sets.put(k, data.get(k));
        }
        dirty.clear();
        return sets;
    }

    Map<String, Integer> takeIncrements() {
        Map<String, Integer> incs = new LinkedHashMap<>(increments);
        increments.clear();
        return incs;
    }

    /** Server side of a save: inserts or updates the row, then refreshes this object as the server would. */
    void saveOn(AVOSCloud.App app, Map<String, Object> sets, Map<String, Integer> incs, boolean fetch)
            throws AVException {
        Map<String, Object> row = objectId == null ? null : app.row(className, objectId);
        if (objectId != null && row == null) {
            throw new AVException(101, "Object not found.");
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : sets.entrySet()) {
            values.put(e.getKey(), AVOSCloud.toStore(e.getValue()));
        }
        for (Map.Entry<String, Integer> e : incs.entrySet()) {
            String k = e.getKey();
            Object base = values.containsKey(k) ? values.get(k) : row == null ? null : row.get(k);
            if (base != null && !(base instanceof Number)) {
                throw new AVException(111, "Invalid value type for increment: " + k);
            }
            values.put(k, base instanceof Double || base instanceof Float
                    ? (Object) (((Number) base).doubleValue() + e.getValue())
                    : (Object) ((base == null ? 0L : ((Number) base).longValue()) + e.getValue()));
        }
        if (row == null) {
            row = app.insert(className, values);
            objectId = (String) row.get("objectId");
            createdAt = (Long) row.get("createdAt");
        } else {
            row.putAll(values);
        }
        if (fetch) {
            AVObject fresh = fromRow(app, className, row, Collections.<String>emptySet());
            data.clear();
            data.putAll(fresh.data);
            createdAt = fresh.createdAt;
        }
    }

    /** A stored row as a client object; pointers in {@code includes} are fetched (null when the row is gone). */
    static AVObject fromRow(AVOSCloud.App app, String className, Map<String, Object> row, Collection<String> includes) {
        AVObject o = create(className);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if ("objectId".equals(k)) {
                o.objectId = (String) v;
            } else if ("createdAt".equals(k)) {
                o.createdAt = ((Number) v).longValue();
            } else if ("_User".equals(className) && "password".equals(k)) {
                continue; // never sent to clients
            } else if (v instanceof AVOSCloud.Pointer) {
                AVOSCloud.Pointer p = (AVOSCloud.Pointer) v;
                if (includes.contains(k)) {
                    Map<String, Object> target = app.row(p.className, p.objectId);
                    o.data.put(k, target == null ? null
                            : fromRow(app, p.className, target, Collections.<String>emptySet()));
                } else {
                    o.data.put(k, createWithoutData(p.className, p.objectId));
                }
            } else {
                o.data.put(k, v);
            }
        }
        return o;
    }
}
