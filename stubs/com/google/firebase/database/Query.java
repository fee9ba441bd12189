// Stand-in for Firebase Realtime Database's Query. It also holds the stand-in's server: one in-memory tree per
// process (sorted maps, never changed once stored; leaves String/Long/Double/Boolean), loaded from
// /firebase-database.json, and the registered listeners, served on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.*;

public class Query {
    static final Comparator<String> ORDER = (a, b) -> {
        Integer x = num(a), y = num(b);
        return x != null ? (y != null ? x.compareTo(y) : -1) : y != null ? 1 : a.compareTo(b);
    };
    private static final Object UNSET = new Object();
    private static final List<Reg> regs = new ArrayList<>();
    private static Object root = load();

    final List<String> path;
    private String start, end;
    private int limit;

    Query(List<String> path) {
        this.path = path;
    }

    private Query with(String start, String end, int limit) {
        Query q = new Query(path);
        q.start = start;
        q.end = end;
        q.limit = limit;
        return q;
    }

    public Query orderByKey() {
        return with(start, end, limit);
    }

    public Query startAt(String key) {
        return with(key, end, limit);
    }

    public Query endAt(String key) {
        return with(start, key, limit);
    }

    public Query limitToLast(int n) {
        return with(start, end, n);
    }

    public void addListenerForSingleValueEvent(ValueEventListener l) {
        DataSnapshot s;
        synchronized (Query.class) {
            s = new DataSnapshot(new DatabaseReference(path), view());
        }
        post(() -> l.onDataChange(s));
    }

    public ValueEventListener addValueEventListener(ValueEventListener l) {
        register(new Reg(this, l, UNSET));
        return l;
    }

    public ChildEventListener addChildEventListener(ChildEventListener l) {
        register(new Reg(this, l, null));
        return l;
    }

    public void removeEventListener(ValueEventListener l) {
        remove(l);
    }

    public void removeEventListener(ChildEventListener l) {
        remove(l);
    }

    private static synchronized void remove(Object l) {
        Objects.requireNonNull(l, "listener must not be null");
        for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) {
            Reg r = it.next();
            if (r.l == l) {
                r.dead = true;
                it.remove();
            }
        }
    }

    private static synchronized void register(Reg r) {
        regs.add(r);
        r.update();
    }

    // Applies each value of m (a path relative to base -> value) as one write, then queues the events it causes.
    static synchronized void write(List<String> base, Map<String, ?> m) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> e : m.entrySet()) {
            List<String> p = new ArrayList<>(base);
            for (String s : e.getKey().split("/")) if (!s.isEmpty()) p.add(s);
            root = put(root, p, 0, norm(e.getValue(), now));
        }
        for (Reg r : regs) r.update();
    }

    private static Object put(Object n, List<String> p, int i, Object v) {
        if (i == p.size()) return v;
        TreeMap<String, Object> m = new TreeMap<>(ORDER);
        if (n instanceof Map) m.putAll((Map<String, Object>) n);
        Object c = put(m.get(p.get(i)), p, i + 1, v);
        if (c == null) m.remove(p.get(i));
        else m.put(p.get(i), c);
        return m.isEmpty() ? null : m;
    }

    static Object at(Object n, List<String> p) {
        for (String k : p) n = n instanceof Map ? ((Map<?, ?>) n).get(k) : null;
        return n;
    }

    // The stored form of a value written by the app or read from the data file.
    private static Object norm(Object v, long now) {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, ((JSONObject) v).opt(k));
            }
            v = m;
        }
        if (v instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) v;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
            TreeMap<String, Object> m = new TreeMap<>(ORDER);
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object c = norm(e.getValue(), now);
                if (c != null) m.put((String) e.getKey(), c);
            }
            return m.isEmpty() ? null : m;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte)
            return ((Number) v).longValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof String || v instanceof Boolean) return v;
        throw new DatabaseException("Serializing values of type " + v.getClass().getName() + " is not supported");
    }

    private static Object load() {
        try (Scanner s = new Scanner(FirebaseDatabase.class.getResourceAsStream("/firebase-database.json"), "UTF-8")) {
            return norm(new JSONObject(s.useDelimiter("\\A").next()), 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Integer num(String k) {
        try {
            Integer i = Integer.parseInt(k);
            return i.toString().equals(k) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // What this query sees now: the node at its path, cut to its key range and limit.
    private Object view() {
        Object v = at(root, path);
        if (!(v instanceof Map) || (start == null && end == null && limit == 0)) return v;
        List<String> keys = new ArrayList<>();
        for (String k : ((Map<String, Object>) v).keySet())
            if ((start == null || ORDER.compare(k, start) >= 0) && (end == null || ORDER.compare(k, end) <= 0)) keys.add(k);
        if (limit > 0 && keys.size() > limit) keys = keys.subList(keys.size() - limit, keys.size());
        TreeMap<String, Object> m = new TreeMap<>(ORDER);
        for (String k : keys) m.put(k, ((Map<?, ?>) v).get(k));
        return m.isEmpty() ? null : m;
    }

    private static class Reg {
        final Query q;
        final Object l;
        Object last;
        volatile boolean dead;

        Reg(Query q, Object l, Object last) {
            this.q = q;
            this.l = l;
            this.last = last;
        }

        // Compares what the query sees now with what was last delivered and queues the events for the difference.
        void update() {
            Object now = q.view();
            if (Objects.equals(now, last)) return;
            Object was = last;
            last = now;
            DatabaseReference ref = new DatabaseReference(q.path);
            if (l instanceof ValueEventListener) {
                DataSnapshot s = new DataSnapshot(ref, now);
                fire(() -> ((ValueEventListener) l).onDataChange(s));
                return;
            }
            ChildEventListener cl = (ChildEventListener) l;
            Map<String, Object> a = kids(was), b = kids(now);
            List<Runnable> added = new ArrayList<>(), changed = new ArrayList<>();
            for (String k : a.keySet())
                if (!b.containsKey(k)) {
                    DataSnapshot s = new DataSnapshot(ref.child(k), a.get(k));
                    fire(() -> cl.onChildRemoved(s));
                }
            String prev = null;
            for (String k : b.keySet()) {
                DataSnapshot s = new DataSnapshot(ref.child(k), b.get(k));
                String p = prev;
                if (!a.containsKey(k)) added.add(() -> cl.onChildAdded(s, p));
                else if (!a.get(k).equals(b.get(k))) changed.add(() -> cl.onChildChanged(s, p));
                prev = k;
            }
            for (Runnable r : added) fire(r);
            for (Runnable r : changed) fire(r);
        }

        private void fire(Runnable r) {
            post(() -> {
                if (!dead) r.run();
            });
        }

        private static Map<String, Object> kids(Object v) {
            return v instanceof Map ? (Map<String, Object>) v : Collections.emptyMap();
        }
    }
}
