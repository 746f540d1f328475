/*
 * Stand-in for Firebase's AuthResult (see FirebaseAuth): what a successful sign-in task holds.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
