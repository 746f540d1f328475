/*
 * Shows one help request, identified by the "id" extra, so the signed-in user can leave feedback
 * on the other party and, as a helper, attach a photo. onCreate reads the request details from
 * intent extras and picks one of four modes from the "flag" extra. Each mode loads either the
 * accepted or the requested image from the Transaction_Details node and sets which controls are
 * visible. Submitting writes a record under Report_Users through savetranscation; in helper mode
 * it can also upload the image to Firebase Storage and save its download URL back on the
 * transaction. The photo shown in imageView is the shared state that sharing, submit checks and
 * uploading all read.
 */
package com.beldelia.human;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class report_user_screen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled from the launching intent's extras in onCreate. imageurl and flag start as "none",
     * and tid is the transaction key used for every database query and storage path here.
     */
    String address, landmark, rtype, comments, tid, imageurl, flag, usermobile, id;
    TextView tcomments, tvlocation, tvlandmark, tvtype,tvmobile;
    Button btnshare;
    EditText multilinecomments;
    CheckBox chkreportuser, chkupload;
    Spinner myspinner;
    Button btnsubmit, selfile,btnupload;
    ImageView imageView;
    private StorageReference mStorageRef;
    /**
     * REQUEST_CAMERA, REQUEST_GALLERY, REQUEST_CAM and WRITE_STORAGE all equal 1, so permission
     * requests and the camera result share one code. Only SELECT_FILE (0) tells a gallery result
     * apart in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int SELECT_FILE = 0;
    private static final int REQUEST_GALLERY = 1;
    /**
     * Set just before the camera intent starts and read back in onActivityResult, because the
     * camera app writes to this URI and returns no image data.
     */
    Uri outputFileUri;
    /**
     * dir is the app's folder under the public Pictures directory, ending in "/Human/"; file is
     * the full path of the latest camera capture.
     */
    String dir, file;
    File newdir;
    private static final int REQUEST_CAM = 1;
    private static final int WRITE_STORAGE = 1;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The three permission requests go out one after another, all with code 1, and no result
        // callback is handled. A denied permission is asked for again when the user picks Camera,
        // Gallery or Share.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAM);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAM);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAM);
        }
        setContentView(R.layout.provide_request_report_user);
        this.imageurl = "none";
        flag = "none";
        // If the activity starts with no extras, getExtras() returns null and the exception is
        // swallowed. flag then stays "none", and the switch below falls to its default branch with
        // an error toast.
        try {
            Bundle extras = getIntent().getExtras();
            this.tid = extras.getString("id");
            this.comments = extras.getString("comments");
            this.address = extras.getString("address");
            this.landmark = extras.getString("landmark");
            this.usermobile = extras.getString("usermobile");
            this.rtype = extras.getString("type");
            this.flag = extras.getString("flag");
        } catch (Exception e) {

        }
        // mkdirs runs on every launch and does nothing when the folder already exists. Camera
        // captures are created inside it later.
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Human/";
        newdir = new File(dir);
        try {
            newdir.mkdirs();
        } catch (Exception e) {

        }

        this.tcomments = findViewById(R.id.etstatuscomments);
        this.tvtype = findViewById(R.id.etreqtype);
        this.tvlocation = findViewById(R.id.etstatuscity);
        this.tvlandmark = findViewById(R.id.etstatuslandmark);
        this.imageView = findViewById(R.id.imgstatusdetails);
        this.multilinecomments = findViewById(R.id.etusercomments);
        this.chkreportuser = findViewById(R.id.chkreportuser);
        this.chkupload = findViewById(R.id.chkupload);
        this.myspinner = findViewById(R.id.spreporttype);
        this.btnsubmit = findViewById(R.id.btnsubmit);
        this.selfile = findViewById(R.id.btnselect);
        this.btnshare = findViewById(R.id.btnshare);

        this.tcomments.setText(this.comments);
        this.tvlocation.setText("Requested Location:  " + this.address);
        this.tvlandmark.setText("Landmark Details:  " + this.landmark);
        this.tvtype.setText(this.rtype + " Request");
        // Default layout: only the report checkbox is shown. The mode switch and the two checkbox
        // listeners widen this.
        this.multilinecomments.setVisibility(View.GONE);
        this.myspinner.setVisibility(View.GONE);
        this.chkreportuser.setVisibility(View.VISIBLE);
        this.selfile.setVisibility(View.GONE);
        this.chkupload.setVisibility(View.GONE);
        this.btnshare.setVisibility(View.GONE);

        this.btnsubmit.setOnClickListener(this);
        this.btnshare.setOnClickListener(this);
        this.selfile.setOnClickListener(this);

        mStorageRef = FirebaseStorage.getInstance().getReference("upload");

        // Closes the soft keyboard on Done. Returning false leaves the key event to the view's
        // default handling as well.
        this.tcomments.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
        // "helper" shows the accepted image and allows an upload. "requester" shows the requested
        // image with no upload. The two "_exist" modes are read-only and turn submit into "Go
        // Back"; submitbuttonact and onKeyDown both compare against that exact text.
        switch (this.flag) {
            case "helper":
                getUserImage();
                this.chkupload.setVisibility(View.VISIBLE);
                break;
            case "requester":
                getreqquesterImage();
                this.chkupload.setVisibility(View.GONE);
                break;
            case "helper_exist":
                getUserImage();
                this.chkupload.setVisibility(View.GONE);
                this.chkreportuser.setVisibility(View.GONE);
                this.myspinner.setVisibility(View.GONE);
                this.multilinecomments.setVisibility(View.GONE);
                this.btnsubmit.setText("Go Back");
                break;
            case "requester_exist":
                getreqquesterImage();
                this.chkupload.setVisibility(View.GONE);
                this.chkreportuser.setVisibility(View.GONE);
                this.myspinner.setVisibility(View.GONE);
                this.multilinecomments.setVisibility(View.GONE);
                btnsubmit.setText("Go Back");
                break;
            default:
                Toast.makeText(this, "Oops!! Something went wrong!!", Toast.LENGTH_LONG).show();
        }

        // Ticking the report box shows the issue spinner and description field, which
        // savetranscation then reads instead of the "Good" defaults.
        this.chkreportuser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    report_user_screen.this.multilinecomments.setVisibility(View.VISIBLE);
                    report_user_screen.this.myspinner.setVisibility(View.VISIBLE);
                } else {
                    report_user_screen.this.multilinecomments.setVisibility(View.GONE);
                    report_user_screen.this.myspinner.setVisibility(View.GONE);
                }
            }
        });

        // The upload box is only visible in "helper" mode. Ticking it shows the image picker and
        // share buttons.
        this.chkupload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    report_user_screen.this.selfile.setVisibility(View.VISIBLE);
                    report_user_screen.this.btnshare.setVisibility(View.VISIBLE);
                } else {
                    report_user_screen.this.selfile.setVisibility(View.GONE);
                    report_user_screen.this.btnshare.setVisibility(View.GONE);
                }
            }
        });


        // Only the default branch leaves imageurl at "none". Both loaders set it to "NA" straight
        // away, and then to the stored URL, which is null while no image was uploaded.
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full-size popup only once a loader has stored a real URL in imageurl.
                // A photo picked locally does not change imageurl, so it never opens here.
                String url = report_user_screen.this.imageurl;
                if (url == null || url.equals("none") || url.equals("NA")) {
                    Toast.makeText(report_user_screen.this, "Image is not yet loaded", Toast.LENGTH_SHORT).show();
                } else {
                    new PhotoFullPopupWindow(getApplicationContext(), R.layout.popup_photo_full, view, report_user_screen.this.imageurl, null);
                }
            }
        });
    }

    /**
     * "HH" is a 24-hour clock, so 01:05:09 and 13:05:09 give different file names.
     */
    private String getfileDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * After a permission request the dialog simply closes, so the user has to choose the option
     * again once the permission is granted.
     */
    private void selectImage() {
        final CharSequence[] items = {"Camera", "Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Image");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Camera")) {
                    if (ContextCompat.checkSelfPermission(report_user_screen.this, Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(report_user_screen.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAM);
                    }
                    else
                        {
                        // Names are unique to the second. Two captures in the same second reuse
                        // one path: createNewFile then returns false without throwing, and the
                        // camera overwrites the file.
                        file = dir + getfileDateTime() + ".jpg";
                            File newfile = new File(file);
                            try {
                                newfile.createNewFile();
                            } catch (IOException e) {
                                Toast.makeText(report_user_screen.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The authority string must match the FileProvider declared for the
                            // app. Otherwise getUriForFile throws before the camera starts.
                            outputFileUri = FileProvider.getUriForFile(report_user_screen.this, "com.beldelia.human.provider", newfile);
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                            startActivityForResult(cameraIntent, REQUEST_CAM);
                    }
                } else if (items[item].equals("Gallery")) {
                    if (ContextCompat.checkSelfPermission(report_user_screen.this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(report_user_screen.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAM);
                    }
                    else
                        {
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        galleryIntent.setType("image/*");
                        // Uses code 0 (SELECT_FILE) so onActivityResult can tell this result apart
                        // from a camera capture, which uses 1.
                        startActivityForResult(Intent.createChooser(galleryIntent, "Select Image"), SELECT_FILE);
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Precondition: imageView holds a BitmapDrawable. A null drawable or another drawable type
     * throws here. The bitmap is inserted into the device's MediaStore as a new image titled
     * "title" on every call, and the returned content URI is parsed. Both sharing and uploading go
     * through this, so each one adds a fresh copy to the gallery.
     */
    public Uri getImageURI() {
        Bitmap bitmap = ((BitmapDrawable) this.imageView.getDrawable()).getBitmap();
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        return Uri.parse(path);
    }

    public void shareimage(Uri bmpUri) {
        String shareBody = "Very happy to be helped by a real Human. Thank you!! #HumanApp";
        // Helpers, whether in "helper" or "helper_exist" mode, share a different caption from
        // requesters. The image goes as EXTRA_STREAM and the caption as EXTRA_TEXT.
        if (this.flag.equals("helper") || this.flag.equals("helper_exist")) {
            shareBody = "One of the important purpose of life is to serve Humanity #HumanApp";
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, bmpUri);
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(share, "Share via"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery pick leaves the current image as it is.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_CAM) {
            this.imageView.setImageURI(this.outputFileUri);
        } else if (requestCode == SELECT_FILE) {
            // For a gallery pick, the chosen image's content URI comes back in the result intent's
            // data.
            this.imageView.setImageURI(data.getData());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothin_anim, R.anim.bottom_down);
    }

    /**
     * In order: "Go Back" mode leaves for account_summary and clears the task. A report needs a
     * non-empty description. An upload needs an image in imageView. Every other case saves
     * straight away, so an unticked form still records a "Good" rating.
     */
    public void submitbuttonact() {
        if (this.btnsubmit.getText().toString().equals("Go Back")) {
            Intent intent = new Intent(this, account_summary.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (this.chkreportuser.isChecked()) {
            if (this.multilinecomments.getText().toString().isEmpty()) {
                this.multilinecomments.setError("Please Describe issue here");
                Toast.makeText(this, "Please Describe your issue", Toast.LENGTH_LONG).show();
            } else if (this.chkupload.isChecked()) {
                if (this.imageView.getDrawable() == null) {
                    Toast.makeText(this, "Please upload Image with requester", Toast.LENGTH_LONG).show();
                } else {
                    savetranscation();
                }
            } else {
                savetranscation();
            }
        } else if (this.chkupload.isChecked()) {
            if (this.imageView.getDrawable() == null) {
                Toast.makeText(this, "Please upload Image with requester", Toast.LENGTH_LONG).show();
            } else {
                savetranscation();
            }
        } else {
            savetranscation();
        }
    }

    /**
     * Back is consumed here; other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In "Go Back" mode, Back goes straight to account_summary. Otherwise the user must
        // confirm skipping feedback, and the dialog cannot be dismissed by tapping outside it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.btnsubmit.getText().toString().equals("Go Back")) {
                Intent intent = new Intent(this, account_summary.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage("Submit Feedback Later?").setCancelable(false).setTitle("User Feedback").setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(report_user_screen.this, account_summary.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        report_user_screen.this.startActivity(intent);
                        report_user_screen.this.finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnsubmit:
                submitbuttonact();
                break;
            case R.id.btnselect:
                selectImage();
                break;
            case R.id.btnshare:
                if (this.imageView.getDrawable() != null) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE);
                    }
                    else
                        {
                        shareimage(getImageURI());
                    }
                } else {
                    Toast.makeText(this, "Image is loading..", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The phone number becomes part of the report's unique id and of the upload file name. When
     * nobody is signed in, the literal "Please sign-in" is used in both places.
     */
    public String getuser() {
        FirebaseUser currentuser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentuser != null) {
            return currentuser.getPhoneNumber();
        }
        return "Please sign-in";
    }

    /**
     * The record timestamp uses a 24-hour clock, as the file name format does.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Each submission pushes a new child under Report_Users with a generated key, so saving twice
     * makes two records. uniqueid joins the reporter's phone and the transaction id, for example
     * phone P and tid T give "P_T".
     */
    public void savetranscation() {
        try {
            String report;
            String details;
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Report_Users");
            String id = databaseReference.push().getKey();
            String rmobile = getuser();
            String datetime = getDateTime();
            // With the report box unticked, both the report type and the details are stored as
            // "Good".
            if (!this.chkreportuser.isChecked()) {
                report = "Good";
                details = "Good";
            } else {
                report = this.myspinner.getSelectedItem().toString();
                details = this.multilinecomments.getText().toString();
            }
            String uniqueid = rmobile + "_" + this.tid;

            report_user objreport_user = new report_user(id, rmobile, this.usermobile, this.rtype, this.comments, this.tid, uniqueid, this.address, datetime, report, details);
            // setValue is not awaited. The screen stays open afterwards unless the upload below
            // succeeds.
            databaseReference.child(id).setValue(objreport_user);

            // Only the "helper" mode uploads, and only when the upload box is ticked. The image is
            // first copied to MediaStore through getImageURI.
            if (this.flag.equals("helper")) {
                if (this.chkupload.isChecked()) {
                    uploadFile(getImageURI());
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the extension for the content URI's MIME type, for example image/jpeg gives "jpg".
     * An unknown type yields null, which then appears in the file name as "null".
     */
    private String getFileExtension(Uri uri) {
        ContentResolver cr = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cr.getType(uri));
    }

    private void uploadFile(Uri mImageUri) {
        if (mImageUri != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading Image");
            progressDialog.show();
            // The object path is upload/<phone>_<tid>.<ext>, so re-uploading for the same user and
            // transaction replaces the earlier file.
            mStorageRef = FirebaseStorage.getInstance().getReference("upload/");
            StorageReference fileReference = mStorageRef.child(getuser() + "_" + this.tid + "." + getFileExtension(mImageUri));
            fileReference.putFile(mImageUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss();
                            Toast.makeText(report_user_screen.this, "Image Uploaded", Toast.LENGTH_LONG).show();
                            // The download URL is requested asynchronously. The intent below
                            // starts right after this listener is registered and does not wait for
                            // the URL to be saved to accepted_image_url.
                            taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    String image_url = uri.toString();
                                    upload_image uploadImage = new upload_image(image_url);
                                    final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
                                    databaseReference.child(report_user_screen.this.tid).child("accepted_image_url").setValue(uploadImage.getImageURL());
                                    report_user_screen.this.btnshare.setVisibility(View.VISIBLE);
                                }
                            });
                            Intent intent = new Intent(report_user_screen.this, request_help_menu.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            report_user_screen.this.startActivity(intent);
                            report_user_screen.this.finish();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(report_user_screen.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }


                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // The multiplication and division are done in long arithmetic before
                            // the result becomes a double, so the percentage is truncated, for
                            // example 512 of 2048 bytes gives 25.
                            double progress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage("Uploaded " + ((int) progress) + "%");
                        }
                    });
        }
    }

    /**
     * Queries Transaction_Details for entries whose "id" child equals tid, then loads the accepted
     * image. imageurl is "NA" until the data arrives.
     */
    public void getUserImage() {
        this.imageurl = "NA";
        final DatabaseReference Ureference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
        Ureference.orderByChild("id").equalTo(this.tid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot keynode : dataSnapshot.getChildren()) {
                    transaction_details transactiondetails = keynode.getValue(transaction_details.class);
                    // This can be null when nothing was uploaded yet. The imageView click handler
                    // treats null as not loaded.
                    report_user_screen.this.imageurl = transactiondetails.getAccepted_image_url();
                    // The share button also shows once an image that loads later has arrived.
                    Picasso.with(report_user_screen.this)
                            .load(report_user_screen.this.imageurl).into(report_user_screen.this.imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    report_user_screen.this.btnshare.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                }
                            });
                    // Picasso usually loads in the background, so this check right after into()
                    // mostly finds no drawable and hides the button. The onSuccess callback above
                    // shows it once the image arrives.
                    if (report_user_screen.this.imageView.getDrawable() != null) {
                        report_user_screen.this.btnshare.setVisibility(View.VISIBLE);
                    } else {
                        report_user_screen.this.btnshare.setVisibility(View.INVISIBLE);
                    }
                    // The listener is removed after the first delivery, even one with no matching
                    // children, so later changes to the transaction are not shown.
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
     * Same one-shot query as getUserImage, but it shows the requested image. The share button is
     * shown at once, before Picasso has finished loading.
     */
    public void getreqquesterImage() {
        this.imageurl = "NA";
        final DatabaseReference Ureference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
        Ureference.orderByChild("id").equalTo(this.tid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot keynode : dataSnapshot.getChildren()) {
                    transaction_details transactiondetails = keynode.getValue(transaction_details.class);
                    report_user_screen.this.imageurl = transactiondetails.getRequested_image_url();
                    Picasso.with(report_user_screen.this)
                            .load(report_user_screen.this.imageurl).into(report_user_screen.this.imageView);
                    report_user_screen.this.btnshare.setVisibility(View.VISIBLE);
                    Ureference.removeEventListener(this);
                }
                Ureference.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
