/*
 * Shows one help request to the helper who opened it, lets them accept, complete or release it,
 * call the requester or message them, and keeps the screen current by polling Firebase Realtime
 * Database. Intent extras fill the fields and views first. Then getuserlocation reads the
 * signed-in user's node in user_details and hands its location to loaduserdetails_new. That method
 * reads the Transaction_Details record by id, sets the buttons for its status and passes the
 * record id on to getmessagefun and getreqquesterImage. initviews runs this chain once, and
 * m_Runnable repeats it on mHandler every 10 seconds. Every listener detaches itself on its first
 * delivery, so each acts as a one-off read. The fields id, usermobile and imageurl are shared by
 * the reads and the button actions.
 */
package com.beldelia.human;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

public class provide_help_status extends AppCompatActivity implements View.OnClickListener {
    /**
     * id starts as the "id" extra and is replaced by the record's own id once loaduserdetails_new
     * runs. Every query and child(id) write uses it. usermobile goes the same way, replaced by the
     * record's requestd_By, and is what makephonecall dials. imageurl holds "none" until an image
     * URL has been read.
     */
    String rtype, comments, usermobile,landmark,address,id,imageurl;
    DatabaseReference reference;
    /**
     * Created in onCreate on the main thread, so polled reads and their UI updates run there.
     */
    Handler mHandler ;
    /**
     * Passed with the CALL_PHONE permission request and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL =  1;
    Button cancelRequest,btncompleted,btnaccept,btnsend;
    TextView request_type,tvcomments,yourcity,tvlandmark,tvmessage,requestfor;
    EditText etmessage ;
    ImageView imageView;
    ProgressBar mystatusprogressbar;
    String flag ;
    // Reloads the request state, messages and image every 10 seconds.
    private final Runnable m_Runnable = new Runnable()
    {
        // The lookups nest because each step needs the previous result: location, then the request
        // record, then its messages and image keyed by the record id.
        public void run()
        {
            getuserlocation(new FirebaseAddresscallback() {
                @Override
                public void onCallback(String location) {
                    loaduserdetails_new(new Firebaseloadviewcallback() {
                        @Override
                        public void onCall(String transactionId) {
                            getmessagefun(transactionId);
                            // Once an image URL has been stored the image is not fetched again, so
                            // polling after the first load reads only status and messages.
                            if (!imageurl.equals("none")){
                                getreqquesterImage(transactionId);
                            }

                        }
                    },location);
                }
            });
            // The next run is scheduled as soon as the lookups start, not when they finish. Paths
            // that leave this screen call removeCallbacks(m_Runnable), and onStop does too.
            provide_help_status.this.mHandler.postDelayed(m_Runnable, 10000);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provide_help_status);
        // A default that initviews replaces with the "flag" extra when the extras can be read.
        flag = "0";
        initviews();
        // Overrides the GONE that initviews just set, so cancel is offered before the first status
        // read comes back.
        cancelRequest.setVisibility(View.VISIBLE);
        // Set after initviews, whose reads answer only later, so it cannot overwrite a URL that
        // has already arrived.
        imageurl = "none";

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageurl.equals("none")){
                    Toast.makeText(provide_help_status.this, "Image is not yet loaded", Toast.LENGTH_SHORT).show();
                }else {
                    // Opens the full-size image only after getreqquesterImage has stored a real
                    // URL.
                    new PhotoFullPopupWindow(getApplicationContext(), R.layout.popup_photo_full, v, imageurl, null);
                }
            }
        });
        mHandler = new Handler();
        // The first load is already running from initviews, so the first poll comes 10 seconds
        // later.
        mHandler.postDelayed(m_Runnable,10000);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the default onBackPressed never runs: leaving always goes through
        // canceluserdetails. Other keys keep their default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            // btncompleted is visible only once the request is Accepted, set either by
            // loaduserdetails_new or by tapping accept. Only then is the helper asked to confirm
            // releasing it.
            if (btncompleted.getVisibility()==View.VISIBLE){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("This Request is already Accepted").setCancelable(false)
                        .setTitle("Cancel Request?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                canceluserdetails();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }else {
                canceluserdetails();

            }


            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initviews(){

        // getExtras() returns null when the intent has no extras, and the NullPointerException
        // lands in the catch. The string fields then stay null. A missing single key gives null
        // without an exception.
        try{
            Bundle extras=getIntent().getExtras();
            id = extras.getString("id");
            comments=extras.getString("comments");
            address = extras.getString("address");
            landmark = extras.getString("landmark");
            usermobile = extras.getString("usermobile");
            rtype = extras.getString("type");
            flag = extras.getString("flag");
        }catch (Exception e){
            flag = "0";
        }
        etmessage = findViewById(R.id.etmessage);
        btnsend = findViewById(R.id.btnsend) ;
        tvmessage = findViewById(R.id.tvmessage) ;
        mystatusprogressbar = findViewById(R.id.mystatusprogressbar) ;
        imageView = findViewById(R.id.imgstatusdetails);
        request_type = findViewById(R.id.txtstatusdetails);
        requestfor = findViewById(R.id.txtrequestfor);
        yourcity=findViewById(R.id.etstatuscity);
        tvlandmark=findViewById(R.id.etstatuslandmark);
        tvcomments=findViewById(R.id.etstatuscomments);
        cancelRequest=findViewById(R.id.btncancelrequest);
        btncompleted=findViewById(R.id.btncompleterequest);
        btnaccept=findViewById(R.id.btnaccept);
        cancelRequest.setOnClickListener(this);
        btncompleted.setOnClickListener(this);
        btnaccept.setOnClickListener(this);
        btnsend.setOnClickListener(this);
        findViewById(R.id.btncall).setOnClickListener(this);
        // Shows the values passed in right away. loaduserdetails_new replaces them with the stored
        // record's values.
        tvcomments.setText(comments);
        yourcity.setText(address);
        tvlandmark.setText(landmark);
        request_type.setText(rtype);
        // Every action control starts hidden. loaduserdetails_new shows the set that fits a
        // Waiting or Accepted status.
        btnaccept.setVisibility(View.GONE);
        btncompleted.setVisibility(View.GONE);
        cancelRequest.setVisibility(View.GONE);
        etmessage.setVisibility(View.GONE);
        btnsend.setVisibility(View.GONE);
        tvmessage.setVisibility(View.GONE);
        getuserlocation(new FirebaseAddresscallback() {
            @Override
            public void onCallback(String location) {
                loaduserdetails_new(new Firebaseloadviewcallback() {
                    @Override
                    public void onCall(String transactionId) {

                        getmessagefun(transactionId);
                        getreqquesterImage(transactionId);

                    }
                },location);
            }
        });
        // The reads above only start here and answer later, so the bar is hidden before any data
        // has been shown.
        mystatusprogressbar.setVisibility(View.GONE);

    }



    /**
     * Reads the request record by id and stores its requested_image_url in imageurl. Picasso then
     * loads it into imageView. Storing the URL turns on the full-size popup and stops polling from
     * fetching the image again.
     */
    public void getreqquesterImage(String transactionId){
        final DatabaseReference Ureference=FirebaseDatabase.getInstance().getReference("Transaction_Details");
        Ureference.orderByChild("id").equalTo(transactionId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    transaction_details td = ds.getValue(transaction_details.class);
                    imageurl = td.getRequested_image_url();
                    Picasso.with(provide_help_status.this).load(imageurl).into(imageView);
                    // Removing the listener after the first delivery makes this a one-off read, so
                    // later changes to the record do not reload the image.
                    Ureference.removeEventListener(this);

                }
                Ureference.removeEventListener(this);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        Intent intent;
        // This local id hides the field of the same name inside this method only.
        int id = item.getItemId();

        switch (id)
        {
            // Account and profile options only show a notice here. The options that open another
            // screen stop polling before they leave.
            case R.id.accntsummary:
                Toast.makeText(this, "Can't check Account at this screen", Toast.LENGTH_SHORT).show();

                break;

            case R.id.profilemenu:
                Toast.makeText(this, "Can't update profile at this screen", Toast.LENGTH_SHORT).show();

                break;
            case R.id.shareapp:
                intent = new Intent(Intent.ACTION_SEND);
                mHandler.removeCallbacks(m_Runnable);
                intent.setType("text/plain");
                // The package name comes from getPackageName(), so the shared link points to this
                // installed app's listing.
                intent.putExtra(Intent.EXTRA_TEXT,"Hey my Friend Checkout this amazing app!!\n" + " https://play.google.com/store/apps/details?id=" + getPackageName() + "\n");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                break;
            case R.id.accntsignout:
                // Sign-out happens only after the Yes button in this dialog; No just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you Sure?").setCancelable(false)
                        .setTitle("SIGN-OUT")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mHandler.removeCallbacks(m_Runnable);
                                logOut();
                                Toast.makeText(provide_help_status.this, "Sign-out Successful", Toast.LENGTH_SHORT).show();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.privacypolicy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/app-privacy-policy.html"));
                mHandler.removeCallbacks(m_Runnable);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                break;
            case R.id.contactus:
                intent = new Intent(getApplicationContext(),contact_us.class);
                mHandler.removeCallbacks(m_Runnable);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items also fall through to the superclass, whose default returns false.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Signs out of Firebase, then starts the login screen in a new, cleared task and finishes this
     * one, so back cannot return to this request.
     */
    private void logOut() {
        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(getApplicationContext(), login_screen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mHandler.removeCallbacks(m_Runnable);
        startActivity(intent);
        this.finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only this screen's request code with a first result granted places the call. A denial
        // does nothing.
        if (requestCode==REQUEST_CALL&&grantResults.length >0
                && grantResults[0]==PackageManager.PERMISSION_GRANTED){

            makephonecall();
        }
    }
    @SuppressLint("SetTextI18n")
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
        // onRestart runs only after onStop, never on first launch, so this does not post a second
        // copy beside the post from onCreate.
        mHandler.postDelayed(m_Runnable, 10000);
    }

    /**
     * Without CALL_PHONE permission this only asks for it, and onRequestPermissionsResult calls
     * back in once it is granted. With permission, ACTION_CALL dials the requester's number at
     * once, for example "tel:" followed by usermobile. Polling stops because the call takes the
     * screen.
     */
    private void makephonecall() {
        if(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},REQUEST_CALL);
        }
        else{
            String dial = "tel:"+usermobile;
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(dial)));
            mHandler.removeCallbacks(m_Runnable);
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches every button that initviews registered to this activity.
        switch (v.getId()){
            case R.id.btncancelrequest:

                if (btncompleted.getVisibility()==View.VISIBLE){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("This Request is already Accepted").setCancelable(false)
                            .setTitle("Cancel Request?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                   canceluserdetails();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    canceluserdetails();
                }
                break;

            case R.id.btncompleterequest:
                completerequestentry();
                break;
            case R.id.btnaccept:
                // The write starts here, but the buttons switch at once without waiting for it.
                // acceptrequestentry shows the message views once its read returns.
                acceptrequestentry();
                Toast.makeText(provide_help_status.this, "Help Accepted!!", Toast.LENGTH_SHORT).show();
                btnaccept.setVisibility(View.GONE);
                btncompleted.setVisibility(View.VISIBLE);
                break;

            case R.id.btncall:
                makephonecall();
                break;

            case R.id.btnsend:
                // Both are disabled so a second tap cannot start another send. sendmessagefun
                // turns them back on in its empty-text check and in both branches of its read.
                btnsend.setEnabled(false);
                etmessage.setEnabled(false);
                sendmessagefun();
                break;
        }
    }

