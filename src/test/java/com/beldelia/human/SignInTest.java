/*
 * Tests phone sign-in and the profile form through helpers inherited from Host, checking
 * FirebaseAuth's current user, views, toasts and the stored user_details. A first sign-in must
 * reach new_user_form, and a saved profile must lead on to help_menu. A later sign-in, or a
 * login_screen opened while signed in, goes straight to help_menu. Bad input must leave the user
 * on the same screen with nothing stored.
 */
package com.beldelia.human;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign in by phone, and save the profile. */
public class SignInTest extends Host {

    @Test
    public void firstSignInOpensProfileFormAndLaterOnesHelpMenu() {
        Activity form = signIn(REQUESTER);
        assertTrue(form instanceof new_user_form);
        // REQUESTER must pass PhoneAuthProvider's check for + and a country code, since only a
        // verified number becomes the current user.
        assertEquals(REQUESTER, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        type(form, R.id.etname, "Asha");
        type(form, R.id.etlocation, "Pune");
        type(form, R.id.etlandmark, "Clock Tower");
        click(form, R.id.btnsave);
        next(form, help_menu.class);

        // FirebaseDatabase keeps its data for the whole process, apart from the signed-in user, so
        // the profile saved above survives sign-out.
        FirebaseAuth.getInstance().signOut();
        assertTrue(signIn(REQUESTER) instanceof help_menu);
        // Signed in already: the login screen goes straight on.
        login_screen login = launch(login_screen.class);
        // Database listeners answer later on the main looper, so the screen is left to idle before
        // its next screen is checked.
        idle();
        next(login, help_menu.class);
    }

    @Test
    public void emptyOrMalformedNumberStaysOnLogin() {
        login_screen login = launch(login_screen.class);
        click(login, R.id.btnlogin);
        assertNotNull(((EditText) login.findViewById(R.id.etphone)).getError());

        // Ten digits without + and a country code fail verification, and the toast must carry that
        // failure's message.
        type(login, R.id.etphone, "5550001111");
        click(login, R.id.btnlogin);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid phone number format"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.btnlogin).isEnabled());
    }

    @Test
    public void savedProfileIsTheLocationProvideHelpReadsAndIsPrefilled() {
        signInWithProfile(HELPER, "Pune");
        provide_help_screen screen = launch(provide_help_screen.class);
        idle();
        assertEquals("Pune", ((TextView) screen.findViewById(R.id.tvlocationdetails)).getText().toString());

        new_user_form form = launch(new_user_form.class);
        idle();
        assertEquals("Pune", ((EditText) form.findViewById(R.id.etlocation)).getText().toString());
        type(form, R.id.etlocation, "Mumbai");
        click(form, R.id.btnsave);
        // There is still one entry after two saves, so saving again replaces the profile instead
        // of adding one.
        assertEquals(1, ((java.util.Map<?, ?>) read("user_details", java.util.Map.class)).size());
        screen = launch(provide_help_screen.class);
        idle();
        assertEquals("Mumbai", ((TextView) screen.findViewById(R.id.tvlocationdetails)).getText().toString());
    }

    @Test
    public void profileWithAnEmptyFieldIsRefused() {
        Activity form = signIn(REQUESTER);
        type(form, R.id.etname, "Asha");
        type(form, R.id.etlandmark, "Clock Tower");
        click(form, R.id.btnsave);
        assertNotNull(((EditText) form.findViewById(R.id.etlocation)).getError());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(read("user_details", Object.class));
    }
}
