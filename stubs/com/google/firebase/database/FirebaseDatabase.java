// Stand-in for Firebase Realtime Database's FirebaseDatabase (firebase-database is not served here):
// the values and listeners live in memory, by path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();
    final Map<String, Object> values = new HashMap<>();
    final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    int keys;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path.replaceAll("^/+|/+$", ""));
    }

    List<ValueEventListener> listenersOf(String path) {
        if (!listeners.containsKey(path))
            listeners.put(path, new ArrayList<ValueEventListener>());
        return listeners.get(path);
    }
}
