// Stand-in for the Firebase Realtime Database, which no registry here serves: one tree of nodes in memory,
// loaded from database.json beside this file; listeners are called on the main thread, as Firebase calls them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private final JSONObject root;
    private final Map<ValueEventListener, List<String>> listeners = new LinkedHashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private FirebaseDatabase(JSONObject root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            try (Scanner file = new Scanner(FirebaseDatabase.class.getResourceAsStream("database.json"), "UTF-8")) {
                instance = new FirebaseDatabase(new JSONObject(file.useDelimiter("\\A").next()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    synchronized void updateChildren(List<String> path, Map<String, Object> children) throws JSONException {
        JSONObject node = root;
        for (String key : path) {
            if (node.optJSONObject(key) == null) {
                node.put(key, new JSONObject());
            }
            node = node.getJSONObject(key);
        }
        for (Map.Entry<String, Object> child : children.entrySet()) {
            node.put(child.getKey(), child.getValue());
        }
        // A change at, above or below a listener's path changes what it sees.
        for (Map.Entry<ValueEventListener, List<String>> listener : listeners.entrySet()) {
            // Every matching listener is told after each update, even when its node is unchanged;
            // Firebase raises a value event only when the data there changes.
            int shared = Math.min(path.size(), listener.getValue().size());
            if (path.subList(0, shared).equals(listener.getValue().subList(0, shared))) {
                send(listener.getKey(), listener.getValue());
            }
        }
    }

    synchronized void addListener(List<String> path, ValueEventListener listener, boolean keep) {
        if (keep) {
            listeners.put(listener, path);
        }
        send(listener, path);
    }

    synchronized void removeListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void send(final ValueEventListener listener, List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        final DataSnapshot snapshot = new DataSnapshot(toValue(node));
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /**
     * Leaves keep whatever type the JSON held, and DataSnapshot casts them unchecked; Firebase
     * instead converts values to the requested type or throws.
     */
    private static Object toValue(Object node) {
        if (!(node instanceof JSONObject)) {
            return node;
        }
        Map<String, Object> value = new HashMap<>();
        for (Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext(); ) {
            String key = keys.next();
            value.put(key, toValue(((JSONObject) node).opt(key)));
        }
        return value;
    }
}
