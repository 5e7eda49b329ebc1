package com.google.firebase.database;

/** Stand-in for an error of the licence service's database. */
public class DatabaseError {
}
