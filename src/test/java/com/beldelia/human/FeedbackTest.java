/*
 * Drives the screens that follow a completed request (feedback, the account history and the app
 * menu) through Robolectric, using Host's helpers to raise, claim and complete a request and to
 * open whichever screen the previous one started. Results are checked by reading the database back
 * through Host.read, chiefly what the submit button wrote under Report_Users and
 * Transaction_Details. Host clears the database and signs everyone out before each test, so
 * onlyReport and onlyRequestId can demand exactly one entry. Menu items go through menu, which
 * drops earlier launches so that only the item's own launch is examined.
 */
package com.beldelia.human;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Feedback after completion, the history, and the app menu. */
public class FeedbackTest extends Host {

    /**
     * Returns the field map of the single report; fails on zero or several, which would mean
     * submit saved nothing or saved twice.
     */
    private static Map<?, ?> onlyReport() {
        Map<?, ?> reports = (Map<?, ?>) read("Report_Users", Map.class);
        assertEquals(1, reports.size());
        // Report_Users is keyed by report id, and each value is itself a map of field to value.
        return (Map<?, ?>) reports.values().iterator().next();
    }

    @Test
    public void requesterRatesTheHelperGood() throws Exception {
        // With neither box ticked, submit files a Good report whose comment is also Good.
        report_user_screen report = completeRequest(REQUESTER);
        String id = onlyRequestId();
        click(report, R.id.btnsubmit);
        Map<?, ?> saved = onlyReport();
        assertEquals("Good", saved.get("report_type"));
        assertEquals("Good", saved.get("report_comments"));
        assertEquals(REQUESTER, saved.get("reported_by"));
        assertEquals(HELPER, saved.get("usermobile"));
        assertEquals(id, saved.get("transaction_id"));
        // The composite key joins reporter and request id with an underscore, e.g. "+15550001111"
        // and id X give "+15550001111_X".
        assertEquals(REQUESTER + "_" + id, saved.get("reportedby_transid"));
    }

