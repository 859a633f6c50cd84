/*
 * Drives a first sign-in for a user who must choose a new password, through the real screens under
 * Robolectric: login, the new-password form, then the main screen. The form is first tried with a
 * mismatch and with a too-short password, and the snackbar is cleared after each refusal. After
 * success the stored profile and the empty device image are checked. The session is then ended
 * through Amplify, and the old password must fail while the new one reaches the main screen; every
 * step relies on the sign-in state Amplify keeps across activities, so the order matters.
 */
package com.peldaren.tlog.UserAuthentication;

import static com.peldaren.tlog.AppTestSupport.await;
import static com.peldaren.tlog.AppTestSupport.next;
import static com.peldaren.tlog.AppTestSupport.snackbarGone;
import static com.peldaren.tlog.AppTestSupport.snackbarText;
import static com.peldaren.tlog.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.amplifyframework.core.Amplify;
import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.Main.MainActivity;
import com.peldaren.tlog.R;
import com.peldaren.tlog.UserAuthentication.Login.LoginActivity;
import com.peldaren.tlog.UserAuthentication.Login.NewPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A first login sets a new password, then opens the (empty) device list. */
@RunWith(RobolectricTestRunner.class)
public class NewPasswordTest {

    /**
     * Returns right after the click, before any sign-in answer, so callers must wait with next or
     * await.
     */
    private static LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void newPasswordSignsInAndReplacesTheOldOne() throws Exception {
        AppTestSupport.freshApp();
        signIn("bob@example.com", "Welcome123");
        NewPasswordActivity screen = next(NewPasswordActivity.class);

        type(screen, R.id.newPasswordEditText, "Bob-new-2027");
        type(screen, R.id.confirmPasswordEditText, "Bob-new-2028");
        screen.findViewById(R.id.continueButton).performClick();
        // Asserted straight after the click with no await, so the mismatch has to be caught on the
        // screen itself, before any sign-in call.
        assertEquals(screen.getString(R.string.password_doesn_t_match), snackbarText(screen));
        snackbarGone();

        // too short for the pool's policy: refused, and the form can be used again
        type(screen, R.id.newPasswordEditText, "Bob-27");
        type(screen, R.id.confirmPasswordEditText, "Bob-27");
        screen.findViewById(R.id.continueButton).performClick();
        // "Bob-27" has six characters; the refusal comes back asynchronously, hence the polling
        // wait.
        await("refusal", () -> screen.getString(R.string.failed_please_try_again).equals(snackbarText(screen)));
        // The button must be usable again after a failed try, or the final submit below could not
        // happen.
        assertTrue(screen.findViewById(R.id.continueButton).isEnabled());
        snackbarGone();

        type(screen, R.id.newPasswordEditText, "Bob-new-2027");

        type(screen, R.id.confirmPasswordEditText, "Bob-new-2027");
        screen.findViewById(R.id.continueButton).performClick();
        MainActivity main = next(MainActivity.class);
        SharedPrefManager prefs = SharedPrefManager.getInstance(screen);
        assertEquals("8a7b6c5d-4e3f-4a1b-8c9d-0e1f2a3b4c5d", prefs.getSubId());
        assertEquals("Bob Bianchi", prefs.getName());
        assertEquals("bob@example.com", prefs.getEmail());

        // Bob owns no device: the list shows the "no devices" image.
        ImageView empty = main.findViewById(R.id.noDevicesFoundImageView);
        await("empty list image", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.no_devices_found, shadowOf(empty.getDrawable()).getCreatedFromResId());

        // signOut answers only through its callback, so the latch waits up to ten seconds;
        // otherwise the next sign-in could start while Bob is still signed in.
        CountDownLatch signedOut = new CountDownLatch(1);
        Amplify.Auth.signOut(r -> signedOut.countDown());
        assertTrue(signedOut.await(10, TimeUnit.SECONDS));
        LoginActivity login = signIn("bob@example.com", "Welcome123");
        // The old password is now refused with the wrong-credentials message, which shows that the
        // new one replaced it.
        await("refusal", () -> login.getString(R.string.incorrect_email_or_password).equals(snackbarText(login)));
        // No new-password step follows this time, so this sign-in leads straight to MainActivity.
        signIn("bob@example.com", "Bob-new-2027");
        next(MainActivity.class);
    }
}
