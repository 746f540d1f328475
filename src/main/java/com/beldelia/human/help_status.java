/*
 * Shows the signed-in user's current help request from the Transaction_Details records, keeps it
 * up to date, and lets the user cancel it or message the person who accepted it. getidrequest
 * finds the user's waiting or accepted record by phone number, fills the screen, stores the
 * record's id and image URL in fields, and then passes the id to a callback. A handler re-runs
 * that lookup every five seconds. Through the callback, each run reloads the image, checks for
 * completion and reads the helper's reply. Every database read registers a value listener and
 * removes it inside its first onDataChange, so each call acts as a one-shot read.
 */
package com.beldelia.human;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The id and imageurl fields are shared state: getidrequest writes them, and deleteImage,
 * sendmessagefun and getmessagefun read them. Those three therefore only see a request after a
 * lookup has run.
 */
public class help_status extends AppCompatActivity implements View.OnClickListener {
    ImageView imageView;
    ImageView imgright;
    TextView request_type;
    TextView requestfor;
    TextView comments;
    TextView tvstatus;
    TextView yourcity;
    TextView landmark;
    TextView tvmessage;

    EditText etmessage;
    Button btnsend;
    DatabaseReference reference;

    ProgressBar mystatusprogressbar;
    /**
     * Key of the current request. It is null until getidrequest matches a waiting or accepted
     * record, and it keeps its last value when later lookups match neither.
     */
    String id;

