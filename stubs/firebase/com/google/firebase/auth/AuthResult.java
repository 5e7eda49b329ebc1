package com.google.firebase.auth;

/** Stand-in for the licence service's sign-in result; the stand-in's sign-in never succeeds. */
public interface AuthResult {
}
