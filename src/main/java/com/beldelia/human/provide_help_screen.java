/*
 * Lists open help requests at the signed-in user's location and lets the user claim one. Startup
 * and the refresh icon both first look up the user's location in user_details by phone number.
 * They then pass it through a callback to the request query, so the list always waits for the
 * location read. The query matches requests whose location_Status is the location plus "_Waiting".
 * Tapping a row re-reads that request by id and, if it is still waiting, rewrites the status to
 * the location plus "_" plus the phone number and opens the status screen.
 */
package com.beldelia.human;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class provide_help_screen extends AppCompatActivity implements View.OnClickListener {

    ListView listViewtransaction;
    TextView statuscount;
    TextView tvstatus;
    ImageView imgrefresh;
    /**
     * Shared by the list query and the claim query. Each assigns it when run, and their listeners
     * detach through whatever it holds at that moment.
     */
    DatabaseReference reference;
    /**
     * Backs the list adapter, and row positions index straight into it. It is only cleared and
     * appended to, so it keeps the query's delivery order.
     */
    List<transaction_details> transactionDetailsList;
    Handler mHandler;
    DatabaseReference Ureference;
    /**
     * Last location read from user_details. It is reset to "NA" before each lookup and passed on
     * unchanged if no user record matches.
     */
    String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provide_help_screen);
        transactionDetailsList = new ArrayList<>();
        listViewtransaction = findViewById(R.id.listrequestdetails);
        statuscount = findViewById(R.id.tvstatuscount);
        tvstatus = findViewById(R.id.tvlocationdetails);

        statuscount.setVisibility(View.INVISIBLE);
        imgrefresh = findViewById(R.id.imgrefresh);
        imgrefresh.setOnClickListener(this);

        // The list query needs the location, and the read completes asynchronously, so loading
        // happens inside the callback rather than after this call returns.
        getuserlocation(new Firebasecallback() {
            @Override
            public void onCallback(String address) {
                loadlistview(address);
            }
        });


        listViewtransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position maps directly into transactionDetailsList because loadlistview
                // builds the adapter from that same list.
                String id_string = transactionDetailsList.get(position).getId();
                onholdreqentry(id_string);
            }
        });

    }

    // Receives the user's location once it has been read from the database
    private interface Firebasecallback {
        void onCallback(String address);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items break out and still reach the final call to super, whose return value is
        // what the menu receives.
        switch (item.getItemId()) {

            case R.id.privacypolicy:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://app-policy.example/privacy-policy.html")));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.shareapp:
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                // The store link is built from this app's package name at run time.
                share.putExtra(Intent.EXTRA_TEXT, "Hey my Friend Checkout this amazing app!!" +
                        "\n https://play.google.com/store/apps/details?id=" + getPackageName() + "\n");
                startActivity(share);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.profilemenu:
                startActivity(new Intent(getApplicationContext(), new_user_form.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.accntsignout:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you Sure?")
                        .setCancelable(false)
                        .setTitle("SIGN-OUT")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                logOut();
                                Toast.makeText(provide_help_screen.this, "Sign-out Successful", Toast.LENGTH_SHORT).show();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;

            case R.id.accntsummary:
                startActivity(new Intent(getApplicationContext(), account_summary.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.contactus:
                startActivity(new Intent(getApplicationContext(), contact_us.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void logOut() {
        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(getApplicationContext(), login_screen.class);
        // Clearing the task leaves the login screen as the only activity, so back cannot return to
        // signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgrefresh) {
            // Disabled until loadlistview's listener delivers or is cancelled, which stops
            // repeated taps from stacking queries.
            imgrefresh.setEnabled(false);
            getuserlocation(new Firebasecallback() {
                @Override
                public void onCallback(String address) {
                    loadlistview(address);
                    Toast.makeText(provide_help_screen.this, "Refreshed..", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void onholdreqentry(final String id) {
        reference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
        // Querying by id reads the current state rather than the possibly stale row, so a request
        // claimed meanwhile by someone else is caught here. If no record matches, the loop does
        // not run and the listener stays attached.
        reference.orderByChild("id").equalTo(id).addValueEventListener(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        final transaction_details trdetails = snapshot.getValue(transaction_details.class);

                        // Example: a request in "Pune" is claimable only while its status is
                        // "Pune_Waiting". Claiming turns it into "Pune_" followed by the phone
                        // number, so later list queries for "Pune_Waiting" no longer return it.
                        if (trdetails.getLocation_Status().equals(trdetails.getLocation() + "_Waiting")){

                            // Claim the request for the current user
                            final String user = getuser();
                            final String locuser = trdetails.getLocation() + "_" + user;
                            // The write targets the child keyed by id, so it relies on each record
                            // being stored under a key equal to its id field. If getuser returns
                            // its sign-in fallback, that text becomes part of the status.
                            reference.child(id).child("location_Status").setValue(locuser);
                            // The record still matches the id query after the write. Without
                            // removal, the listener would be called again with the new status and
                            // fall into the not-waiting branch.
                            reference.removeEventListener(this);

                            Intent intent = new Intent(getApplicationContext(), provide_help_status.class);
                            intent.putExtra("id", trdetails.getId());
                            intent.putExtra("usermobile", trdetails.getRequestd_By());
                            intent.putExtra("comments", trdetails.getRequested_Comments());
                            intent.putExtra("address", trdetails.getLocation());
                            intent.putExtra("landmark", trdetails.getLandmark());
                            intent.putExtra("type", trdetails.getRequest_Type());
                            intent.putExtra("flag", "1");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        }
                        else {
                            Toast.makeText(provide_help_screen.this, "Request Already Accepted by another user", Toast.LENGTH_SHORT).show();
                            // Restarts this screen so the list is reloaded, and the claimed
                            // request no longer matches the waiting status.
                            Intent intent = new Intent(provide_help_screen.this, provide_help_screen.class);
                            reference.removeEventListener(this);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            provide_help_screen.this.finish();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a null record or a null status during the comparison,
                    // ends the loop and shows this toast.
                    Toast.makeText(provide_help_screen.this, "Record not found", Toast.LENGTH_SHORT).show();
                }
            }

            // Database errors are ignored here, so a failed claim read leaves the screen
            // unchanged.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so onBackPressed is not reached from the hardware key; other keys keep
        // their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, provide_help_menu.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the phone number used as the user's key in user_details and in claimed statuses.
     * With no signed-in user it returns a fixed message, which then takes part in the queries as
     * an ordinary value.
     */
    public String getuser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            return user.getPhoneNumber();
        } else return "Please sign-in";
    }

    public void getuserlocation(final Firebasecallback firebasecallback) {
        // Reset so that a lookup matching no user passes "NA" to the callback, which then queries
        // "NA_Waiting".
        address = "NA";
        Ureference = FirebaseDatabase.getInstance().getReference("user_details");
        Ureference.orderByChild("mobile_number").equalTo(getuser()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    user_details uwdetails = snapshot.getValue(user_details.class);
                    // With several matching users the last one read wins, since each pass
                    // overwrites address and the displayed text.
                    address = uwdetails.getLocation();
                    TextView tvaddress = findViewById(R.id.tvlocationdetails);
                    tvaddress.setText(uwdetails.getLocation());
                    Ureference.removeEventListener(this);
                }
                // Called once per delivery, including when nothing matched. Removing the listener
                // afterwards keeps later edits to user_details from reloading the list.
                firebasecallback.onCallback(address);
                Ureference.removeEventListener(this);
            }

            // If the read is cancelled the callback never runs, so loadlistview is not called.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onStart() {
        super.onStart();
    }

    public void loadlistview(String location) {

        reference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
        reference.orderByChild("location_Status").equalTo(location + "_Waiting").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared before refilling so each delivery replaces the list instead of appending
                // duplicates.
                transactionDetailsList.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    transaction_details trdetails = postSnapshot.getValue(transaction_details.class);
                    transactionDetailsList.add(trdetails);
                    reference.removeEventListener(this);
                }
                transaction_details_list adapter = new transaction_details_list(provide_help_screen.this, transactionDetailsList);
                listViewtransaction.setAdapter(adapter);
                // Example: three matching records give a count of 3 and the text "Total Number of
                // requests at your location: 3". No records give the no-requests message.
                int counter = listViewtransaction.getAdapter().getCount();
                if (counter == 0) {
                    statuscount.setText("Currently No Requests available at your location.");
                } else {
                    statuscount.setText("Total Number of requests at your location: " + counter);
                }
                // Hidden in onCreate until the first result, so no count shows before data
                // arrives.
                statuscount.setVisibility(View.VISIBLE);
                // Re-enabled when data arrives, or when the query is cancelled.
                imgrefresh.setEnabled(true);
                reference.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                imgrefresh.setEnabled(true);
            }
        });

    }

}
