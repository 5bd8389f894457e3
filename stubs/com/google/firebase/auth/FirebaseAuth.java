// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not served here): signs in any
// e-mail that holds '@', with any password, and keeps the signed-in user in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || !email.contains("@"))
            return Tasks.forException(new IllegalArgumentException("The email address is badly formatted."));
        final FirebaseUser user = new FirebaseUser(email);
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