    /**
     * Resets address to "NA", then looks up user_details by mobile_number equal to the signed-in
     * phone number and keeps the location of the matching node. If several match, the last one
     * wins. The callback runs even with no match, passing "NA", so the chain always goes on.
     */
    public void getuserlocation(final FirebaseAddresscallback firebaseAddresscallback){
        address="NA";
        final DatabaseReference reference= FirebaseDatabase.getInstance().getReference("user_details");
        reference.orderByChild("mobile_number").equalTo(getuser()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    user_details td = ds.getValue(user_details.class);
                    address=td.getLocation();
                    reference.removeEventListener(this);
                }
                firebaseAddresscallback.onCallback(address);
                reference.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }



    /**
     * Reads the request record by this screen's id and refreshes the text views and buttons from
     * it. It also updates usermobile and id, which calling, accepting, completing, cancelling and
     * sending then use.
     */
    public void loaduserdetails_new(final Firebaseloadviewcallback dbCallback,String location){

        final DatabaseReference reference= FirebaseDatabase.getInstance().getReference("Transaction_Details");

        // The query matches this screen's request by its id, so a helper holding several requests
        // sees the one opened. Once the requester cancels, the record is gone and nothing matches.
        reference.orderByChild("id").equalTo(id).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // No record matches, which this screen reads as the requester having cancelled.
                // Polling stops and the user goes back to provide_help_screen.
                if (dataSnapshot.exists()){
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        transaction_details td = ds.getValue(transaction_details.class);
                        tvcomments.setText(td.getRequested_Comments());
                        yourcity.setText(td.getLocation());
                        tvlandmark.setText(td.getLandmark());
                        request_type.setText(td.getRequest_Type());
                        // The requester's number from the record replaces the extra, so calls and
                        // status keys follow what is stored.
                        usermobile = td.getRequestd_By();
                        id = td.getId();

                        String status = td.getRequest_Status();
                        // Waiting offers accept and cancel. Accepted offers complete, cancel and
                        // messaging. Any other status leaves the buttons as they were.
                        if (status.equals("Waiting")){
                            btnaccept.setVisibility(View.VISIBLE);
                            btncompleted.setVisibility(View.GONE);
                            cancelRequest.setVisibility(View.VISIBLE);
                            etmessage.setVisibility(View.GONE);
                            btnsend.setVisibility(View.GONE);
                            tvmessage.setVisibility(View.GONE);
                        }else if (status.equals("Accepted")){
                            btnaccept.setVisibility(View.GONE);
                            btncompleted.setVisibility(View.VISIBLE);
                            cancelRequest.setVisibility(View.VISIBLE);
                            etmessage.setVisibility(View.VISIBLE);
                            btnsend.setVisibility(View.VISIBLE);
                            tvmessage.setVisibility(View.VISIBLE);
                        }

                        // This runs with the record's id, which accept, cancel and send write to.
                        dbCallback.onCall(id);
                        reference.removeEventListener(this);
                    }

                }else {
                    // Polling stops first so no later run can start a second navigation.
                    mHandler.removeCallbacks(m_Runnable);
                    Toast.makeText(provide_help_status.this, "User Cancelled this request", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(),provide_help_screen.class);
                    // The new, cleared task leaves no way back to this removed request.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

                }
               reference.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * The signed-in user's phone number is the key for the user_details lookup and the value
     * written into accepted_By. With no signed-in user the literal text "Please sign-in" is
     * returned in its place.
     */
    public String getuser(){
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser!=null){
            return firebaseUser.getPhoneNumber();
        }
        else
            return "Please sign-in";
    }

    /**
     * The current device time as text, with day, month and year, then hours on a 24-hour clock,
     * minutes and seconds. A new formatter is made on each call.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Reads the record by id and marks it Accepted by the signed-in helper. The combined status
     * keys join a phone number and the status. For example, if usermobile is "U",
     * requestd_By_Status becomes "U_Accepted". Writes go to child(id), so the node's key must
     * equal its id field. With no match nothing is written and no message is shown.
     */
    public void acceptrequestentry(){
        final DatabaseReference reference= FirebaseDatabase.getInstance().getReference("Transaction_Details");
        reference.orderByChild("id").equalTo(id).addValueEventListener(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    try {
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {

                            transaction_details td = ds.getValue(transaction_details.class);
                            reference.child(id).child("status_change_date").setValue(getDateTime());
                            reference.child(id).child("request_Status").setValue("Accepted");
                            reference.child(id).child("accepted_By").setValue(getuser());
                            reference.child(id).child("requestd_By_Status").setValue(usermobile+"_Accepted");
                            reference.child(id).child("accepted_By").setValue(getuser());
                            reference.child(id).child("accepted_By_Status").setValue(getuser()+"_Accepted");

                            // The message controls appear only after the record was found, not
                            // when the button was tapped.
                            etmessage.setVisibility(View.VISIBLE);
                            btnsend.setVisibility(View.VISIBLE);
                            tvmessage.setVisibility(View.VISIBLE);
                            reference.removeEventListener(this);
                        }
                    }catch (Exception e){
                        // Any exception while mapping or writing the record ends here. Writes
                        // already issued stay in place.
                        Toast.makeText(provide_help_status.this, "Record not found", Toast.LENGTH_SHORT).show();
                    }
                }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    public void completerequestentry(){
        final DatabaseReference reference= FirebaseDatabase.getInstance().getReference("Transaction_Details");
        // This finds this screen's request by its id. It is set to Completed, and the report screen
        // is started with its details.
        reference.orderByChild("id").equalTo(id).addValueEventListener(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {

                        transaction_details td = ds.getValue(transaction_details.class);
                        // The id is taken from the record before the writes, so the node key and
                        // the id sent to the report screen agree.
                        id= td.getId();
                        // location_Status joins the record's location and the new status. A
                        // location "L" gives "L_Completed".
                        String comb = td.getLocation() + "_Completed";
                        reference.child(id).child("location_Status").setValue(comb);
                        reference.child(id).child("status_change_date").setValue(getDateTime());
                        reference.child(id).child("request_Status").setValue("Completed");
                        reference.child(id).child("requestd_By_Status").setValue(usermobile+"_Completed");
                        reference.child(id).child("accepted_By").setValue(getuser());
                        reference.child(id).child("accepted_By_Status").setValue(getuser()+"_Completed");

                        // Polling stops before leaving so no queued run reads the record after it
                        // has been completed.
                        mHandler.removeCallbacks(m_Runnable);
                        Intent intent = new Intent(getApplicationContext(), report_user_screen.class);
                        intent.putExtra("id",id);
                        intent.putExtra("usermobile",usermobile);
                        // getText() returns a CharSequence, so the report screen receives these as
                        // CharSequence extras, not String extras. The "helper" flag tells it which
                        // side is reporting.
                        intent.putExtra("comments",tvcomments.getText());
                        intent.putExtra("address",yourcity.getText());
                        intent.putExtra("landmark",tvlandmark.getText());
                        intent.putExtra("type",request_type.getText());
                        intent.putExtra("flag","helper");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                        reference.removeEventListener(this);
                        provide_help_status.this.finish();
                    }
                }catch (Exception e){
                    Toast.makeText(provide_help_status.this, "Record not found. Please re-open App.", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    public void canceluserdetails(){
        final DatabaseReference reference= FirebaseDatabase.getInstance().getReference("Transaction_Details");

        // This finds this screen's request by its id, so only that one goes back to waiting.
        reference.orderByChild("id").equalTo(id).addValueEventListener(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {

                        transaction_details td = ds.getValue(transaction_details.class);
                        id= td.getId();
                        // The writes mirror completerequestentry but put the request back to
                        // Waiting. accepted_By becomes "none", so the record no longer names a
                        // helper.
                        String comb = td.getLocation() + "_Waiting";
                        reference.child(id).child("location_Status").setValue(comb);
                        reference.child(id).child("status_change_date").setValue(getDateTime());
                        reference.child(id).child("request_Status").setValue("Waiting");
                        reference.child(id).child("accepted_By").setValue("none");
                        reference.child(id).child("requestd_By_Status").setValue(usermobile+"_Waiting");
                        reference.child(id).child("accepted_By_Status").setValue("none"+"_Waiting");
                        reference.removeEventListener(this);

                         // Polling stops before navigating back. With no matching record the loop
                         // never runs, and the screen stays as it is.
                         mHandler.removeCallbacks(m_Runnable);
                        Intent intent = new Intent(provide_help_status.this, provide_help_screen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        provide_help_status.this.finish();
                        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                    }
                }catch (Exception e){
                    Toast.makeText(provide_help_status.this, "Record not found. Please re-open App.", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Empty text only gets a notice and turns the controls back on. Otherwise the request's node
     * in Messages is updated if it exists, or created with this first helper message.
     */
    public void sendmessagefun(){

        if (etmessage.getText().toString().isEmpty()){
            Toast.makeText(this, "Please enter message", Toast.LENGTH_LONG).show();
            btnsend.setEnabled(true);
            etmessage.setEnabled(true);
        }
        else {
            final DatabaseReference reference= FirebaseDatabase.getInstance().getReference("Messages");
            reference.orderByChild("id").equalTo(id).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                    if (dataSnapshot.exists()){

                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            messages td = ds.getValue(messages.class);
                            // This local id is the message record's id and hides the field for the
                            // writes in this loop.
                            String id = td.getId();
                            String message = etmessage.getText().toString();
                            String time =  getDateTime();
                            // Only the helper's text and time change, so the requester's message
                            // in the same node is kept.
                            reference.child(id).child("helper_msg").setValue(message);
                            reference.child(id).child("helper_msg_time").setValue(time);
                            Toast.makeText(provide_help_status.this, "Message Sent", Toast.LENGTH_SHORT).show();
                            btnsend.setEnabled(true);
                            etmessage.setEnabled(true);
                            etmessage.setText("");

                            reference.removeEventListener(this);

                        }

                        reference.removeEventListener(this);
                    }
                    else {

                        String message = etmessage.getText().toString();
                        // The new record is built from the request id, the text, "No Message" and
                        // the current time twice. It is stored under the request id, so
                        // getmessagefun finds it by that key next time.
                        messages msg=new messages(id,message,getDateTime(),"No Message",getDateTime());
                        reference.child(id).setValue(msg);
                        Toast.makeText(provide_help_status.this, "Message Sent", Toast.LENGTH_SHORT).show();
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
     * Reads the Messages node for the request and shows the requester's side, for example
     * "Requester: <time> : " and then the text on the next line. It shows "No Messages" when no
     * node exists. A found message also hides the progress bar and shows the cancel button.
     */
    public void getmessagefun(String transactionId){
        final DatabaseReference reference= FirebaseDatabase.getInstance().getReference("Messages");
        reference.orderByChild("id").equalTo(transactionId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        messages td = ds.getValue(messages.class);
                        TextView tvmessage = findViewById(R.id.tvmessage);
                        tvmessage.setText("Requester: "+td.getRequester_msg_time()+" : "+ "\n" +td.getRequester_msg());
                        mystatusprogressbar.setVisibility(View.GONE);
                        cancelRequest.setVisibility(View.VISIBLE);
                        reference.removeEventListener(this);
                    }
                    reference.removeEventListener(this);
                }else {
                    TextView tvmessage = findViewById(R.id.tvmessage);
                    tvmessage.setText("No Messages");
                     reference.removeEventListener(this);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Passes the id of the record that loaduserdetails_new read to the next step.
     */
    private interface Firebaseloadviewcallback {
        void onCall(String id);
    }

    /**
     * Passes the location that getuserlocation found, or "NA", to the next step.
     */
    private interface FirebaseAddresscallback {
        void onCallback(String location);
    }

}
