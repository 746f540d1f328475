/*
 * Exercises the helper's side of a request: the list of accepted requests, the count of waiting
 * requests at the helper's location, claiming, accepting, releasing, completing, calling the
 * requester and the full-size photo. Progress is checked through assertStatuses, which reads four
 * status strings from one Transaction_Details record; the location status holds the location
 * joined with the claiming helper's phone, or with a state such as Waiting or Completed. The
 * status screen's poll is driven by moving the main Looper clock in steps of ten seconds or more,
 * and tests show it notices a cancellation only while the screen is resumed. Host's helpers raise
 * requests as the requester and claim them as the helper, switching sign-in between them.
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
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The provide-help menu, finding and claiming requests, and helping. */
public class ProvideTest extends Host {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each status string joins a phone or location with a state, e.g. REQUESTER + "_Accepted"; the
     * helper's reads none_Waiting before anyone accepts.
     */
    private static void assertStatuses(String id, String location, String request, String requester, String helper) {
        transaction_details details = request(id);
        assertEquals(location, details.getLocation_Status());
        assertEquals(request, details.getRequest_Status());
        assertEquals(requester, details.getRequestd_By_Status());
        assertEquals(helper, details.getAccepted_By_Status());
    }

    @Test
    public void provideMenuListsAcceptedRequestsAndResumesThem() throws Exception {
        raiseRequest("Pune");
        provide_help_menu menu = launch(provide_help_menu.class);
        idle();
        // With nothing accepted yet, the placeholder text is shown instead of a list.
        assertTrue(visible(menu, R.id.tvnoaccepted));

        // claim alone only takes the request; accepting is what puts it on the menu's accepted
        // list.
        click(claim("Pune"), R.id.btnaccept);
        menu = launch(provide_help_menu.class);
        idle();
        ListView list = menu.findViewById(R.id.listaccepted);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(visible(menu, R.id.tvnoaccepted));
        list.performItemClick(null, 0, 0);
        provide_help_status status = next(menu, provide_help_status.class);
        idle();
        // The row passes the request id to the status screen as the "id" extra.
        assertEquals(onlyRequestId(), status.getIntent().getStringExtra("id"));
        // A visible complete button shows the status screen reopened in its accepted state.
        assertTrue(visible(status, R.id.btncompleterequest));
        click(menu, R.id.btnfindrequests);
        next(menu, provide_help_screen.class);
    }

    @Test
    public void provideScreenCountsTheWaitingRequestsAtMyLocationOnly() throws Exception {
        signInWithProfile(HELPER, "Mumbai");
        provide_help_screen screen = launch(provide_help_screen.class);
        idle();
        // A Mumbai helper sees the no-requests message while nothing exists anywhere.
        assertEquals("Currently No Requests available at your location.", text(screen, R.id.tvstatuscount));

        raiseRequest("Pune");
        // raiseRequest signed the requester in, so the helper is signed back in before refreshing.
        switchTo(HELPER);
        click(screen, R.id.imgrefresh);
        assertEquals("Refreshed..", ShadowToast.getTextOfLatestToast());
        // The Pune request is still not counted for a helper whose profile says Mumbai.
        assertEquals("Currently No Requests available at your location.", text(screen, R.id.tvstatuscount));

        // signInWithProfile fills the form only when sign-in opens new_user_form; an existing
        // profile keeps Mumbai, hence the explicit edit that follows.
        signInWithProfile(HELPER, "Pune");
        new_user_form form = launch(new_user_form.class);
        idle();
        type(form, R.id.etlocation, "Pune");
        click(form, R.id.btnsave);
        click(screen, R.id.imgrefresh);
        assertEquals("Total Number of requests at your location: 1", text(screen, R.id.tvstatuscount));
        // Refresh leaves its button enabled, so it can be pressed again.
        assertTrue(screen.findViewById(R.id.imgrefresh).isEnabled());
    }

    @Test
    public void claimingTakesTheRequestAndASecondClaimIsTurnedAway() throws Exception {
        raiseRequest("Pune");
        signInWithProfile(HELPER, "Pune");
        // This screen loads its list before the claim, so its row still offers the request once it
        // is taken.
        provide_help_screen late = launch(provide_help_screen.class);
        idle();
        provide_help_status status = claim("Pune");
        String id = onlyRequestId();
        // Claiming writes the helper into the location status but leaves every other status at
        // Waiting until accept.
        assertStatuses(id, "Pune_" + HELPER, "Waiting", REQUESTER + "_Waiting", "none_Waiting");
        assertEquals(REQUESTER, status.getIntent().getStringExtra("usermobile"));
        assertTrue(visible(status, R.id.btnaccept));

        ((ListView) late.findViewById(R.id.listrequestdetails)).performItemClick(null, 0, 0);
        idle();
        assertEquals("Request Already Accepted by another user", ShadowToast.getTextOfLatestToast());
        // A rejected claim reopens the list screen and finishes the stale one.
        next(late, provide_help_screen.class);
        assertTrue(late.isFinishing());
    }

