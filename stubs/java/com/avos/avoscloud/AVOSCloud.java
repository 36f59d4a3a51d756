/* Stand-in for the LeanCloud SDK (not served by Maven Central): an in-memory object store kept per app id that
   plays both the SDK and its server. The host API (loadData/exportData) is for the launcher and tests only. */
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.BiConsumer;

/** Chooses the app later calls go to, and holds the store every call works on. */
public class AVOSCloud {
    /** Guards the whole store. */
    static final Object LOCK = new Object();
    private static final Map<String, App> APPS = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();
    private static volatile String appId;
    private static volatile String appKey;

    /** Selects the app (id + key) that calls made from now on are sent to. */
    public static void initialize(Context context, String appId, String appKey) {
        AVOSCloud.appId = appId;
        AVOSCloud.appKey = appKey;
    }

    /**
     * Host API: replaces the whole store with {"apps": {id: {"key": k, "classes": {name: [rows]}}}}.
     * Pointers are {"__type": "Pointer", "className": c, "objectId": id}; createdAt is millis or ISO text.
     * Also clears the current user.
     */
    public static void loadData(String json) {
        Map<String, App> apps = new LinkedHashMap<>();
        try {
            JSONObject all = new JSONObject(json).optJSONObject("apps");
            for (Iterator<String> ids = all == null ? null : all.keys(); ids != null && ids.hasNext(); ) {
                String id = ids.next();
                JSONObject a = all.getJSONObject(id);
                App app = new App(a.isNull("key") ? null : a.getString("key"));
                JSONObject classes = a.optJSONObject("classes");
                for (Iterator<String> names = classes == null ? null : classes.keys(); names != null && names.hasNext(); ) {
                    String name = names.next();
                    JSONArray rows = classes.getJSONArray(name);
                    app.table(name);
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject r = rows.getJSONObject(i);
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (Iterator<String> keys = r.keys(); keys.hasNext(); ) {
                            String k = keys.next();
                            Object v = fromJson(r.get(k));
                            if ("objectId".equals(k)) {
                                v = v == null ? null : String.valueOf(v);
                            } else if ("createdAt".equals(k) && v != null) {
                                v = parseDate(v);
                            }
                            row.put(k, v);
                        }
                        app.insert(name, row);
                    }
                }
                apps.put(id, app);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad store JSON: " + e.getMessage(), e);
        }
        synchronized (LOCK) {
            APPS.clear();
            APPS.putAll(apps);
        }
        AVUser.logOut();
    }

