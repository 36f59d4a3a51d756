/* Stand-in for the LeanCloud SDK (not served by Maven Central): queries run against the in-memory store. */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/** A query on one class; all constraints are ANDed. */
public class AVQuery<T extends AVObject> {
    /** Rows returned when no limit is set, and the most a query may return. */
    private static final int DEFAULT_LIMIT = 100;
    private static final int MAX_LIMIT = 1000;

    private final String className;
    private final List<Predicate<Map<String, Object>>> where = new ArrayList<>();
    private final Set<String> includes = new LinkedHashSet<>();
    private String orderKey;
    private boolean descending;
    private int limit = DEFAULT_LIMIT;
    private int skip;

    public AVQuery(String className) {
        this.className = className;
    }

    /** The field equals the value; an AVObject compares as a pointer, null matches a missing field. */
    public AVQuery<T> whereEqualTo(String key, Object value) {
        Object v = value instanceof AVObject
                ? new AVOSCloud.Pointer(((AVObject) value).className, ((AVObject) value).objectId) : value;
        where.add(row -> same(row.get(key), v));
        return this;
    }

    /** The field is a string ending with the suffix. */
    public AVQuery<T> whereEndsWith(String key, String suffix) {
        where.add(row -> row.get(key) instanceof String && suffix != null && ((String) row.get(key)).endsWith(suffix));
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKey = key;
        descending = false;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        descending = true;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    /** Returns the whole object pointed to by this field instead of a pointer. */
    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    /** A query with all constraints of the given queries, which must share one class. */
    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        if (queries == null || queries.isEmpty()) {
            throw new IllegalArgumentException("No queries to combine");
        }
        AVQuery<T> q = new AVQuery<>(queries.get(0).className);
        for (AVQuery<T> sub : queries) {
            if (!q.className.equals(sub.className)) {
                throw new IllegalArgumentException("All queries must be for the same class");
            }
            q.where.addAll(sub.where);
        }
        return q;
    }

    /** All matches (in order, after skip, up to the limit); never null on success. */
    public void findInBackground(final FindCallback<T> callback) {
        final AVQuery<T> q = copy();
        AVOSCloud.submit(app -> q.run(app, q.limit), callback::done);
    }

    /** The first match after ordering, or (null, null) when nothing matches. */
    public void getFirstInBackground(final GetCallback<T> callback) {
        final AVQuery<T> q = copy();
        AVOSCloud.submit(app -> {
            List<T> list = q.run(app, 1);
            return list.isEmpty() ? null : list.get(0);
        }, callback::done);
    }

    /** Snapshot taken at call time, so later changes to this query don't affect a pending call. */
    private AVQuery<T> copy() {
        AVQuery<T> q = new AVQuery<>(className);
        q.where.addAll(where);
        q.includes.addAll(includes);
        q.orderKey = orderKey;
        q.descending = descending;
        q.limit = limit;
        q.skip = skip;
        return q;
    }

    @SuppressWarnings("unchecked")
    private List<T> run(AVOSCloud.App app, int max) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Map<String, Object>> table = app.classes.get(className);
        if (table != null) {
            for (Map<String, Object> row : table.values()) {
                if (where.stream().allMatch(p -> p.test(row))) {
                    rows.add(row);
                }
            }
        }
        if (orderKey != null) {
            Comparator<Map<String, Object>> byKey = (a, b) -> compareValues(a.get(orderKey), b.get(orderKey));
            rows.sort(descending ? byKey.reversed() : byKey);
        }
        int n = Math.min(max < 0 ? DEFAULT_LIMIT : max, MAX_LIMIT);
        List<T> out = new ArrayList<>();
        for (int i = Math.max(skip, 0); i < rows.size() && out.size() < n; i++) {
            out.add((T) AVObject.fromRow(app, className, rows.get(i), includes));
        }
        return out;
    }

    private static boolean same(Object stored, Object wanted) {
        return stored instanceof Number && wanted instanceof Number
                ? compareValues(stored, wanted) == 0 : Objects.equals(stored, wanted);
    }

    /** Missing first, then booleans, numbers (numerically), strings (lexically), anything else. */
    @SuppressWarnings("unchecked")
    static int compareValues(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0 || a == null) {
            return r;
        }
        if (a instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            boolean integral = !(x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float);
            return integral ? Long.compare(x.longValue(), y.longValue()) : Double.compare(x.doubleValue(), y.doubleValue());
        }
        return a instanceof String || a instanceof Boolean ? ((Comparable<Object>) a).compareTo(b) : 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
