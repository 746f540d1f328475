/*
 * Collects a request type, who it is for, comments, a landmark and a gallery photo. On submit it
 * uploads the photo to Firebase Storage, waits for the download URL, and only then writes the
 * transaction record. The user's saved location, loaded once in onCreate, goes into the location
 * field. That value becomes both the record's location and the prefix of its location_Status. A
 * user with no profile is sent to new_user_form. The picked photo lives only in imgphoto, and
 * submitrequest reads it back from there.
 */
package com.beldelia.human;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Ask Help: raises a request with a photo at the user's saved location, then opens help_status.
 */
public class request_help_menu extends AppCompatActivity implements View.OnClickListener {
    /**
     * onActivityResult uses this request code to recognise the gallery's answer.
     */
    private static final int SELECT_FILE = 0;
    Spinner sptype, spfor;
    EditText etcomments, etlandmark;
    ImageView imgphoto;
    String mobile, location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_help_menu);
        sptype = findViewById(R.id.sptype);
        spfor = findViewById(R.id.spfor);
        etcomments = findViewById(R.id.etcomments);
        etlandmark = findViewById(R.id.etlandmark);
        imgphoto = findViewById(R.id.imgphoto);
        findViewById(R.id.btnphoto).setOnClickListener(this);
        findViewById(R.id.btnsubmitrequest).setOnClickListener(this);
        findViewById(R.id.btnstatus).setOnClickListener(this);

        // The request is raised at the user's saved location, so a user without details saves them
        // first.
        mobile = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("user_details");
        // Only the profile whose mobile_number equals the signed-in number is read.
        reference.orderByChild("mobile_number").equalTo(mobile).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removing the listener makes this a single read, so a later profile edit doesn't
                // change the landmark the user is typing.
                reference.removeEventListener(this);
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    user_details details = snapshot.getValue(user_details.class);
                    // If several profiles match, the last one's location and landmark win.
                    location = details.getLocation();
                    etlandmark.setText(details.getLandmark_name());
                }
                // location stays null when no profile matched. This screen is not finished, so
                // Back returns here, but the lookup runs only in onCreate.
                if (location == null) {
                    Toast.makeText(request_help_menu.this, "Please save your details first", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(request_help_menu.this, new_user_form.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnphoto:
                // ACTION_PICK on the external images collection, narrowed to image types, lets the
                // user choose one existing photo.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_FILE);
                break;
            case R.id.btnsubmitrequest:
                submitrequest();
                break;
            case R.id.btnstatus:
                startActivity(new Intent(this, help_status.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, so any photo chosen earlier stays.
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK) {
            imgphoto.setImageURI(data.getData());
        }
    }

    /**
     * Stores the photo as upload/<phone>_<id>.<ext>, the name help_status.deleteImage removes, then
     * writes Transaction_Details/<id> with the photo's download URL.
     */
    public void submitrequest() {
        final String landmark = etlandmark.getText().toString().trim();
        // The landmark is checked before the photo, so an empty landmark is reported first.
        if (landmark.isEmpty()) {
            etlandmark.setError("Please enter a landmark");
            return;
        }
        // No image set on the view means nothing to upload, so the request stops before any
        // network work.
        if (imgphoto.getDrawable() == null) {
            Toast.makeText(this, "Please select a photo", Toast.LENGTH_SHORT).show();
            return;
        }
        final View btnsubmit = findViewById(R.id.btnsubmitrequest);
        // Disabled so that a second tap can't start a second upload. It is enabled again only if
        // the upload fails.
        btnsubmit.setEnabled(false);
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Transaction_Details");
        // This one locally generated push key is used twice: in the storage file name and as the
        // record's child key. That is what ties a photo to its record, as in <phone>_<id>.jpg.
        final String id = reference.push().getKey();
        // The bitmap is saved to the media store again to get a content URI with a MIME type.
        // insertImage stores it as a JPEG, so the extension comes out as jpg, which AskTest
        // expects.
        Uri image = getImageURI();
        FirebaseStorage.getInstance().getReference("upload/").child(mobile + "_" + id + "." + getFileExtension(image))
                .putFile(image)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The download URL is a second asynchronous step on the uploaded file's
                        // reference. The record is written only when it returns.
                        taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                // One timestamp fills both date fields so that they start equal.
                                String now = getDateTime();
                                // The composite fields are what other screens match with equalTo.
                                // A user in Pune gets location_Status Pune_Waiting and
                                // requestd_By_Status <phone>_Waiting, and accepted_By_Status
                                // starts as none_Waiting until someone accepts.
                                reference.child(id).setValue(new transaction_details(id, mobile, location,
                                        location + "_Waiting", landmark, spfor.getSelectedItem().toString(),
                                        sptype.getSelectedItem().toString(), etcomments.getText().toString(), now, now,
                                        null, uri.toString(), "Waiting", "none", mobile + "_Waiting", "none_Waiting"));
                                Toast.makeText(request_help_menu.this, "Request Raised", Toast.LENGTH_SHORT).show();
                                // help_status opens on top. This screen stays in the back stack
                                // with the submit button still disabled.
                                startActivity(new Intent(request_help_menu.this, help_status.class));
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only an upload failure enables the button again and shows the error.
                        btnsubmit.setEnabled(true);
                        Toast.makeText(request_help_menu.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    public Uri getImageURI() {
        Bitmap bitmap = ((BitmapDrawable) imgphoto.getDrawable()).getBitmap();
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        return Uri.parse(path);
    }

    private String getFileExtension(Uri uri) {
        ContentResolver cR = this.getContentResolver();
        // The extension comes from the content resolver's MIME type for the URI, so image/jpeg
        // gives jpg.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(cR.getType(uri));
    }

    private String getDateTime() {
        // The pattern is two-digit day and month, a four-digit year and a 24-hour clock, in the
        // device's default time zone. AskTest checks this shape with a regex.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }
}
