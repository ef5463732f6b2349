/*
 * Stand-in for the Realtime Database's Query: the listener side of a location of the in-process
 * tree kept by FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(path, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.watch(path, listener);
        database.deliver(path, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // Drops the listener from every path it watches, not only this query's, whereas Firebase
        // removes it from this query alone.
        database.unwatch(listener);
    }
}