    @Test
    public void acceptThenBackCancelsToWaitingAndTheRequestIsListedAgain() throws Exception {
        raiseRequest("Pune");
        provide_help_status status = claim("Pune");
        String id = onlyRequestId();
        // Accepted as the ten-second refresh falls due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        click(status, R.id.btnaccept);
        // After accept the location status still carries the helper, while the other three read
        // Accepted.
        assertStatuses(id, "Pune_" + HELPER, "Accepted", REQUESTER + "_Accepted", HELPER + "_Accepted");
        assertTrue(visible(status, R.id.btncompleterequest));
        assertTrue(visible(status, R.id.etmessage));

        // Back asks for confirmation; answering Yes releases the request and resets the location
        // status to Pune_Waiting.
        status.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm();
        assertStatuses(id, "Pune_Waiting", "Waiting", REQUESTER + "_Waiting", "none_Waiting");
        provide_help_screen screen = next(status, provide_help_screen.class);
        idle();
        // A released request counts as waiting again at the location.
        assertEquals("Total Number of requests at your location: 1", text(screen, R.id.tvstatuscount));
    }

    @Test
    public void completingMarksEveryStatusCompletedAndOpensHelperFeedback() throws Exception {
        report_user_screen report = completeRequest(HELPER);
        assertStatuses(onlyRequestId(), "Pune_Completed", "Completed", REQUESTER + "_Completed", HELPER + "_Completed");
        // Completion opens the report screen with the "helper" flag, which shows the upload box.
        assertEquals("helper", report.getIntent().getStringExtra("flag"));
        assertTrue(visible(report, R.id.chkupload));
    }

    @Test
    public void completingOneOfTwoAcceptedRequestsCompletesThatOneOnly() throws Exception {
        raiseRequest("Pune");
        // A second requester is needed so that the helper holds two accepted requests at once.
        raiseRequest("+15550003333", "Pune");
        provide_help_status first = claim("Pune");
        click(first, R.id.btnaccept);
        provide_help_status second = claim("Pune");
        click(second, R.id.btnaccept);
        forgetStarted(first);
        // Lets both screens' polls run before completing, so a poll cannot be what completes or
        // relaunches anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        click(first, R.id.btncompleterequest);
        assertStatuses(first.getIntent().getStringExtra("id"), "Pune_Completed", "Completed", REQUESTER + "_Completed", HELPER + "_Completed");
        // The other request keeps the helper and its Accepted states untouched.
        assertStatuses(second.getIntent().getStringExtra("id"), "Pune_" + HELPER, "Accepted", "+15550003333_Accepted", HELPER + "_Accepted");
        assertEquals(report_user_screen.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Exactly one launch came from the first screen: the report screen.
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void theRequesterCancellingIsNoticedByThePoll() throws Exception {
        help_status request = raiseRequest("Pune");
        provide_help_status status = claim("Pune");
        switchTo(REQUESTER);
        click(request, R.id.btncancelrequest);
        switchTo(HELPER);
        // Ten seconds of Looper time are enough for the next poll to see the cancellation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("User Cancelled this request", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(status).getNextStartedActivity();
        assertEquals(provide_help_screen.class.getName(), intent.getComponent().getClassName());
        // The list screen is started with FLAG_ACTIVITY_NEW_TASK and the status screen finishes.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(status.isFinishing());
    }

    @Test
    public void thePollPausesWhileTheScreenIsAwayAndResumesOnReturn() throws Exception {
        help_status request = raiseRequest("Pune");
        ActivityController<provide_help_status> status = Robolectric.buildActivity(provide_help_status.class, claimIntent("Pune")).setup();
        // Pausing and stopping the screen before the cancellation should halt its poll.
        status.pause().stop();
        switchTo(REQUESTER);
        click(request, R.id.btncancelrequest);
        switchTo(HELPER);
        forgetStarted(request);
        // Twenty seconds, two poll periods, pass without any launch while the screen is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(status.get()).getNextStartedActivity());

        // Restarting and resuming brings the poll back, and the next ten seconds catch the
        // cancellation.
        status.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("User Cancelled this request", ShadowToast.getTextOfLatestToast());
        next(status.get(), provide_help_screen.class);
    }

    @Test
    public void callAsksForThePermissionThenCallsTheRequester() throws Exception {
        raiseRequest("Pune");
        provide_help_status status = claim("Pune");
        click(status, R.id.btncall);
        // Without the permission, the first tap only requests CALL_PHONE, which Robolectric
        // records as a started REQUEST_PERMISSIONS activity.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(status).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(status).getNextStartedActivity().getAction());

        shadowOf(status.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is delivered by calling the callback directly with request code 1.
        status.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(status).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call is placed to a tel: URI holding the requester's phone.
        assertEquals("tel:" + REQUESTER, call.getData().toString());
    }

    @Test
    public void photoOpensFullSizeOnceLoaded() throws Exception {
        raiseRequest("Pune");
        // Created, before the database answers.
        ActivityController<provide_help_status> controller = Robolectric.buildActivity(provide_help_status.class, claimIntent("Pune")).create();
        provide_help_status status = controller.get();
        ImageView photo = status.findViewById(R.id.imgstatusdetails);
        // Before start the database has not answered, so the photo is empty and a tap only toasts.
        photo.performClick();
        assertEquals("Image is not yet loaded", ShadowToast.getTextOfLatestToast());

        // visible attaches the window, which the popup needs in order to show.
        controller.start().resume().visible();

        waitFor(() -> photo.getDrawable() != null);
        photo.performClick();
        // Tapping the loaded photo opens a popup with the full-size image, and tapping that image
        // closes it.
        PopupWindow popup = shadowOf(status.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        ImageView full = popup.getContentView().findViewById(R.id.imgphotofull);
        waitFor(() -> full.getDrawable() != null);
        full.performClick();
        assertFalse(popup.isShowing());
    }
}
