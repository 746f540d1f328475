/*
 * Robolectric tests, using helpers from Host, that drive the real activities through the home
 * menu, raising and cancelling a request, messaging between both sides, and the refresh on the
 * status screen. Each test acts as REQUESTER or HELPER. It drains the main looper so that
 * asynchronous database and storage callbacks land. It then checks the stored records and the
 * activities each screen starts next. getNextStartedActivity removes what it returns, so each
 * check sees only the activity the preceding action started.
 */
package com.beldelia.human;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The home menu, raising a request, and following it in help_status. */
public class AskTest extends Host {

    /**
     * Sends a down/up pair at y=200 with only x changing. help_menu compares the two x values, so
     * 300 to 20 is −280, past the 150-pixel limit, and opens Ask Help. 20 to 300 is +280 and opens
     * Provide Help.
     */
    private static void swipe(help_menu menu, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        // The up event is stamped 100 ms later, but help_menu looks only at distance, not speed.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void helpMenuSwipesAndButtonsOpenAskAndProvideHelp() {
        signInWithProfile(REQUESTER, "Pune");
        help_menu menu = launch(help_menu.class);
        // A left swipe of 280 pixels must open request_help_menu.
        swipe(menu, 300, 20);
        assertEquals(request_help_menu.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        swipe(menu, 20, 300);
        assertEquals(provide_help_menu.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The buttons must reach the same two screens as the swipes.
        click(menu, R.id.btnaskhelp);
        assertEquals(request_help_menu.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        click(menu, R.id.btnprovidehelp);
        assertEquals(provide_help_menu.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void raisingARequestStoresItsPhotoAndRecordAndHelpStatusShowsIt() throws Exception {
        help_status status = raiseRequest("Pune");
        String id = onlyRequestId();
        transaction_details request = request(id);
        assertEquals(id, request.getId());
        assertEquals(REQUESTER, request.getRequestd_By());
        assertEquals("Pune_Waiting", request.getLocation_Status());
        assertEquals("Clock Tower", request.getLandmark());
        assertEquals("Self", request.getRequest_for());
        assertEquals("Food", request.getRequest_Type());
        assertEquals("Need lunch", request.getRequested_Comments());
        assertEquals("Waiting", request.getRequest_Status());
        assertEquals("none", request.getAccepted_By());
        assertEquals(REQUESTER + "_Waiting", request.getRequestd_By_Status());
        assertEquals("none_Waiting", request.getAccepted_By_Status());
        // The date must be day/month/year followed by a 24-hour time, which is the shape
        // getDateTime produces.
        assertTrue(request.getRequested_Date().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        File photo = stored(request.getRequested_image_url());
        // The stored file name ties the requester's phone and the record id together, with jpg
        // coming from the media-store copy.
        assertEquals(REQUESTER + "_" + id + ".jpg", photo.getName());
        assertTrue(photo.length() > 0);

        assertEquals("Food", text(status, R.id.txtstatusdetails));
        assertEquals("Waiting for Humans around you to accept your help...", text(status, R.id.tvstatus));
        // While the request is waiting, the send button stays hidden.
        assertFalse(visible(status, R.id.btnsend));
    }

    @Test
    public void requestWithoutPhotoOrWithoutProfileIsRefused() {
        signInWithProfile(REQUESTER, "Pune");
        request_help_menu menu = launch(request_help_menu.class);
        idle();
        // The toast names the photo, which shows that the landmark check passed, so the landmark
        // was filled in from the saved profile.
        click(menu, R.id.btnsubmitrequest);
        assertEquals("Please select a photo", ShadowToast.getTextOfLatestToast());
        // A refused request writes nothing to Transaction_Details.
        assertNull(read("Transaction_Details", Object.class));

        // HELPER has no profile here, so the lookup finds no location and the screen must forward
        // to new_user_form.
        switchTo(HELPER);
        menu = launch(request_help_menu.class);
        idle();
        next(menu, new_user_form.class);
    }

    @Test
    public void cancellingARequestRemovesItsRecordAndPhoto() throws Exception {
        raiseRequest("Pune");
        String id = onlyRequestId();
        String url = request(id).getRequested_image_url();
        // Cancelled at once, before the screen's photo has loaded.
        Picasso.with(RuntimeEnvironment.getApplication()).invalidate(url);
        help_status status = launch(help_status.class);
        click(status, R.id.btncancelrequest);
        idle();
        // The photo must still be empty on screen after cancelling, since its cached copy was
        // invalidated.
        assertNull(((android.widget.ImageView) status.findViewById(R.id.imgstatusdetails)).getDrawable());
        assertNull(request(id));
        // Cancelling must delete both the record and the stored photo.
        assertFalse(stored(url).exists());
        next(status, help_menu.class);
    }

    @Test
    public void acceptedRequestShowsTheHelperAndMessagesGoBothWays() throws Exception {
        raiseRequest("Pune");
        provide_help_status helper = claim("Pune");
        // HELPER accepts the claimed request, which changes what REQUESTER's status screen shows.
        click(helper, R.id.btnaccept);
        switchTo(REQUESTER);
        help_status status = launch(help_status.class);
        idle();
        assertEquals("Your help has been accepted by a HUMAN!!", text(status, R.id.tvstatus));
        assertTrue(visible(status, R.id.imgright));

        click(status, R.id.btnsend);
        // An empty message is refused, and no Messages node is created.
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        assertNull(read("Messages", Object.class));
        type(status, R.id.etmessage, "I am at the gate");
        // Sent as the five-second refresh falls due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        click(status, R.id.btnsend);
        String id = onlyRequestId();
        // The record is read back through its getter, so the requester's text must be stored as
        // requester_msg.
        assertEquals("I am at the gate", ((messages) read("Messages/" + id, messages.class)).getRequester_msg());

        switchTo(HELPER);
        helper = claimAgain();
        // The helper's screen shows the requester's text after a line break.
        assertTrue(text(helper, R.id.tvmessage).endsWith("\nI am at the gate"));
        type(helper, R.id.etmessage, "Coming");
        click(helper, R.id.btnsend);

        switchTo(REQUESTER);
        // Five seconds is one refresh period, long enough for REQUESTER's screen to pick up the
        // helper's reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text(status, R.id.tvmessage).startsWith("Human: "));
        assertTrue(text(status, R.id.tvmessage).endsWith("\nComing"));
    }

    /** The helper resumes the accepted request from provide_help_menu. */
    private static provide_help_status claimAgain() {
        provide_help_menu menu = launch(provide_help_menu.class);
        idle();
        ((android.widget.ListView) menu.findViewById(R.id.listaccepted)).performItemClick(null, 0, 0);
        provide_help_status status = next(menu, provide_help_status.class);
        idle();
        return status;
    }

    @Test
    public void theRefreshStopsWhileAwayResumesOnReturnAndOpensTheFeedbackOnce() throws Exception {
        // Back leaves the screen that raising opened, and its refresh stops.
        help_status raised = raiseRequest("Pune");
        // Back on the screen opened by raising the request. A fresh help_status is then built to
        // stand in for returning to it later.
        raised.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ActivityController<help_status> status = Robolectric.buildActivity(help_status.class).setup();
        // Starts already queued by the first screen are cleared so that they don't mix with the
        // new screen's.
        forgetStarted(raised);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        status.pause().stop();
        // The helper's phone completes the request.
        FirebaseDatabase.getInstance().getReference("Transaction_Details/" + onlyRequestId() + "/requestd_By_Status")
                .setValue(REQUESTER + "_Completed");
        // Ten seconds while stopped covers two refresh periods. Nothing starting shows that the
        // refresh is off while the screen is away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(status.get()).getNextStartedActivity());

        status.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After resuming, one refresh finds the completed status and opens the feedback screen.
        assertEquals(report_user_screen.class.getName(), shadowOf(status.get()).getNextStartedActivity().getComponent().getClassName());
        // A second check finds nothing, so the feedback screen opened exactly once.
        assertNull(shadowOf(status.get()).getNextStartedActivity());
    }

    @Test
    public void completionByTheHelperOpensTheRequesterFeedback() throws Exception {
        report_user_screen report = completeRequest(REQUESTER);
        // The feedback must open on the requester's side, with the helper as the other party.
        assertEquals("requester", report.getIntent().getStringExtra("flag"));
        assertEquals(HELPER, report.getIntent().getStringExtra("usermobile"));
    }
}
