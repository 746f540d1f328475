/*
 * Stand-in for Firebase's phone sign-in, a service that is not rebuilt here. It sends no SMS: a
 * number in international form (+ and the country code, then the number: E.164) is verified at
 * once, as Firebase's automatic code retrieval does; any other fails. Both answers come later on
 * the main thread.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
                    callbacks.onVerificationCompleted(new PhoneAuthCredential(phoneNumber));
                } else {
                    callbacks.onVerificationFailed(new FirebaseException(
                            "Invalid phone number format: enter + and the country code, e.g. +15550001111"));
                }
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
