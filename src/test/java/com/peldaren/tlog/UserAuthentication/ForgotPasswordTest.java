/*
 * Walks the password reset through ForgotPasswordActivity and ConfirmPasswordActivity against a
 * backend reset by freshApp. submit clicks continue and waits until the button is enabled again,
 * which marks the answer's arrival. confirm fills in the code and both password fields, then
 * submits. The reset code comes from the last AWSCognitoAuthPlugin log message. The main test
 * covers an unknown email, a short password, a wrong code and success, then hands the confirm
 * screen's result back to the forgot screen and signs in with the new password. The second test
 * repeats the code request.
 */
package com.peldaren.tlog.UserAuthentication;

import static com.peldaren.tlog.AppTestSupport.await;
import static com.peldaren.tlog.AppTestSupport.next;
import static com.peldaren.tlog.AppTestSupport.snackbarGone;
import static com.peldaren.tlog.AppTestSupport.snackbarText;
import static com.peldaren.tlog.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.Main.MainActivity;
import com.peldaren.tlog.R;
import com.peldaren.tlog.UserAuthentication.ForgotPassword.ConfirmPasswordActivity;
import com.peldaren.tlog.UserAuthentication.ForgotPassword.ForgotPasswordActivity;
import com.peldaren.tlog.UserAuthentication.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** A reset code by email, then code and new password; both screens close on success. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /** Clicks continue and waits for the answer (the button is disabled until it comes). */
    private static void submit(Activity screen) {
        screen.findViewById(R.id.continueButton).performClick();
        // If the button were never disabled for the request, this wait would end at once.
        await("answer", () -> screen.findViewById(R.id.continueButton).isEnabled());
    }

    private static void confirm(ConfirmPasswordActivity screen, String code, String password) {
        type(screen, R.id.confirmationCodeEditText, code);
        type(screen, R.id.newPasswordEditText, password);
        // Both password fields get the same value, so only the length or the code can cause a
        // failure.
        type(screen, R.id.confirmPasswordEditText, password);
        submit(screen);
    }

    @Test
    public void codeFromEmailResetsThePassword() throws Exception {
        // carol: no other test signs her in, and freshApp() restores her password.
        AppTestSupport.freshApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPasswordButton).performClick();
        ForgotPasswordActivity forgot = next(ForgotPasswordActivity.class);

        type(forgot, R.id.emailEditText, "nobody@example.com");
        submit(forgot);
        assertEquals(forgot.getString(R.string.user_not_found), snackbarText(forgot));
        snackbarGone();

        type(forgot, R.id.emailEditText, "carol@example.com");
        submit(forgot);
        ConfirmPasswordActivity screen = next(ConfirmPasswordActivity.class);
        assertEquals("carol@example.com", screen.getIntent().getStringExtra("email"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AWSCognitoAuthPlugin");
        // The latest message is used, so any earlier message under that tag is not read.
        String mail = logs.get(logs.size() - 1).msg;
        // The code is the message's last six characters.
        String code = mail.substring(mail.length() - 6);

        confirm(screen, code, "short");
        assertEquals(screen.getString(R.string.password_must_be_at_least_8_characters_long), snackbarText(screen));
        snackbarGone();
        // Picks a code that differs from the real one: 000000, or 111111 when the real code is
        // 000000.
        confirm(screen, code.equals("000000") ? "111111" : "000000", "Carol-new-2027");
        assertEquals(screen.getString(R.string.confirmation_code_is_incorrect), snackbarText(screen));
        snackbarGone();

        confirm(screen, code, "Carol-new-2027");
        assertEquals(screen.getString(R.string.password_reset_successfully), snackbarText(screen));
        // Success closes the screen only after a delay. It is still open right away and is
        // finishing once the main looper has advanced 1.5 seconds.
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result intent carries 999 under "code"; once it reaches the forgot screen, that
        // screen finishes too.
        assertEquals(999, shadowOf(screen).getResultIntent().getIntExtra("code", -1));
        // Hands the confirm screen's result to the forgot screen, as its start for a result would.
        shadowOf(forgot).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(forgot.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.emailEditText, "carol@example.com");
        type(again, R.id.passwordEditText, "Carol-new-2027");
        again.findViewById(R.id.loginButton).performClick();
        // Reaching MainActivity shows that the new password is in effect.
        next(MainActivity.class);
    }

    @Test
    public void tooManyCodeRequestsAreToldApart() throws Exception {
        AppTestSupport.freshApp();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.emailEditText, "alice@example.com");
        // Six code requests for the same address in a row; after them, the screen shows the
        // too-many-attempts text.
        for (int i = 0; i < 6; i++) submit(forgot);
        assertEquals(forgot.getString(R.string.too_many_attempts_try_again_after_some_time), snackbarText(forgot));
    }
}
