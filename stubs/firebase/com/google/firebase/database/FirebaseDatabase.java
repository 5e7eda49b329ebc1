package com.google.firebase.database;

/**
 * Stand-in for the licence service's database (Firebase is not served here). It holds no data:
 * it is only reached after a sign-in, which the stand-in always refuses.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        // The path is ignored here.
        return new DatabaseReference();
    }
}
