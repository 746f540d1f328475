package com.beldelia.human;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Plays the phone's part for the tests: launches the activity that another one starts, runs the
 * main Looper, answers the gallery, and has a MediaStore provider. Every test starts with an
 * empty database and nobody signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Host {
    static final String REQUESTER = "+15550001111";
    static final String HELPER = "+15550002222";

    @Before
    public void resetHost() {
        FirebaseAuth.getInstance().signOut();
        for (String path : new String[]{"user_details", "Transaction_Details", "Messages", "Report_Users"}) {
            FirebaseDatabase.getInstance().getReference(path).removeValue();
        }
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main Looper until the condition holds, for work that Picasso does on its threads:
     * the clock moves 10 ms a step (Picasso batches its results for 200 ms), up to one second.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("still waiting after a second", condition.getAsBoolean());
    }

    /** Launches the activity that `from` started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Forgets what was started so far, so that a test sees only what starts after. */
    static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Dropped.
        }
    }

    static <T extends Activity> T launch(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Signs in through login_screen and returns the screen it opened. */
    static Activity signIn(String phone) {
        login_screen login = launch(login_screen.class);
        type(login, R.id.etphone, phone);
        click(login, R.id.btnlogin);
        idle();
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /** Signs in and saves the profile through new_user_form. */
    static void signInWithProfile(String phone, String location) {
        FirebaseAuth.getInstance().signOut();
        Activity form = signIn(phone);
        if (form instanceof new_user_form) {
            type(form, R.id.etname, "User " + phone);
            type(form, R.id.etlocation, location);
            type(form, R.id.etlandmark, "Clock Tower");
            click(form, R.id.btnsave);
        }
    }

    /** Answers the gallery pick that `activity` asked for with a fresh JPEG. */
    static void pickPhoto(Activity activity, int color) throws IOException {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction().equals(Intent.ACTION_CHOOSER)
                ? ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction() : pick.getAction());
        File file = File.createTempFile("photo", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Raises a request as REQUESTER at `location` through request_help_menu; returns help_status. */
    static help_status raiseRequest(String location) throws Exception {
        return raiseRequest(REQUESTER, location);
    }

    static help_status raiseRequest(String phone, String location) throws Exception {
        signInWithProfile(phone, location);
        request_help_menu menu = launch(request_help_menu.class);
        idle();
        click(menu, R.id.btnphoto);
        pickPhoto(menu, 0xFF3366CC);
        type(menu, R.id.etcomments, "Need lunch");
        click(menu, R.id.btnsubmitrequest);
        idle();
        help_status status = next(menu, help_status.class);
        waitFor(() -> ((android.widget.ImageView) status.findViewById(R.id.imgstatusdetails)).getDrawable() != null);
        return status;
    }

    /** Signs the HELPER in at `location` and claims the first request listed on provide_help_screen. */
    static provide_help_status claim(String location) {
        provide_help_status status = Robolectric.buildActivity(provide_help_status.class, claimIntent(location)).setup().get();
        idle();
        return status;
    }

    /** Claims as `claim` does; returns the intent that opens provide_help_status. */
    static Intent claimIntent(String location) {
        signInWithProfile(HELPER, location);
        provide_help_screen screen = launch(provide_help_screen.class);
        idle();
        ((ListView) screen.findViewById(R.id.listrequestdetails)).performItemClick(null, 0, 0);
        idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(provide_help_status.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Raises a request, which the HELPER claims, accepts and completes; returns the
     * report_user_screen that completion opens on `side`'s phone.
     */
    static report_user_screen completeRequest(String side) throws Exception {
        help_status status = raiseRequest("Pune");
        provide_help_status helper = claim("Pune");
        click(helper, R.id.btnaccept);
        click(helper, R.id.btncompleterequest);
        if (side.equals(HELPER)) {
            return next(helper, report_user_screen.class);
        }
        switchTo(REQUESTER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return next(status, report_user_screen.class);
    }

    /** Answers Yes in the dialog on screen. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void switchTo(String phone) {
        FirebaseAuth.getInstance().signOut();
        signIn(phone);
    }

    /** The id of the one request in the database. */
    static String onlyRequestId() {
        Map<?, ?> requests = (Map<?, ?>) read("Transaction_Details", Map.class);
        assertEquals(1, requests.size());
        return (String) requests.keySet().iterator().next();
    }

    static File stored(String url) {
        return new File(Uri.parse(url).getPath());
    }

    /** Reads the value at a database path, through a listener as the app does. */
    static Object read(String path, Class<?> type) {
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value.set(dataSnapshot.getValue(type));
                FirebaseDatabase.getInstance().getReference(path).removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value.get();
    }

    static transaction_details request(String id) {
        return (transaction_details) read("Transaction_Details/" + id, transaction_details.class);
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone's MediaStore, where getImageURI inserts its JPEG. */
    public static class MediaProvider extends ContentProvider {
        private int count;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(++count));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
