// Stand-in for Firebase Realtime Database (see FirebaseDatabase): a path into the in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {

    private final Map<String, Object> root;
    private final String path;

    DatabaseReference(Map<String, Object> root, String path) {
        this.root = root;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(root, path + "/" + pathString);
    }

    /**
     * A null value is kept as a null entry, whereas real Firebase removes the node.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int k = 0; k < keys.length - 1; k++) {
            Object next = node.get(keys[k]);
            if (!(next instanceof Map)) {
                // a missing node is made, and a leaf turns into a node, as Firebase does
                next = new HashMap<String, Object>();
                node.put(keys[k], next);
            }
            node = (Map<String, Object>) next;
        }
        node.put(keys[keys.length - 1], value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value = root;
                for (String key : path.split("/")) {
                    value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}
