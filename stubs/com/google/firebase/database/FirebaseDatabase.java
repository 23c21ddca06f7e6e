// Stand-in for Firebase Realtime Database: one in-memory tree per process, seeded from the JSON
// file named by the system property ride_o.database.seed (unset = empty tree).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Gson gson = new Gson();
    private final List<Registration> registrations = new ArrayList<>();

    // A tree node is null, String, Long, Double, Boolean or a non-empty Map<String, Object>;
    // lists are kept as maps keyed "0", "1", ...
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String seed = System.getProperty("ride_o.database.seed");
            if (seed != null && !seed.isEmpty()) {
                try (Reader in = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
                    instance.root = instance.toNode(instance.gson.fromJson(in, Object.class));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read database seed " + seed, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized void listen(String path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        registrations.add(registration);
        deliver(registration, copy(read(path)));
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.equals(path) && registration.listener == listener) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    // Listeners at, above or below the path hear of the write when their data changed.
    synchronized void write(String path, Object value) {
        List<Registration> touched = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) {
            if (contains(registration.path, path) || contains(path, registration.path)) {
                touched.add(registration);
                before.add(copy(read(registration.path)));
            }
        }
        root = put(root, segments(path), 0, toNode(value));
        for (int i = 0; i < touched.size(); i++) {
            Object after = copy(read(touched.get(i).path));
            if (!Objects.equals(before.get(i), after)) {
                deliver(touched.get(i), after);
            }
        }
    }

    private void deliver(Registration registration, Object value) {
        String[] segments = segments(registration.path);
        DataSnapshot snapshot = new DataSnapshot(
                segments.length == 0 ? null : segments[segments.length - 1], value);
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!registration.active) {
                    return;
                }
                if (registration.once) {
                    registration.active = false;
                    registrations.remove(registration);
                }
            }
            registration.listener.onDataChange(snapshot);
        });
    }

    private static boolean contains(String ancestor, String path) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
        Object child = put(map.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            map.remove(segments[index]);
        } else {
            map.put(segments[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    // A deep copy for a snapshot: maps keyed exactly "0".."n-1" come out as lists.
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        // Firebase also returns a list when every key is an integer and more than half the slots
        // from 0 to the largest key are filled, with null in the gaps; this stub keeps such a
        // sparse map, for example keys "0", "1", "3", as a map.
        boolean isList = true;
        for (int i = 0; i < map.size() && isList; i++) {
            isList = map.containsKey(String.valueOf(i));
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) {
                list.add(copy(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            out.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return out;
    }

    // Turns a written value or parsed JSON into a tree node; empty maps and lists become null.
    private Object toNode(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number(value.toString());
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(map, String.valueOf(i), list.get(i));
            }
        } else {
            // Other objects go through Gson here, so their @SerializedName keys name the children;
            // Firebase instead maps public getters and fields, named by @PropertyName.
            return toNode(gson.fromJson(gson.toJson(value), Object.class));
        }
        return map.isEmpty() ? null : map;
    }

    private void putChild(Map<String, Object> map, String key, Object value) {
        Object node = toNode(value);
        if (node != null) {
            map.put(key, node);
        }
    }

    // Whole numbers are kept as Long, fractional ones as Double.
    private static Object number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            double d = Double.parseDouble(text);
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
    }

    private static class Registration {
        final String path;
        final ValueEventListener listener;
        final boolean once;
        boolean active = true;

        Registration(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }
}
