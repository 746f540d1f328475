/*
 * On open, fills the form from the user's user_details record when one exists. On save, writes the
 * whole record back under one key, so saving again updates the same child instead of adding
 * another. The lookup in onCreate and the save in onClick share the key, mobile and reference
 * fields.
 */
package com.beldelia.human;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The user's profile: name, location and landmark, saved to user_details under the user's
 * existing key, or a new one.
 */
public class new_user_form extends AppCompatActivity implements View.OnClickListener {
    EditText etname, etlocation, etlandmark;
    DatabaseReference reference;
    /**
     * key stays null until the lookup finds a profile, and onClick uses that to choose between
     * updating an existing child and creating a new one.
     */
    String key, mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_user_form);
        etname = findViewById(R.id.etname);
        etlocation = findViewById(R.id.etlocation);
        etlandmark = findViewById(R.id.etlandmark);
        findViewById(R.id.btnsave).setOnClickListener(this);

        mobile = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        reference = FirebaseDatabase.getInstance().getReference("user_details");
        // Only children whose mobile_number equals the signed-in number come back.
        reference.orderByChild("mobile_number").equalTo(mobile).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removing the listener makes the prefill happen once, so the database can't
                // overwrite what the user is typing.
                reference.removeEventListener(this);
                // If several records share the number, the loop ends on the last one, and its key
                // and values win.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    user_details details = snapshot.getValue(user_details.class);
                    key = details.getId();
                    etname.setText(details.getUser_name());
                    etlocation.setText(details.getLocation());
                    etlandmark.setText(details.getLandmark_name());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Fields are checked in order and only the first empty one is marked. For example, with
        // the name and location both blank, only the name shows "Required".
        for (EditText field : new EditText[]{etname, etlocation, etlandmark}) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError("Required");
                return;
            }
        }
        // Saving before the lookup answers, or with no profile, takes a fresh push key. Push keys
        // are generated on the device, so this needs no round trip.
        if (key == null) {
            key = reference.push().getKey();
        }
        // setValue replaces the whole child, so every one of the five fields is rewritten from the
        // form.
        reference.child(key).setValue(new user_details(key, mobile, etname.getText().toString().trim(),
                etlocation.getText().toString().trim(), etlandmark.getText().toString().trim()));
        Toast.makeText(this, "Details Saved", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, help_menu.class);
        // Clearing the task means Back from help_menu can't return to this form.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
