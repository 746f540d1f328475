/*
 * Tests the splash screen's choice of next screen and the onboarding pager. A first splash must
 * open user_education and a later one login_screen. Onboarding must show five pages with a dot
 * each and relabel its buttons by page. On Finish it must open login_screen with the task cleared
 * and finish itself.
 */
package com.beldelia.human;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

/** The splash and the onboarding. */
public class StartTest extends Host {

    private Intent splashOpens() throws InterruptedException {
        splash_screen splash = launch(splash_screen.class);
        // A real 5.5-second sleep: the splash must have started its next screen within it, and
        // each call slows the test by that much.
        Thread.sleep(5500);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensOnboardingFirstThenLogin() throws InterruptedException {
        // Calling splashOpens twice expects different screens, so the splash must remember across
        // launches that onboarding was already opened.
        assertEquals(user_education.class.getName(), splashOpens().getComponent().getClassName());
        assertEquals(login_screen.class.getName(), splashOpens().getComponent().getClassName());
    }

    @Test
    public void onboardingPagesWithDotsAndFinishOpensLoginClearingTheTask() {
        user_education education = launch(user_education.class);
        ViewPager pager = education.findViewById(R.id.slideviewpager);
        LinearLayout dots = education.findViewById(R.id.dotslayout);
        Button next = education.findViewById(R.id.buttonnext);
        Button back = education.findViewById(R.id.buttonback);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        assertEquals("Swipe Right", next.getText().toString());

        next.performClick();
        assertEquals(null, shadowOf(education).getNextStartedActivity());
        pager.setCurrentItem(2);
        assertEquals("Swipe Left", back.getText().toString());
        // After paging, the current dot takes colorAccent and the count stays five, so dots are
        // not added on each page change.
        assertEquals(education.getResources().getColor(R.color.colorAccent), ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        assertEquals(5, dots.getChildCount());

        pager.setCurrentItem(4);
        assertEquals("Finish", next.getText().toString());
        next.performClick();
        Intent intent = shadowOf(education).getNextStartedActivity();
        assertEquals(login_screen.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(education.isFinishing());
    }
}
