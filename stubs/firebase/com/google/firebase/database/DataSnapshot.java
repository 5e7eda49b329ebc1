package com.google.firebase.database;

/** Stand-in for one child read from the licence service's database. */
public abstract class DataSnapshot {
    public abstract String getKey();

    public abstract Object getValue();
}