    @Test
    public void reportNeedsADescriptionAndSavesTheChosenType() throws Exception {
        report_user_screen report = completeRequest(REQUESTER);
        ((CheckBox) report.findViewById(R.id.chkreportuser)).setChecked(true);
        // Ticking the report box is what reveals the type spinner.
        assertTrue(visible(report, R.id.spreporttype));
        // An empty description blocks the save: toast, field error, and Report_Users stays absent,
        // so read returns null.
        click(report, R.id.btnsubmit);
        assertEquals("Please Describe your issue", ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) report.findViewById(R.id.etusercomments)).getError());
        assertNull(read("Report_Users", Object.class));

        type(report, R.id.etusercomments, "Never came");
        click(report, R.id.btnsubmit);
        // The spinner keeps its default selection, which is saved as "Did not turn up"; each
        // onlyReport call re-reads, so a duplicate save on the second submit would fail here.
        assertEquals("Did not turn up", onlyReport().get("report_type"));
        assertEquals("Never came", onlyReport().get("report_comments"));
    }

    @Test
    public void helperUploadsAPhotoFromTheGalleryAndSharesIt() throws Exception {
        report_user_screen report = completeRequest(HELPER);
        String id = onlyRequestId();
        ((CheckBox) report.findViewById(R.id.chkupload)).setChecked(true);
        // Storage permissions are granted up front so that choosing a source goes straight to the
        // picker.
        shadowOf(report.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Drops earlier launches so that the share chooser is the next started activity read
        // below.
        forgetStarted(report);
        click(report, R.id.btnselect);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        pickPhoto(report, 0xFF33AA55);
        // The status image is still empty at this point, so a tap only toasts.
        report.findViewById(R.id.imgstatusdetails).performClick();
        assertEquals("Image is not yet loaded", ShadowToast.getTextOfLatestToast());

        click(report, R.id.btnshare);
        // Sharing goes through a chooser, so the real share intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("One of the important purpose of life is to serve Humanity #HumanApp",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        click(report, R.id.btnsubmit);
        // A further idle lets the upload's callbacks finish before the request is read back.
        idle();
        String url = request(id).getAccepted_image_url();
        // stored turns the saved URL into a local file, named after the helper and request id.
        assertEquals(HELPER + "_" + id + ".jpg", stored(url).getName());
        assertTrue(stored(url).length() > 0);
        assertEquals("Good", onlyReport().get("report_type"));
        next(report, request_help_menu.class);

        // Not shown, so that its rows do not load the photo before the screen that it opens.
        account_summary summary = Robolectric.buildActivity(account_summary.class).create().start().resume().get();
        // Lets the summary's database listener fill its lists before a row is clicked.
        idle();
        ((ListView) summary.findViewById(R.id.listhelped)).performItemClick(null, 0, 0);
        report_user_screen helped = next(summary, report_user_screen.class);
        // Picasso loads on its own threads, so the image is awaited rather than expected after one
        // idle.
        waitFor(() -> ((ImageView) helped.findViewById(R.id.imgstatusdetails)).getDrawable() != null);
        assertTrue(visible(helped, R.id.btnshare));
    }

    @Test
    public void accountSummaryListsBothSidesAndOpensThemReadOnly() throws Exception {
        completeRequest(REQUESTER);
        account_summary summary = launch(account_summary.class);
        idle();
        ListView requested = summary.findViewById(R.id.listrequested);
        // The requester appears on the requested list only, never on the helped one.
        assertEquals(1, requested.getAdapter().getCount());
        assertEquals(0, ((ListView) summary.findViewById(R.id.listhelped)).getAdapter().getCount());
        requested.performItemClick(null, 0, 0);
        report_user_screen report = next(summary, report_user_screen.class);
        // History rows open the report screen read-only: submit becomes Go Back and the report box
        // is hidden.
        assertEquals("requester_exist", report.getIntent().getStringExtra("flag"));
        assertEquals(HELPER, report.getIntent().getStringExtra("usermobile"));
        assertEquals("Go Back", ((Button) report.findViewById(R.id.btnsubmit)).getText().toString());
        assertFalse(visible(report, R.id.chkreportuser));
        click(report, R.id.btnsubmit);
        next(report, account_summary.class);

        switchTo(HELPER);
        summary = launch(account_summary.class);
        idle();
        ListView helped = summary.findViewById(R.id.listhelped);
        assertEquals(1, helped.getAdapter().getCount());
        helped.performItemClick(null, 0, 0);
        report = next(summary, report_user_screen.class);
        assertEquals("helper_exist", report.getIntent().getStringExtra("flag"));
        assertEquals(REQUESTER, report.getIntent().getStringExtra("usermobile"));
        // The back key leads to the same place as Go Back: the summary again.
        report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(report, account_summary.class);
    }

    /** Selects a menu item and names what it started: a screen, an action, or null. */
    private static String menu(Activity screen, int item) {
        // Clears older launches so the result reflects only this item.
        forgetStarted(screen);
        shadowOf(screen).clickMenuItem(item);
        idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Explicit intents are named by class; implicit ones by action, e.g. ACTION_VIEW for the
        // privacy policy; null when nothing started.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void everyMenuItemOfTheProvideHelpScreens() throws Exception {
        raiseRequest("Pune");
        provide_help_status status = claim("Pune");
        provide_help_screen screen = launch(provide_help_screen.class);
        for (Activity activity : new Activity[]{screen, status}) {
            assertEquals(Intent.ACTION_VIEW, menu(activity, R.id.privacypolicy));
            assertEquals(Intent.ACTION_SEND, menu(activity, R.id.shareapp));
            assertEquals(contact_us.class.getName(), menu(activity, R.id.contactus));
        }
        assertEquals(new_user_form.class.getName(), menu(screen, R.id.profilemenu));
        assertEquals(account_summary.class.getName(), menu(screen, R.id.accntsummary));
        // On the status screen the profile and account items start nothing and only toast.
        assertNull(menu(status, R.id.profilemenu));
        assertEquals("Can't update profile at this screen", ShadowToast.getTextOfLatestToast());
        assertNull(menu(status, R.id.accntsummary));
        assertEquals("Can't check Account at this screen", ShadowToast.getTextOfLatestToast());

        for (Activity activity : new Activity[]{screen, status}) {
            // Signing in again each round is needed because the previous round's sign-out cleared
            // the user.
            signInWithProfile(HELPER, "Pune");
            shadowOf(activity).clickMenuItem(R.id.accntsignout);
            confirm();
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            next(activity, login_screen.class);
        }
    }
}
