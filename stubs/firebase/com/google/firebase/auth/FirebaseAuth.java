package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the licence service's sign-in (Firebase is not served here). Nobody is ever signed
 * in and every sign-in fails, so the access-code check in Seguranca always refuses.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing; Firebase clears the signed-in user.
     */
    public void signOut() {
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return Tasks.forException(new Exception("O serviço de licenças não está disponível."));
    }
}
