/*
 * Stand-in for Firebase's FirebaseUser (see FirebaseAuth): the signed-in user's phone number.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
