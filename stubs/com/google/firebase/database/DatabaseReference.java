// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served here).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/**
 * Unlike Firebase, listeners fire synchronously within the call, only listeners on the exact path
 * hear a write, and values are stored unconverted.
 */
public class DatabaseReference {

    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference push() {
        return new DatabaseReference(db, path + "/-k" + (++db.keys));
    }

    public Task<Void> setValue(Object value) {
        db.values.put(path, value);
        for (ValueEventListener listener : new ArrayList<>(db.listenersOf(path)))
            listener.onDataChange(new DataSnapshot(value));
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listenersOf(path).add(listener);
        listener.onDataChange(new DataSnapshot(db.values.get(path)));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(db.values.get(path)));
    }

    public void removeEventListener(ValueEventListener listener) {
        db.listenersOf(path).remove(listener);
    }
}
