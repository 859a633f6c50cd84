package com.peldaren.tlog;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amplifyframework.core.Amplify;
import com.peldaren.tlog.Helpers.CommonFunc;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.Main.MainActivity;
import com.peldaren.tlog.UserAuthentication.Login.LoginActivity;
import com.peldaren.tlog.stubs.AppSyncStandIn;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadow.api.Shadow;

/** Shared steps of the app's tests: stand-ins up, clean state, waiting for Amplify's callbacks. */
public final class AppTestSupport {
    public static final String ANDROID_ID = "5a3e0c1d2b4f6a78";
    private AppTestSupport() {}

    /**
     * Backend stand-in reset to its seed, nobody signed in, and the app's process-wide helpers
     * pointed at this test's Application (they keep the first Context they were given).
     */
    public static AppSyncStandIn freshApp() throws Exception {
        // Answers to an earlier test's screens still on their way land on this test's main
        // looper: let them arrive, then drop them.
        Thread.sleep(300);
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        AppSyncStandIn backend = AppSyncStandIn.start();
        for (Class<?> c : new Class<?>[] {SharedPrefManager.class, CommonFunc.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Material's snackbar queue is process-wide too: a bar of an earlier test would never time out.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // Users, passwords and reset codes back as in users.json (tests change passwords).
        Amplify.Auth.getPlugin("awsCognitoAuthPlugin").configure((org.json.JSONObject) null, RuntimeEnvironment.getApplication());
        // A phone always has one; Robolectric has none. The app keys this install's push token by it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        CountDownLatch signedOut = new CountDownLatch(1);
        Amplify.Auth.signOut(r -> signedOut.countDown());
        if (!signedOut.await(10, TimeUnit.SECONDS)) fail("sign-out did not complete");
        return backend;
    }

    /** Runs main-looper work posted from Amplify's threads until cond holds. */
    public static void await(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs in from the launcher screen (notifications permitted, as the device list asks) and
     * waits for the device list of that user.
     */
    public static MainActivity signIn(String email, String password, int devices) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, password);
        login.findViewById(R.id.loginButton).performClick();
        MainActivity main = next(MainActivity.class);
        await("devices", () -> card(main, devices - 1) != null);
        return main;
    }

    /** The card at an adapter position (devices sorted by name), laid out. */
    public static View card(MainActivity main, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.devices_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * The next activity the app starts (waited for), created and resumed. Permission requests
     * (intents without a component) are passed over.
     */
    public static <T extends Activity> T next(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(type.getSimpleName() + " started", () -> {
            while (app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() == null)
                app.getNextStartedActivity();
            return app.peekNextStartedActivity() != null;
        });
        Intent intent = app.getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName()))
            fail("started " + intent.getComponent().getClassName() + ", expected " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The text of the snackbar shown last, or null. A snackbar shown while another is still up
     * waits behind a weak reference and may be collected: call snackbarGone() between them.
     */
    public static String snackbarText(Activity activity) {
        ShadowLooper.idleMainLooper();
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, found);
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    /** Lets every snackbar time out (the app's are at most 1.5 s long). */
    public static void snackbarGone() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void collect(View view, int id, List<TextView> found) {
        if (view.getId() == id) found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
