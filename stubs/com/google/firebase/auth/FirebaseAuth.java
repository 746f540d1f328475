/*
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: it keeps the
 * signed-in user, known by phone number, for the whole process. signInWithCredential signs in the
 * number that PhoneAuthProvider verified; signOut clears it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        currentUser = new FirebaseUser(credential.phoneNumber);
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
