/*
 * Queries Transaction_Details once for records whose accepted_By_Status equals the user's phone
 * plus "_Accepted", which are the requests this user claimed and has not finished. It shows them
 * with an empty-state label when there are none. A tap on a row resumes that request in
 * provide_help_status, and the button opens provide_help_screen to look for new requests. The
 * query callback fills acceptedList and the click listener reads it by position, so rows and
 * entries line up.
 */
package com.beldelia.human;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide Help: lists the requests the user has accepted and not completed, to resume them, and
 * opens provide_help_screen to find new ones.
 */
public class provide_help_menu extends AppCompatActivity implements View.OnClickListener {
    ListView listaccepted;
    View tvnoaccepted;
    /**
     * This list is appended to only once, because the listener is removed on its first answer.
     * Recreating the screen runs the query again.
     */
    final List<transaction_details> acceptedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provide_help_menu);
        listaccepted = findViewById(R.id.listaccepted);
        tvnoaccepted = findViewById(R.id.tvnoaccepted);
        findViewById(R.id.btnfindrequests).setOnClickListener(this);

        String mobile = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
        // The exact match leaves out records at _Completed and unclaimed ones at none_Waiting.
        reference.orderByChild("accepted_By_Status").equalTo(mobile + "_Accepted").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // As a one-time read, a request claimed while this screen is open appears only
                // after the screen is recreated.
                reference.removeEventListener(this);
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    acceptedList.add(snapshot.getValue(transaction_details.class));
                }
                listaccepted.setAdapter(new helper_list(provide_help_menu.this, acceptedList));
                // The label is visible only when the query returned nothing. It is set in the same
                // callback as the adapter, so both reflect the same answer.
                tvnoaccepted.setVisibility(acceptedList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // The same extras provide_help_screen passes when a request is claimed.
        listaccepted.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                transaction_details trdetails = acceptedList.get(position);
                Intent intent = new Intent(provide_help_menu.this, provide_help_status.class);
                intent.putExtra("id", trdetails.getId());
                // The user is the helper here, so the other party passed on is the requester.
                intent.putExtra("usermobile", trdetails.getRequestd_By());
                intent.putExtra("comments", trdetails.getRequested_Comments());
                intent.putExtra("address", trdetails.getLocation());
                intent.putExtra("landmark", trdetails.getLandmark());
                intent.putExtra("type", trdetails.getRequest_Type());
                intent.putExtra("flag", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each tap opens a new provide_help_screen on top of this one.
        startActivity(new Intent(this, provide_help_screen.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
