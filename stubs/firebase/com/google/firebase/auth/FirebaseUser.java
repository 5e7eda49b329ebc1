package com.google.firebase.auth;

/** Stand-in for the licence service's signed-in user; the stand-in never has one. */
public abstract class FirebaseUser {
}
