package com.google.firebase.database;

/** Stand-in for a place in the licence service's database: it holds nothing and reports nothing. */
public class DatabaseReference {

    public DatabaseReference child(String path) {
        return new DatabaseReference();
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
    }

    /**
     * Stores nothing, unlike Firebase's write.
     */
    public void setValue(Object value) {
    }
}