    private StorageReference mStorageRef;
    Button cancelRequest;
    Handler mHandler;
    /**
     * Requested image URL of the current request; deleteImage uses it to pick the file extension
     * of the stored image.
     */
    String imageurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_status);
        mystatusprogressbar = findViewById(R.id.mystatusprogressbar);
        imageView = findViewById(R.id.imgstatusdetails);
        imgright = findViewById(R.id.imgright);
        imgright.setVisibility(View.GONE);

        request_type = findViewById(R.id.txtstatusdetails);
        tvstatus = findViewById(R.id.tvstatus);

        etmessage = findViewById(R.id.etmessage);
        btnsend = findViewById(R.id.btnsend);
        tvmessage = findViewById(R.id.tvmessage);

        yourcity = findViewById(R.id.etstatuscity);
        landmark = findViewById(R.id.etstatuslandmark);

        requestfor = findViewById(R.id.txtrequestfor);
        comments = findViewById(R.id.etstatuscomments);

        cancelRequest = findViewById(R.id.btncancelrequest);

        etmessage.setVisibility(View.GONE);
        btnsend.setVisibility(View.GONE);
        tvmessage.setVisibility(View.GONE);

        btnsend.setOnClickListener(this);

        // The first lookup also fills in the request details and status, because getidrequest sets
        // them before calling back. Completion checks and messages wait for the first poll.
        getidrequest(new Firebasewaitingcallback() {
            @Override
            public void onCallback(String key) {
                getUserImage(key);
            }
        });

        mHandler = new Handler();
        // The first refresh runs five seconds after creation, and each run schedules the next one.
        mHandler.postDelayed(m_Runnable, 5000);
        cancelRequest.setOnClickListener(this);
    }

    // Refreshes the request state and messages every five seconds.
    private final Runnable m_Runnable = new Runnable() {
        public void run() {
            getidrequest(new Firebasewaitingcallback() {
                @Override
                public void onCallback(String key) {
                    getUserImage(key);
                    completerequestentry(key);
                    getmessagefun();
                }
            });
            // The next run is scheduled at once, not after the lookup answers, so a slow database
            // can have several lookups in flight.
            help_status.this.mHandler.postDelayed(m_Runnable, 5000);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Polling stops as the screen goes.
        mHandler.removeCallbacks(m_Runnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to request_help_menu instead of the default back behaviour. Other keys
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(help_status.this, request_help_menu.class);
            // Polling is cancelled before leaving, so the runnable stops querying once the user
            // navigates away.
            mHandler.removeCallbacks(m_Runnable);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private interface Firebasewaitingcallback {
        void onCallback(String key);
    }

    /**
     * Returns the phone number of the signed-in Firebase user, which is the value that record
     * owners and statuses are keyed on. With nobody signed in it returns the literal "Please
     * sign-in", and that text is then used in the queries, status comparisons and file names built
     * from it.
     */
    public String getuser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            return user.getPhoneNumber();
        } else {
            return "Please sign-in";
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // Polling pauses while the screen is away and starts again when the user comes back to it.
    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(m_Runnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This mirrors onStop, which removed the callback, so only one refresh chain runs at a
        // time.
        mHandler.postDelayed(m_Runnable, 5000);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btncancelrequest:
                // Whether the request is accepted is read from the status text that getidrequest
                // sets, so this string must stay identical to the one set there. An accepted
                // request needs confirmation; any other state is cancelled at once.
                if (tvstatus.getText().toString().equals("Your help has been accepted by a HUMAN!!")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(help_status.this);
                    builder.setMessage("This Request is already Accepted").setCancelable(false)
                            .setTitle("Cancel Request?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // "Yes" looks the request up again rather than reusing the id field,
                            // so the removal targets whatever record is waiting or accepted at
                            // that moment.
                            getidrequest(new Firebasewaitingcallback() {
                                @Override
                                public void onCallback(String key) {
                                    removerequestentry(key);
                                    deleteImage(key);
                                }
                            });

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    getidrequest(new Firebasewaitingcallback() {
                        @Override
                        public void onCallback(String key) {
                            removerequestentry(key);
                            deleteImage(key);
                        }
                    });
                }

                break;

            case R.id.btnsend:
                // Both controls stay disabled until sendmessagefun finishes or rejects an empty
                // message. This stops a second tap from sending the same text twice.
                etmessage.setEnabled(false);
                btnsend.setEnabled(false);
                sendmessagefun();
                break;

        }
    }

    /**
     * Deletes the record stored under the key equal to id and returns to help_menu in a fresh
     * task. The query only decides when this runs: removal happens on the first result, whether or
     * not any record matched.
     */
    public void removerequestentry(final String id) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
        reference.orderByChild("id").equalTo(id).addValueEventListener(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // The child is addressed by id directly, so this relies on records being
                    // stored with their own id as key.
                    reference.child(id).removeValue();
                    Toast.makeText(help_status.this, "Request Cancelled", Toast.LENGTH_SHORT).show();
                    TextView tvstatus = findViewById(R.id.tvstatus);
                    tvstatus.setText("Request Cancelled");
                    mHandler.removeCallbacks(m_Runnable);
                    // The listener is removed so that the change caused by the removal does not
                    // trigger this handler again.
                    reference.removeEventListener(this);
                    Intent intent = new Intent(help_status.this, help_menu.class);
                    // CLEAR_TASK with NEW_TASK drops this screen and everything beneath it, so
                    // back cannot return to the cancelled request.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    Toast.makeText(help_status.this, "Record not found", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Deletes the uploaded image named "<phone>_<id>.<extension>" under upload/. For example, for
     * phone P, id 42 and an image URL ending in ".jpg", the file is upload/P_42.jpg.
     */
    public void deleteImage(String id) {
        mStorageRef = FirebaseStorage.getInstance().getReference("upload/");
        // The extension comes from the stored image's URL, which getidrequest keeps with the id.
        StorageReference fileRef = mStorageRef.child(getuser() + "_" + id + "." + MimeTypeMap.getFileExtensionFromUrl(imageurl));
        fileRef.delete();
    }

    /**
     * Copies the bitmap shown in imageView into the device's MediaStore with the title "title" and
     * returns the new entry's URI. The cast requires imageView to hold a BitmapDrawable.
     */
    public Uri getImageURI() {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        return Uri.parse(path);
    }

    /**
     * Maps the content type that the resolver reports for uri to a file extension, for example
     * image/jpeg to jpg.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver cR = this.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }


    /**
     * Loads the requested image of the record whose id equals key into imageView through Picasso.
     * If several records match, each is loaded in turn and the last one stays.
     */
    public void getUserImage(final String key) {
        final DatabaseReference Ureference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
        Ureference.orderByChild("id").equalTo(key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot childsnapshot : dataSnapshot.getChildren()) {
                    transaction_details requestModel = childsnapshot.getValue(transaction_details.class);
                    String image = requestModel.getRequested_image_url();
                    Picasso.with(help_status.this).load(image).into(imageView);
                    Ureference.removeEventListener(this);
                }
                Ureference.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Checks whether the record with this key has reached "<phone>_Completed" and, if so, opens
     * report_user_screen with the record's details and the flag "requester". For example, once the
     * status moves from _Accepted to _Completed, getidrequest matches nothing new and the id field
     * keeps the accepted record's id. This query on that id then sees the completed status.
     */
    public void completerequestentry(final String key) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
        reference.orderByChild("id").equalTo(key).addValueEventListener(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot childsnapshot : dataSnapshot.getChildren()) {
                    transaction_details model = childsnapshot.getValue(transaction_details.class);
                    if (model.getRequestd_By_Status().equals(getuser() + "_Completed")) {
                        TextView tvstatus = findViewById(R.id.tvstatus);
                        tvstatus.setText("Request Completed");
                        Intent intent = new Intent(getApplicationContext(), report_user_screen.class);
                        intent.putExtra("id", key);
                        intent.putExtra("usermobile", model.getAccepted_By());
                        intent.putExtra("comments", model.getRequested_Comments());
                        intent.putExtra("address", model.getLocation());
                        intent.putExtra("landmark", model.getLandmark());
                        intent.putExtra("type", model.getRequest_Type());
                        intent.putExtra("flag", "requester");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Polling stops before leaving, so no further lookup starts from a
                        // finished screen.
                        mHandler.removeCallbacks(m_Runnable);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        reference.removeEventListener(this);
                    }
                }
                // One check per refresh: the next refresh asks again.
                reference.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads every record whose requestd_By is the user's phone and shows the one whose status is
     * "<phone>_Waiting" or "<phone>_Accepted". Waiting shows the spinner and hides messaging;
     * accepted shows the check image and messaging. The callback runs only when the user has at
     * least one record, and it receives the id field, so it gets the previous id (null at first)
     * when no record is waiting or accepted.
     */
    public void getidrequest(final Firebasewaitingcallback firebasewaitingcallback) {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
        reference.orderByChild("requestd_By").equalTo(getuser()).addValueEventListener(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // All children of the snapshot are walked even after the listener is removed,
                    // so with several matching records the last one decides what the screen shows.
                    for (DataSnapshot childsnapshot : dataSnapshot.getChildren()) {
                        transaction_details model = childsnapshot.getValue(transaction_details.class);
                        if (model.getRequestd_By_Status().equals(getuser() + "_Waiting")) {
                            id = model.getId();
                            imageurl = model.getRequested_image_url();
                            request_type.setText(model.request_Type);
                            if (model.getRequest_for().equals("Self")) {
                                requestfor.setText("Request Raised for : ");
                                comments.setText("Self");
                            } else {
                                // For others, the waiting view shows the requester's comments,
                                // while the accepted view below shows only "Others".
                                requestfor.setText("Request Raised for : Others ");
                                comments.setText(model.getRequested_Comments());
                            }

                            yourcity.setText(model.location);
                            landmark.setText(model.landmark);
                            id = model.getId();
                            TextView tvstatus = findViewById(R.id.tvstatus);
                            tvstatus.setText("Waiting for Humans around you to accept your help...");
                            tvstatus.setTextColor(getResources().getColor(R.color.colorAccent));
                            mystatusprogressbar.setVisibility(View.VISIBLE);
                            imgright.setVisibility(View.GONE);
                            etmessage.setVisibility(View.GONE);
                            btnsend.setVisibility(View.GONE);
                            tvmessage.setVisibility(View.GONE);

                        } else if (model.getRequestd_By_Status().equals(getuser() + "_Accepted")) {
                            id = model.getId();
                            imageurl = model.getRequested_image_url();
                            request_type.setText(model.request_Type);
                            if (model.getRequest_for().equals("Self")) {
                                requestfor.setText("Request Raised for : ");
                                comments.setText("Self");
                            } else {
                                requestfor.setText("Request Raised for : ");
                                comments.setText("Others");
                            }

                            yourcity.setText(model.location);
                            landmark.setText(model.landmark);
                            id = model.getId();
                            TextView tvstatus = findViewById(R.id.tvstatus);
                            tvstatus.setText("Your help has been accepted by a HUMAN!!");
                            tvstatus.setTextColor(getResources().getColor(R.color.my_green));
                            mystatusprogressbar.setVisibility(View.GONE);
                            imgright.setVisibility(View.VISIBLE);
                            etmessage.setVisibility(View.VISIBLE);
                            btnsend.setVisibility(View.VISIBLE);
                            tvmessage.setVisibility(View.VISIBLE);
                        }
                        reference.removeEventListener(this);
                    }
                    firebasewaitingcallback.onCallback(id);
                }
                reference.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

        });
    }

    /**
     * Saves the typed text as the requester's message on the Messages record for the current id,
     * updating the existing record or creating a new one. An empty text only shows a prompt and
     * re-enables the controls that onClick disabled.
     */
    public void sendmessagefun() {
        if (etmessage.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please enter message", Toast.LENGTH_LONG).show();
            etmessage.setEnabled(true);
            btnsend.setEnabled(true);

        } else {
            final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Messages");
            reference.orderByChild("id").equalTo(id).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot childsnapshot : dataSnapshot.getChildren()) {
                            messages msg = childsnapshot.getValue(messages.class);
                            final String id = msg.getId();
                            final String msgs = etmessage.getText().toString();
                            String send_time = getDateTime();
                            // Only the requester fields change here, so a helper reply already
                            // stored in the same record is kept.
                            reference.child(id).child("requester_msg").setValue(msgs);
                            reference.child(id).child("requester_msg_time").setValue(send_time);
                            Toast.makeText(help_status.this, "Message Sent", Toast.LENGTH_SHORT).show();
                            btnsend.setEnabled(true);
                            etmessage.setEnabled(true);
                            etmessage.setText("");
                            reference.removeEventListener(this);

                        }
                        reference.removeEventListener(this);
                    } else {
                        final String msgs = etmessage.getText().toString();
                        String requester_msg_time = getDateTime();
                        // No record exists yet, so a new one is built from the id, the text "No
                        // Message", a timestamp, the typed text and its send time, and stored with
                        // the id as key.
                        messages msgstring = new messages(
                                id,
                                "No Message",
                                getDateTime(),
                                msgs,
                                requester_msg_time);
                        reference.child(id).setValue(msgstring);
                        Toast.makeText(help_status.this, "Message Sent", Toast.LENGTH_SHORT).show();
                        btnsend.setEnabled(true);
                        etmessage.setEnabled(true);
                        etmessage.setText("");
                        reference.removeEventListener(this);
                    }


                }


                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Shows the helper's message from the Messages record for the current id as "Human: <time> : "
     * followed by the text on a new line. It shows "No Messages" when no record exists.
     */
    public void getmessagefun() {
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Messages");
        reference.orderByChild("id").equalTo(id).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot childsnapshot : dataSnapshot.getChildren()) {
                        messages msg = childsnapshot.getValue(messages.class);
                        String status = "Human: " + msg.getHelper_msg_time() + " : \n" + msg.getHelper_msg();
                        TextView tvmessage = findViewById(R.id.tvmessage);
                        tvmessage.setText(status);
                        reference.removeEventListener(this);

                    }
                    reference.removeEventListener(this);
                } else {
                    TextView tvmessage = findViewById(R.id.tvmessage);
                    String status = "No Messages";
                    tvmessage.setText(status);
                    reference.removeEventListener(this);
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Formats the current time as two-digit day and month, four-digit year, and 24-hour time with
     * seconds, in the device's default time zone.
     */
    private String getDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        Date date = new Date();
        return formatter.format(date);
    }

}
