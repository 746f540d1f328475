/*
 * Takes a phone number and starts Firebase phone verification with a 60-second timeout. When a
 * credential is delivered, it signs in with that credential and then looks up the profile to pick
 * the next screen. A session that already exists and a fresh sign-in both end in openuserscreen.
 * That method reads the current user's number, so it must run only once someone is signed in. The
 * login button stays disabled while verification runs and is enabled again only when verification
 * fails.
 */
package com.beldelia.human;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.TimeUnit;

/**
 * Signs in by phone number, then opens new_user_form for a user with no saved details and
 * help_menu for everyone else. A signed-in user goes straight on.
 */
public class login_screen extends AppCompatActivity implements View.OnClickListener {
    EditText etphone;
    Button btnlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        etphone = findViewById(R.id.etphone);
        btnlogin = findViewById(R.id.btnlogin);
        btnlogin.setOnClickListener(this);
        // A session left from an earlier run skips the form. The layout is set first so the fields
        // exist if this screen is shown at all.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openuserscreen();
        }
    }

    @Override
    public void onClick(View view) {
        // The trimmed text goes to verification as typed. A blank entry is marked and nothing
        // starts.
        String number = etphone.getText().toString().trim();
        if (number.isEmpty()) {
            etphone.setError("Please enter your mobile number");
            return;
        }
        // This stops a second verification from starting while one is still running.
        btnlogin.setEnabled(false);
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60, TimeUnit.SECONDS, this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        // openuserscreen runs only after sign-in succeeds, which is when
                        // getCurrentUser stops returning null.
                        FirebaseAuth.getInstance().signInWithCredential(credential)
                                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                    @Override
                                    public void onSuccess(AuthResult authResult) {
                                        openuserscreen();
                                    }
                                });
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // Enabling the button again lets the user correct the number and retry
                        // after seeing the error.
                        btnlogin.setEnabled(true);
                        Toast.makeText(login_screen.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The signed-in user's details are looked up by mobile_number, as provide_help_screen does.
     * The next screen replaces this task.
     */
    private void openuserscreen() {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("user_details");
        String phone = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        // Only user_details children whose mobile_number equals the signed-in number are returned.
        reference.orderByChild("mobile_number").equalTo(phone).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener is removed at once, so this is a single read that navigates exactly
                // once.
                reference.removeEventListener(this);
                // exists() is true when at least one child matched, so any saved profile leads to
                // help_menu and no match leads to new_user_form.
                Intent intent = new Intent(login_screen.this,
                        dataSnapshot.exists() ? help_menu.class : new_user_form.class);
                // NEW_TASK with CLEAR_TASK drops this screen and everything under it, so Back from
                // the next screen leaves the app instead of returning to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
