/*
 * Robolectric tests of the signed-in owner's device list, the pull-to-refresh reload and the
 * push-token entries on the owner's User record. Each test starts from the backend object that
 * AppTestSupport.freshApp returns and reads its stored records as JSON. It then signs in or builds
 * MainActivity directly and inspects the RecyclerView, the deviceToken array, the connectivity
 * shadow or the empty-list image. names reads card titles by binding every adapter position
 * itself. pullDown makes the refresh happen with a real drag followed by two draws of the parent
 * layout.
 */
package com.peldaren.tlog.Main;

import static com.peldaren.tlog.AppTestSupport.await;
import static com.peldaren.tlog.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amplifyframework.api.graphql.model.ModelMutation;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.datastore.generated.model.SensorType;
import com.amplifyframework.datastore.generated.model.TLOGDevice;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.R;
import com.peldaren.tlog.stubs.AppSyncStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The device list of the signed-in owner, pull to refresh, and this install's push token. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Owner sub of the signed-in account; the device created in the refresh test carries it as
     * ownerSub, which is what puts that device on the reloaded list.
     */
    private static final String ALICE_SUB = "3f1c2a9e-0b7d-4c55-9a61-1d2e3f4a5b6c";
    private AppSyncStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test and keeps the returned backend so the tests can count and read the
        // records it stores.
        backend = AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.devices_recyclerview);
    }

    /** The device names on the list's cards, in their order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> names(MainActivity main) {
        // The raw adapter type lets createViewHolder and bindViewHolder accept a holder without a
        // generic cast, which is why the unchecked and rawtypes warnings are suppressed.
        RecyclerView.Adapter adapter = list(main).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position gets a newly created holder and is bound explicitly, so the names
            // come from the adapter's data even for positions the RecyclerView never laid out.
            RecyclerView.ViewHolder card = adapter.createViewHolder(list(main), adapter.getItemViewType(i));
            adapter.bindViewHolder(card, i);
            names.add(((TextView) card.itemView.findViewById(R.id.deviceNameTextView)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsOnlyTheOwnersDevicesSortedByName() {
        // The expected order shows a case-insensitive sort: "bar fridge" comes before "Display
        // case", whereas a plain String comparison would put the lowercase b after every capital
        // and list it last.
        assertEquals(List.of("bar fridge", "Display case", "Walk-in freezer"), names(signIn("alice@example.com", "Passw0rd!", 3)));
    }

    @Test
    public void pullToRefreshShowsADeviceAddedMeanwhile() throws Exception {
        MainActivity main = signIn("alice@example.com", "Passw0rd!", 3);
        // Another phone adds a device for alice.
        Amplify.API.mutate(ModelMutation.create(TLOGDevice.builder().deviceName("Cold room").notificationState(true)
                        .sensorType(SensorType.INTERNAL).minTemp(0).maxTemp(5).serverUpdateTime(6).checkTempTime(2)
                        .ownerSub(ALICE_SUB).cleaningTimeFrame(7).schCleaningNotDate("2026-12-22").cleaningEnabled(true)
                        .newLogOnTempAlert(false).tempOffset(0.0).tempAlarmOffset(0.0).build()), r -> { }, e -> { });
        // The four seed devices plus the new one make five, so this waits until the mutation has
        // been stored; the shown adapter must still hold 3 because nothing has reloaded yet.
        await("device stored", () -> backend.records("TLOGDevice").size() == 5);
        // The adapter instance is kept because the reload is detected by the RecyclerView getting
        // a different adapter object, not by this one changing its count.
        RecyclerView.Adapter<?> shown = list(main).getAdapter();
        assertEquals(3, shown.getItemCount());

        pullDown(list(main));
        // The sleep gives the background reload time to finish; the old adapter still reporting 3
        // afterwards shows that results are not pushed into it from a background thread.
        Thread.sleep(1000);
        assertEquals("the shown list changes on the main thread only", 3, shown.getItemCount());
        await("reloaded list", () -> list(main).getAdapter() != shown);
        // "Cold room" falls between "bar fridge" and "Display case" under the same
        // case-insensitive order.
        assertEquals(List.of("bar fridge", "Cold room", "Display case", "Walk-in freezer"), names(main));
    }

    /**
     * A finger pulls the list down. The spinner calls the refresh listener from View.onAnimationEnd,
     * which only drawing calls (Robolectric's animation runner does not): draw, end, draw again.
     */
    private static void pullDown(View list) {
        // All events share the down time t and advance their event time with y, so the move at
        // y=20 is stamped t+20 and the release t+420.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty moves in 20-pixel steps drag from y=10 down to y=400, far enough that the release
        // starts the refresh this test relies on.
        for (int y = 20; y <= 400; y += 20)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, 400, 0));
        ViewGroup layout = (ViewGroup) list.getParent();
        // An offscreen bitmap the size of the parent layout gives draw a canvas, so the layout's
        // child animations run without a real window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        layout.draw(canvas);
        // Cancelling each child's running animation lets the following draw deliver
        // onAnimationEnd, which is where the refresh listener is called.
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i).getAnimation() != null) layout.getChildAt(i).getAnimation().cancel();
        layout.draw(canvas);
    }

    private JsonObject alice() {
        for (JsonObject user : backend.records("User"))
            if (user.get("email").getAsString().equals("alice@example.com")) return user;
        // Throwing instead of returning null makes a missing User record fail here with a clear
        // message rather than as a NullPointerException later.
        throw new AssertionError("no User record for alice");
    }

    /** The push token entries on alice's User record, as "token mobileType mobileId". */
    private List<String> aliceTokens() {
        List<String> tokens = new ArrayList<>();
        // Entries keep the array's order, so the equals checks in the token test also check that
        // this install's entry stays second.
        for (JsonElement e : alice().getAsJsonArray("deviceToken")) {
            JsonObject t = e.getAsJsonObject();
            tokens.add(t.get("token").getAsString() + " " + t.get("mobileType").getAsString() + " " + t.get("mobileId").getAsString());
        }
        return tokens;
    }

    @Test
    public void keepsThisInstallsPushTokenOnTheUserRecord() {
        String id = AppTestSupport.ANDROID_ID;
        // The tablet entry is already on the seeded record and must survive every update below
        // unchanged.
        String tablet = "fcm-token-of-alices-tablet ANDROID tablet-0001";
        SharedPrefManager prefs = SharedPrefManager.getInstance(app);
        prefs.setFirebaseDeviceToken("token-1");
        signIn("alice@example.com", "Passw0rd!", 3);
        // Signing in with token-1 appends this install's entry after the tablet's, using
        // ANDROID_ID as its mobileId.
        await("entry appended", () -> aliceTokens().equals(List.of(tablet, "token-1 ANDROID " + id)));

        prefs.setFirebaseDeviceToken("token-2");
        // With a new stored token, starting MainActivity again replaces this install's entry in
        // place: the list stays two entries long and in the same order.
        Robolectric.buildActivity(MainActivity.class).setup();
        await("stale token replaced", () -> aliceTokens().equals(List.of(tablet, "token-2 ANDROID " + id)));

        // A third start with an unchanged token must write nothing; waiting for the log line
        // proves the check has run, and an unchanged updatedAt proves no update followed.
        String updatedAt = alice().get("updatedAt").getAsString();
        Robolectric.buildActivity(MainActivity.class).setup();
        await("token checked", () -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.msg.equals("No need to update user token.")));
        assertEquals(updatedAt, alice().get("updatedAt").getAsString());
    }

    @Test
    public void destroyedListStopsWatchingTheNetwork() {
        SharedPrefManager.getInstance(app).setName("Alice Rossi");
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Callbacks registered before the activity exists are counted, so equal counts after setup
        // and destroy mean any callback registered during create is removed again on destroy.
        int watching = network.getNetworkCallbacks().size();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(watching, network.getNetworkCallbacks().size());
    }

    @Test
    public void offlineStartShowsTheNoInternetImage() {
        SharedPrefManager.getInstance(app).setName("Alice Rossi");
        // A null active network makes the activity start offline; the image is then checked
        // through the resource id its drawable was created from.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView image = main.findViewById(R.id.noDevicesFoundImageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(R.drawable.no_internet_connection, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
