/*
 * Tests LoginActivity's sign-in path. setUp resets the backend through freshApp and builds a new
 * login screen, and submit types both fields and clicks the login button. The cases are a good
 * sign-in that stores the user's attributes in SharedPrefManager and opens MainActivity, and a
 * sign-out that makes the attribute fetch fail. The rest are local refusal of empty fields and of
 * a missing network, a wrong password, and a first sign-in that leads to NewPasswordActivity.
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

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.amplifyframework.core.Amplify;

import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.Main.MainActivity;
import com.peldaren.tlog.R;
import com.peldaren.tlog.UserAuthentication.Login.LoginActivity;
import com.peldaren.tlog.UserAuthentication.Login.NewPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Signing in from the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Rebuilt in setUp for each test, so form contents and snackbars never carry over from one
     * test to the next.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String email, String password) {
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, password);
        login.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void goodPasswordStoresAttributesAndOpensDeviceList() {
        submit("alice@example.com", "Passw0rd!");
        next(MainActivity.class);
        // The stored id, name, business name, email and phone must match the signed-in user's
        // attributes.
        SharedPrefManager prefs = SharedPrefManager.getInstance(login);
        assertEquals("3f1c2a9e-0b7d-4c55-9a61-1d2e3f4a5b6c", prefs.getSubId());
        assertEquals("Alice Rossi", prefs.getName());
        assertEquals("Rossi Gelateria", prefs.getBusinessName());
        assertEquals("alice@example.com", prefs.getEmail());
        assertEquals("+390212345678", prefs.getPhone());
    }

    @Test
    public void failedAttributeFetchSaysSoAndReenablesTheForm() throws Exception {
        submit("alice@example.com", "Passw0rd!");
        // signed out again before the screen asks for the attributes
        CountDownLatch signedOut = new CountDownLatch(1);
        // Signing out right after the click makes the screen's attribute request fail, which
        // exercises the error path.
        Amplify.Auth.signOut(r -> signedOut.countDown());
        assertTrue(signedOut.await(10, TimeUnit.SECONDS));
        await("the error", () -> login.getString(R.string.sign_in_failed_please_try_again).equals(snackbarText(login)));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        // Along with the re-enabled button, the loading animation must be hidden again.
        assertEquals(View.GONE, login.findViewById(R.id.animationView).getVisibility());
    }

    @Test
    public void emptyFieldsAndOfflineAreRefusedBeforeAnyRequest() {
        submit("", "x");
        assertEquals(login.getString(R.string.please_enter_your_email), snackbarText(login));
        snackbarGone();
        submit("alice@example.com", "");
        assertEquals(login.getString(R.string.please_enter_your_password), snackbarText(login));
        snackbarGone();
        // Clearing the active network info makes the screen see no connection, so the third submit
        // is refused with the connection message.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit("alice@example.com", "Passw0rd!");
        assertEquals(login.getString(R.string.please_check_your_internet_connection_and_try_again), snackbarText(login));
    }

    @Test
    public void wrongPasswordSaysSoAndReenablesTheForm() {
        submit("alice@example.com", "wrong-password");
        await("the error", () -> login.getString(R.string.incorrect_email_or_password).equals(snackbarText(login)));
        // The button is enabled again, so the user can retry.
        assertEquals(true, login.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void firstLoginAsksForANewPassword() {
        // This account's first sign-in must lead to NewPasswordActivity rather than MainActivity.
        submit("bob@example.com", "Welcome123");
        next(NewPasswordActivity.class);
    }
}
