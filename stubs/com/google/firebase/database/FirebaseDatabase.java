/*
 * Stand-in for the Firebase Realtime Database (a server, not served by any registry here): a small
 * working replacement that keeps one in-process tree of values. Writes go through
 * DatabaseReference.setValue/removeValue; value listeners are told on the main thread when they
 * are added and again whenever the value at their path changes. It starts empty.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    /**
     * The tree lives only in this process, so other devices and later runs never see its values,
     * unlike Firebase's server-held database.
     */
    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Object[]> watchers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app.database == null) {
            app.database = new FirebaseDatabase();
        }
        return (FirebaseDatabase) app.database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map) node).get(key);
        }
        return copy(node);
    }

    void write(List<String> path, Object value) {
        List<Object[]> changed = new ArrayList<>();
        synchronized (this) {
            List<Object> before = new ArrayList<>();
            for (Object[] w : watchers) {
                before.add(read((List<String>) w[0]));
            }
            Object normalized = normalize(value);
            if (path.isEmpty()) {
                root.clear();
                if (normalized instanceof Map) {
                    root.putAll((Map<String, Object>) normalized);
                }
            } else {
                Map<String, Object> node = root;
                for (int i = 0; i < path.size() - 1; i++) {
                    Object next = node.get(path.get(i));
                    if (!(next instanceof Map)) {
                        if (normalized == null) {
                            return;
                        }
                        next = new LinkedHashMap<String, Object>();
                        node.put(path.get(i), next);
                    }
                    node = (Map<String, Object>) next;
                }
                String last = path.get(path.size() - 1);
                if (normalized == null) {
                    node.remove(last);
                } else {
                    node.put(last, normalized);
                }
                prune(root);
            }
            for (int i = 0; i < watchers.size(); i++) {
                Object[] w = watchers.get(i);
                Object after = read((List<String>) w[0]);
                if (after == null ? before.get(i) != null : !after.equals(before.get(i))) {
                    changed.add(w);
                }
            }
        }
        for (Object[] w : changed) {
            deliver((List<String>) w[0], (ValueEventListener) w[1], false);
        }
    }

    synchronized void watch(List<String> path, ValueEventListener listener) {
        watchers.add(new Object[]{path, listener});
    }

    synchronized void unwatch(ValueEventListener listener) {
        for (int i = watchers.size() - 1; i >= 0; i--) {
            if (watchers.get(i)[1] == listener) {
                watchers.remove(i);
            }
        }
    }

    /** Posts the current value at path to the listener; a removed watcher is no longer told. */
    void deliver(final List<String> path, final ValueEventListener listener, final boolean once) {
        // onCancelled is never called here, since the tree has no access rules, whereas Firebase
        // cancels a listener that is denied read access.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!once && !isWatching(listener)) {
                    return;
                }
                String key = path.isEmpty() ? null : path.get(path.size() - 1);
                listener.onDataChange(new DataSnapshot(key, read(path)));
            }
        });
    }

    private synchronized boolean isWatching(ValueEventListener listener) {
        for (Object[] w : watchers) {
            if (w[1] == listener) {
                return true;
            }
        }
        return false;
    }

    private static boolean prune(Map<String, Object> node) {
        for (Object key : new ArrayList<>(node.keySet())) {
            Object child = node.get(key);
            if (child instanceof Map && prune((Map<String, Object>) child)) {
                node.remove(key);
            }
        }
        return node.isEmpty();
    }

    private static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                result.put(e.getKey(), copy(e.getValue()));
            }
            return result;
        }
        return node;
    }

    /** Turns a written value into the tree's forms: Long, Double, Boolean, String, Map or List. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Float || value instanceof Double) {
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) {
                    // Any key is turned into a string here, whereas Firebase's mapper rejects a
                    // map whose keys are not strings.
                    map.put(String.valueOf(e.getKey()), v);
                }
            }
        } else if (value instanceof List) {
            // Lists stay lists in the tree, so a path into an element reads as null here, whereas
            // Firebase stores a list as children keyed 0, 1, 2 and lets a path reach each one.
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add(normalize(o));
            }
            return list;
        } else {
            // a bean: its public getters become the children
            for (Method m : value.getClass().getMethods()) {
                String name = m.getName();
                if (m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                        || m.getDeclaringClass() == Object.class) {
                    continue;
                }
                String prop = name.startsWith("get") && name.length() > 3 ? name.substring(3)
                        : name.startsWith("is") && name.length() > 2 ? name.substring(2) : null;
                if (prop == null) {
                    continue;
                }
                try {
                    Object v = normalize(m.invoke(value));
                    if (v != null) {
                        map.put(Character.toLowerCase(prop.charAt(0)) + prop.substring(1), v);
                    }
                } catch (Exception e) {
                    throw new DatabaseException("Could not serialize " + value.getClass().getName() + ": " + e);
                }
            }
        }
        return map;
    }
}
