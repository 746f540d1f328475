/*
 * Fills two lists from Transaction_Details with one-time queries, one on the requester-side status
 * field and one on the helper-side field, each matched against the user's phone plus "_Completed".
 * A tap on a row sends that row's details, and a flag naming the user's side, to
 * report_user_screen. Each call to loadlist keeps its own backing list. The query callback fills
 * that list and the click listener reads it by position, so the two stay in step.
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
 * The user's history: completed requests they raised and completed requests they helped. A tap
 * opens the transaction read-only in report_user_screen.
 */
public class account_summary extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_summary);
        // On the requested list, the flag requester_exist selects requester_list rows, and a tap
        // passes the helper's number as usermobile.
        loadlist(findViewById(R.id.listrequested), "requestd_By_Status", "requester_exist");
        // On the helped list, the flag helper_exist selects transaction_details_helper_list rows,
        // and a tap passes the requester's number as usermobile.
        loadlist(findViewById(R.id.listhelped), "accepted_By_Status", "helper_exist");
    }

    /**
     * Lists the transactions whose status field is "<phone>_Completed". The flag tells
     * report_user_screen which side the user was on.
     */
    private void loadlist(final ListView listView, String statusfield, final String flag) {
        // The query callback and the click listener share this list, so row N on screen is entry N
        // here.
        final List<transaction_details> list = new ArrayList<>();
        String mobile = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
        // equalTo matches the exact string, so a record whose status still ends in _Waiting or
        // _Accepted is left out.
        reference.orderByChild(statusfield).equalTo(mobile + "_Completed").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Removing the listener on its first answer turns a live listener into a one-time
                // read, so later database changes can't append duplicate rows to the list.
                reference.removeEventListener(this);
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    list.add(snapshot.getValue(transaction_details.class));
                }
                // The adapter is set only after the list is full, so the rows match the list's
                // order.
                listView.setAdapter(flag.equals("helper_exist")
                        ? new transaction_details_helper_list(account_summary.this, list)
                        : new requester_list(account_summary.this, list));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                transaction_details trdetails = list.get(position);
                Intent intent = new Intent(account_summary.this, report_user_screen.class);
                intent.putExtra("id", trdetails.getId());
                // usermobile is always the other party: the requester when the user helped, and
                // the helper when the user asked.
                intent.putExtra("usermobile", flag.equals("helper_exist") ? trdetails.getRequestd_By() : trdetails.getAccepted_By());
                intent.putExtra("comments", trdetails.getRequested_Comments());
                intent.putExtra("address", trdetails.getLocation());
                intent.putExtra("landmark", trdetails.getLandmark());
                intent.putExtra("type", trdetails.getRequest_Type());
                intent.putExtra("flag", flag);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
