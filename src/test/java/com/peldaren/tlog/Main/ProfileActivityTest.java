/*
 * Exercises ProfileActivity, reached by tapping the profile area of MainActivity after signing in
 * through AppTestSupport. The first test checks the stored details shown on screen and the dial
 * and chat intents started from the contact dialog. The sign-out tests follow the User record's
 * deviceToken list in the backend. Sign-out removes the entry whose mobileId is this install's
 * ANDROID_ID, clears the stored email to "-1" and opens LoginActivity in a new, cleared task.
 * Further cases cover a list with only another phone's token, a failing query or update, and an
 * email with no User record.
 */
package com.peldaren.tlog.Main;

import static com.peldaren.tlog.AppTestSupport.await;
import static com.peldaren.tlog.AppTestSupport.next;
import static com.peldaren.tlog.AppTestSupport.signIn;
import static com.peldaren.tlog.AppTestSupport.snackbarGone;
import static com.peldaren.tlog.AppTestSupport.snackbarText;
import static com.peldaren.tlog.Main.MainActivityTest.where;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amplifyframework.core.Amplify;
import com.google.gson.JsonArray;
import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.Firebase.MyFirebaseMessagingService;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.R;
import com.peldaren.tlog.UserAuthentication.Login.LoginActivity;
import com.peldaren.tlog.stubs.AppSyncStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The profile screen opened from the device list: details, contact dialog, sign out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Reset in setUp; tokens() reads User records through it, and one test adds faults to its
     * failing and refused sets.
     */
    private AppSyncStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    private String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredDetailsAndContactDialogStartsDialerAndWhatsApp() {
        MainActivity main = signIn("carol@example.com", "Carol2026!", 1);
        main.findViewById(R.id.userProfileLinearLayout).performClick();
        ProfileActivity profile = next(ProfileActivity.class);
        assertEquals("Carol Verdi", text(profile, R.id.name));
        assertEquals("Verdi Macelleria", text(profile, R.id.business_name));
        // Attributes the user has no value for are shown as the literal text "not provided".
        assertEquals("not provided", text(profile, R.id.business_address));
        assertEquals("not provided", text(profile, R.id.phone_number));
        assertEquals("carol@example.com", text(profile, R.id.user_email));

        profile.findViewById(R.id.contactTextView).performClick();
        // getLatestDialog returns the contact dialog that the click just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.phoneButton).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // Picking an option closes the dialog, which is why the next block taps the contact link
        // again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        profile.findViewById(R.id.contactTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.whatsappButton).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The chat link is built from the same number as the dial URI, with the plus sign removed.
        assertEquals("https://wa.me/" + dial.getData().getSchemeSpecificPart().replace("+", ""), chat.getData().toString());
    }

    @Test
    public void signOutRemovesThisInstallsTokenSignsOutAndOpensLogin() throws Exception {
        // The token is stored before sign-in, so signing in adds this install's entry to the list
        // beside the existing one, giving two entries.
        SharedPrefManager.getInstance(app).setFirebaseDeviceToken("fcm-token-of-this-phone");
        MainActivity main = signIn("alice@example.com", "Passw0rd!", 3);
        await("token stored", () -> tokens().size() == 2);
        assertEquals(AppTestSupport.ANDROID_ID, tokens().get(1).getAsJsonObject().get("mobileId").getAsString());
        main.findViewById(R.id.userProfileLinearLayout).performClick();
        ProfileActivity profile = next(ProfileActivity.class);

        profile.findViewById(R.id.signOutTextView).performClick();
        // Only this install's entry is removed; the entry for the other mobileId stays.
        await("token removed", () -> tokens().size() == 1);
        assertEquals("tablet-0001", tokens().get(0).getAsJsonObject().get("mobileId").getAsString());
        await("login", () -> {
            // Advancing the main looper in 100 ms steps lets posted and delayed work run until the
            // login activity is started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking with both flags checks that each one is set, while ignoring any other flags.
        assertEquals(flags, login.getFlags() & flags);
        assertTrue(profile.isFinishing());
        assertEquals("-1", SharedPrefManager.getInstance(app).getEmail());

        CountDownLatch signedIn = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        // After sign-out, a fresh sign-in with the same credentials must succeed without reaching
        // the error callback.
        Amplify.Auth.signIn("alice@example.com", "Passw0rd!", r -> signedIn.countDown(), e -> {
            failure[0] = e;
            signedIn.countDown();
        });
        // Both callbacks count the latch down, so failure[0] is what tells success from error; the
        // wait gives up after 10 seconds.
        assertTrue(signedIn.await(10, TimeUnit.SECONDS));
        assertNull(failure[0]);
    }

    @Test
    public void signOutFinishesWhenTheListHoldsOnlyAnotherPhonesToken() {
        MainActivity main = signIn("alice@example.com", "Passw0rd!", 3);
        // The token arrives only after sign-in, so the list keeps just the other phone's entry,
        // and sign-out must still finish with nothing of its own to remove.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("late-token");
        main.findViewById(R.id.userProfileLinearLayout).performClick();
        ProfileActivity profile = next(ProfileActivity.class);
        profile.findViewById(R.id.signOutTextView).performClick();
        await("login", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, tokens().size());
        assertEquals("-1", SharedPrefManager.getInstance(app).getEmail());
    }

    @Test
    public void failedTokenRemovalSaysSoAndBackLeavesTheScreen() {
        SharedPrefManager.getInstance(app).setFirebaseDeviceToken("fcm-token-of-this-phone");
        MainActivity main = signIn("alice@example.com", "Passw0rd!", 3);
        await("token stored", () -> tokens().size() == 2);
        main.findViewById(R.id.userProfileLinearLayout).performClick();
        ProfileActivity profile = next(ProfileActivity.class);
        // the query fails, then the update is refused
        for (String fault : new String[] {"listUsers", "updateUser"}) {
            backend.failing.clear();
            (fault.startsWith("list") ? backend.failing : backend.refused).add(fault);
            profile.findViewById(R.id.signOutTextView).performClick();
            await("failure shown", () -> "Failed! Please try again!".equals(snackbarText(profile)));
            // After each failure the progress overlay must be hidden again.
            assertEquals(View.GONE, profile.findViewById(R.id.progressBarFrameLayout).getVisibility());
            snackbarGone();
        }
        // Neither failure removed a token.
        assertEquals(2, tokens().size());
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void signOutFinishesWithoutAUserRecord() {
        MainActivity main = signIn("alice@example.com", "Passw0rd!", 3);
        main.findViewById(R.id.userProfileLinearLayout).performClick();
        ProfileActivity profile = next(ProfileActivity.class);
        // Switching the stored email to one with no User record makes the lookup find nothing, and
        // sign-out must still reach the login screen.
        SharedPrefManager.getInstance(app).setEmail("dana@example.com");
        profile.findViewById(R.id.signOutTextView).performClick();
        await("login", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private JsonArray tokens() {
        // Takes the first User record with that email; get(0) throws if there is none.
        return where(backend.records("User"), "email", "alice@example.com").get(0).getAsJsonArray("deviceToken");
    }
}