    /** Host API: the store in the form loadData reads (createdAt as millis). */
    public static String exportData() {
        try {
            JSONObject apps = new JSONObject();
            synchronized (LOCK) {
                for (Map.Entry<String, App> a : APPS.entrySet()) {
                    JSONObject classes = new JSONObject();
                    for (Map.Entry<String, Map<String, Map<String, Object>>> c : a.getValue().classes.entrySet()) {
                        JSONArray rows = new JSONArray();
                        for (Map<String, Object> row : c.getValue().values()) {
                            JSONObject r = new JSONObject();
                            for (Map.Entry<String, Object> f : row.entrySet()) {
                                r.put(f.getKey(), toJson(f.getValue()));
                            }
                            rows.put(r);
                        }
                        classes.put(c.getKey(), rows);
                    }
                    String key = a.getValue().key;
                    apps.put(a.getKey(), new JSONObject()
                            .put("key", key == null ? JSONObject.NULL : key).put("classes", classes));
                }
            }
            return new JSONObject().put("apps", apps).toString(2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Server-side work of one call, run against the caller's app while the store is locked. */
    interface Task<R> {
        R run(App app) throws AVException;
    }

    /**
     * Sends a call to the app chosen now; the work and then {@code done} run later on the main
     * looper. An unknown app id or a wrong key fails with 401.
     */
    static <R> void submit(final Task<R> task, final BiConsumer<R, AVException> done) {
        final String id = appId;
        final String key = appKey;
        new Handler(Looper.getMainLooper()).post(() -> {
            R result = null;
            AVException error = null;
            try {
                synchronized (LOCK) {
                    App app = id == null ? null : APPS.get(id);
                    if (app == null || app.key == null || !app.key.equals(key)) {
                        throw new AVException(401, "unauthorized");
                    }
                    result = task.run(app);
                }
            } catch (AVException e) {
                error = e;
            }
            done.accept(result, error);
        });
    }

    /** One app of the store: its key and its tables (class name -> objectId -> row). */
    static final class App {
        final String key;
        final Map<String, Map<String, Map<String, Object>>> classes = new LinkedHashMap<>();

        App(String key) {
            this.key = key;
        }

        Map<String, Map<String, Object>> table(String className) {
            return classes.computeIfAbsent(className, k -> new LinkedHashMap<>());
        }

        /** The row, or null when the class or row does not exist. */
        Map<String, Object> row(String className, String objectId) {
            Map<String, Map<String, Object>> t = classes.get(className);
            return t == null || objectId == null ? null : t.get(objectId);
        }

        /** Adds a row, giving it an objectId and createdAt (now) when it has none. */
        Map<String, Object> insert(String className, Map<String, Object> values) {
            Map<String, Map<String, Object>> t = table(className);
            Map<String, Object> row = new LinkedHashMap<>();
            String id = (String) values.get("objectId");
            while (id == null || (!id.equals(values.get("objectId")) && t.containsKey(id))) {
                id = String.format("%08x%08x%08x", RANDOM.nextInt(), RANDOM.nextInt(), RANDOM.nextInt());
            }
            row.put("objectId", id);
            Object created = values.get("createdAt");
            row.put("createdAt", created instanceof Long ? created : System.currentTimeMillis());
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (!row.containsKey(e.getKey())) {
                    row.put(e.getKey(), e.getValue());
                }
            }
            t.put(id, row);
            return row;
        }
    }

    /** A stored reference to another row. */
    static final class Pointer {
        final String className;
        final String objectId;

        Pointer(String className, String objectId) {
            this.className = className;
            this.objectId = objectId;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Pointer && Objects.equals(className, ((Pointer) o).className)
                    && Objects.equals(objectId, ((Pointer) o).objectId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(className, objectId);
        }
    }

    /** Client value -> stored value: objects become pointers (they must have been saved). */
    static Object toStore(Object v) throws AVException {
        if (v instanceof AVObject) {
            AVObject o = (AVObject) v;
            if (o.objectId == null) {
                throw new AVException(104, "Cannot point to an unsaved object.");
            }
            return new Pointer(o.className, o.objectId);
        }
        return v;
    }

    private static Object fromJson(Object v) {
        JSONObject p = v instanceof JSONObject ? (JSONObject) v : null;
        return v == JSONObject.NULL ? null : p != null && "Pointer".equals(p.optString("__type"))
                ? new Pointer(p.optString("className", null), p.optString("objectId", null)) : v;
    }

    private static Object toJson(Object v) throws JSONException {
        Pointer p = v instanceof Pointer ? (Pointer) v : null;
        return v == null ? JSONObject.NULL : p == null ? v
                : new JSONObject().put("__type", "Pointer").put("className", p.className).put("objectId", p.objectId);
    }

    /** Millis, an ISO-8601 text (offset optional, date-only allowed, UTC assumed) or {"__type": "Date", "iso": ...}. */
    private static long parseDate(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof JSONObject) {
            v = ((JSONObject) v).optString("iso", null);
        }
        String s = String.valueOf(v).trim().replace(' ', 'T');
        try {
            return s.length() == 10 ? LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
                    : s.matches(".*(Z|[+-]\\d\\d:\\d\\d)$") ? OffsetDateTime.parse(s).toInstant().toEpochMilli()
                    : LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Bad createdAt: " + v, e);
        }
    }
}
