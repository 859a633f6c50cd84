/*
 * Shows the signed-in user's TLOG devices in a two-column grid loaded through Amplify GraphQL by
 * owner sub, and keeps this phone's push token listed on the user's User record. onCreate reads
 * the cached profile from SharedPrefManager, asks for notification permission on Android 13 and
 * later, and when online starts the loading animation and the token sync, while onResume loads the
 * device list. A default-network callback shares activityStartupFlag with those paths, so a
 * reconnect reloads only when no online load has started since startup or the last network loss.
 * Adapter callbacks turn notification toggles into a device update plus a NotificationsRecord
 * entry, and open cleaning dialogs on taps.
 */
package com.peldaren.tlog.Main;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.amplifyframework.api.graphql.model.ModelMutation;
import com.amplifyframework.api.graphql.model.ModelQuery;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.model.query.predicate.QueryPredicateOperation;
import com.amplifyframework.datastore.generated.model.DeviceToken;
import com.amplifyframework.datastore.generated.model.MobileType;
import com.amplifyframework.datastore.generated.model.NotificationsRecord;
import com.amplifyframework.datastore.generated.model.TLOGDevice;
import com.amplifyframework.datastore.generated.model.User;
import com.peldaren.tlog.Dialogs.CleaningDialog;
import com.peldaren.tlog.Dialogs.CleaningDialogAllDevices;
import com.peldaren.tlog.Helpers.CommonFunc;
import com.peldaren.tlog.Helpers.ItemOffsetDecoration;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.R;
import com.peldaren.tlog.adapters.TLOGDeviceAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives the three adapter callbacks; one instance is passed as every listener each time a new
 * adapter is built.
 */
public class MainActivity extends AppCompatActivity implements TLOGDeviceAdapter.NotificationStatusUpdate,
        TLOGDeviceAdapter.CleaningClickListener, TLOGDeviceAdapter.CleaningLongClickListener {

    private static final String TAG = "MainActivity";
    private String currentEmail;
    private String currentSubID;
    /**
     * Holds this phone's ANDROID_ID, compared with each DeviceToken's mobile id to find this
     * phone's entry.
     */
    private String deviceUniqueIdentifier = "";
    /**
     * True once a load has started while online and false again after onLost, so the network
     * callback does not repeat a load already started by onCreate or onResume.
     */
    private boolean activityStartupFlag = false;

    private TextView userProfileTextView;
    private LottieAnimationView animationView;
    private TextView welcomeTextView;
    private LinearLayout userProfileLinearLayout;
    private RecyclerView devicesRecyclerView;
    private ImageButton addDeviceButton;
    private ItemOffsetDecoration itemDecoration;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TLOGDeviceAdapter deviceAdapter;
    private List<TLOGDevice> devicesList;
    private ImageView noDevicesFoundImageView;

    /**
     * First character of the cached name, shown as the profile avatar text.
     */
    char firstLetter;

    /**
     * Set in each onCreate, so it points to the most recently created activity; it stays null
     * until the first onCreate.
     */
    private static MainActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViews();
        setOnClickListeners();

        // Stored before any request is sent, because updateUserModel matches token entries against
        // it.
        deviceUniqueIdentifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        currentSubID = SharedPrefManager.getInstance(getApplicationContext()).getSubId();
        String currentUsername = SharedPrefManager.getInstance(getApplicationContext()).getName();
        currentEmail = SharedPrefManager.getInstance(getApplicationContext()).getEmail();
        welcomeTextView.setText(currentUsername);

        firstLetter = currentUsername.charAt(0);
        userProfileTextView.setText(String.format("%s", firstLetter));

        instance = this;

        // POST_NOTIFICATIONS exists only from API 33, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{POST_NOTIFICATIONS}, 1);
            }
        }

        // Setting the flag before registering the callback matters: registerDefaultNetworkCallback
        // calls onAvailable at once when a default network exists, and the flag makes it return
        // instead of starting a second load. The animation started here is stopped by
        // getDevicesFromServer, which onResume calls after onCreate.
        if(CommonFunc.getInstance(this).isNetworkAvailable()) {
            activityStartupFlag = true;
            animationView.playAnimation();
            animationView.setVisibility(View.VISIBLE);

            updateUserModel();
        } else {
            // In onCreate the adapter is still null, so only the image is changed; the check keeps
            // this path from failing.
            if (devicesList != null && deviceAdapter != null) {
                devicesList.clear();
                deviceAdapter.notifyDataSetChanged();
            }
            noDevicesFoundImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_internet_connection));
            noDevicesFoundImageView.setVisibility(View.VISIBLE);

        }

        // The callback methods run on a ConnectivityManager thread, not the main thread, so UI
        // work inside them goes through runOnUiThread. onDestroy unregisters it.
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    protected void onDestroy() {
        // Unregistered here so the callback cannot reach this activity's views after it is
        // destroyed.
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and again on each return to the screen, for example after
        // ConnectDeviceActivity, so the grid reloads each time.
        if(CommonFunc.getInstance(this).isNetworkAvailable()) {
            activityStartupFlag = true;
            getDevicesFromServer();
        } else {
            if (devicesList != null && deviceAdapter != null) {
                devicesList.clear();
                deviceAdapter.notifyDataSetChanged();
            }
            // The null check guards against the view not being bound; in normal use initViews has
            // already run in onCreate.
            if(noDevicesFoundImageView != null) {
                noDevicesFoundImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_internet_connection));
                noDevicesFoundImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on a ConnectivityManager thread; both load methods only queue Amplify requests, and
     * their callbacks post view work to the main thread.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            Log.i(TAG, "onAvailable");

            // For example, online at startup sets the flag, so this first onAvailable returns;
            // after onLost clears it, the next onAvailable reloads devices and tokens.
            if (activityStartupFlag) {
                return;
            }

            // The spinner is started before the fetch, whose callback stops it.
            runOnUiThread(() -> swipeRefreshLayout.setRefreshing(true));
            getDevicesFromServer();
            updateUserModel();
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            // Clearing the flag lets the next onAvailable start a fresh load.
            activityStartupFlag = false;
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }
    };


    /**
     * Looks up the User by cached email and makes sure its token list has one entry for this phone
     * that carries the cached Firebase token. Example: list [(t1, this phone)] with cached t2
     * removes that entry, adds (t2, this phone) and sends one update; list [(t2, this phone)]
     * sends nothing; a list with no entry for this phone gets (t2, this phone) appended and
     * updated.
     */
    public void updateUserModel() {

        Amplify.API.query(
                ModelQuery.list(User.class, User.EMAIL.eq(currentEmail)),
                response -> {
                    if(response.hasData()) {
                        User currentUser = null;
                        // When several users match the email, the last one in the response is
                        // used.
                        for (User user : response.getData()) {
                            currentUser = user;
                        }
                        if(currentUser == null) return;

                        String deviceTokenFromFirebase = SharedPrefManager.getInstance(getApplicationContext()).getFirebaseDeviceToken();
                        // The stored value "-1" means no Firebase token has been saved yet, so
                        // nothing is sent.
                        if (!deviceTokenFromFirebase.equals("-1")) {

                            List<DeviceToken> tokens = currentUser.getDeviceToken();
                            // A null list becomes an empty one so the append path below can add
                            // the first entry.
                            if (tokens == null) {
                                Log.e(TAG, "Token List Null");
                                tokens = new ArrayList<>();
                            }

                            boolean isNewOrUpdatedToken = true;
                            if (!tokens.isEmpty()) {
                                Iterator<DeviceToken> iterator = tokens.iterator();
                                boolean removedOldToken = false;

                                // Every entry is checked: each one for this phone with a different
                                // token is removed, and one with the same token clears
                                // isNewOrUpdatedToken.
                                while (iterator.hasNext()) {
                                    DeviceToken token = iterator.next();
                                    if (token.getMobileId().equals(deviceUniqueIdentifier)) {
                                        if (!token.getToken().equals(deviceTokenFromFirebase)) {
                                            iterator.remove();
                                            removedOldToken = true;
                                        } else {
                                            Log.d(TAG, "No need to update user token.");
                                            isNewOrUpdatedToken = false;
                                        }
                                    }
                                }

                                // One replacement entry is added however many stale entries were
                                // removed.
                                if (removedOldToken) {
                                    tokens.add(new DeviceToken(deviceTokenFromFirebase, MobileType.ANDROID, deviceUniqueIdentifier));
                                    User updatedUser = currentUser.copyOfBuilder().deviceToken(tokens).build();
                                    Amplify.API.mutate(
                                            ModelMutation.update(updatedUser),
                                            updateResponse -> Log.i(TAG, "Updated Device Token Successfully!"),
                                            error -> Log.e(TAG, "Update failed", error)
                                    );
                                }
                                // A token for this device was already present or has just been replaced
                                if (removedOldToken || !isNewOrUpdatedToken) return;
                            }

                            // Reached when the list was empty or held no entry for this phone.
                            tokens.add(new DeviceToken(deviceTokenFromFirebase, MobileType.ANDROID, deviceUniqueIdentifier));
                            User updatedUser = currentUser.copyOfBuilder().deviceToken(tokens).build();
                            Amplify.API.mutate(ModelMutation.update(updatedUser),
                                    updateResponse -> Log.i(TAG, "Response: " + updateResponse),
                                    error -> Log.e(TAG, "Update failed", error)
                            );

                            Log.d(TAG, "Updated User Token First Time");
                        } else {
                            Log.d(TAG, "Device Token not obtained yet.");
                        }
                    }
                },
                error -> Log.e(TAG, "Query failure", error)
        );

    }

    private void initViews() {
        devicesRecyclerView = findViewById(R.id.devices_recyclerview);
        userProfileTextView = findViewById(R.id.userProfileTextView);
        userProfileLinearLayout = findViewById(R.id.userProfileLinearLayout);
        addDeviceButton = findViewById(R.id.addDevicesButton);
        welcomeTextView = findViewById(R.id.welome_user);
        animationView = findViewById(R.id.mainAnimationView);
        noDevicesFoundImageView = findViewById(R.id.noDevicesFoundImageView);

        // Kept in a field so each load can remove it before adding it again, which stops item
        // offsets from stacking up.
        itemDecoration = new ItemOffsetDecoration(this, 35);
        devicesList = new ArrayList<>();

        swipeRefreshLayout = findViewById(R.id.devicesRecyclerSwipeLayout);
        // Offline, the spinner is stopped here because no query callback would stop it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if(CommonFunc.getInstance(this).isNetworkAvailable()) {
                getDevicesFromServer();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_primary_variant);
    }

    private void setOnClickListeners() {
        userProfileLinearLayout.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, ProfileActivity.class)));

        addDeviceButton.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, ConnectDeviceActivity.class)));
    }

    /**
     * Loads all devices whose owner sub equals the cached sub, then rebuilds the grid on the main
     * thread and stops both the loading animation and the pull-to-refresh spinner.
     */
    public void getDevicesFromServer() {
        QueryPredicateOperation<Object> filter = TLOGDevice.OWNER_SUB.eq(currentSubID);
        Amplify.API.query(
                ModelQuery.list(TLOGDevice.class, filter),
                response -> {
                    // A response without data changes nothing, so the animation and spinner are
                    // stopped only by the other paths.
                    if(response.hasData()) {
                        runOnUiThread(() -> {
                            // The list the shown adapter holds changes on the main thread only.
                            devicesList.clear();
                            for (TLOGDevice device : response.getData()) {
                                // Null entries in the response are skipped.
                                if(device != null) {
                                    devicesList.add(device);
                                }
                            }

                            // Case-insensitive name order, for example "alpha", "Beta", "gamma".
                            devicesList.sort((d1, d2) -> d1.getDeviceName().compareToIgnoreCase(d2.getDeviceName()));

                            // A new adapter is built on each load, with this activity as the
                            // notification, tap and long-tap listener.
                            deviceAdapter = new TLOGDeviceAdapter(devicesList, MainActivity.this, this, this, this);

                            swipeRefreshLayout.setRefreshing(false);

                            devicesRecyclerView.setLayoutManager(new GridLayoutManager(MainActivity.this, 2));
                            // Removing first keeps one copy of the decoration on the view however
                            // many loads run.
                            devicesRecyclerView.removeItemDecoration(itemDecoration);
                            devicesRecyclerView.addItemDecoration(itemDecoration);
                            devicesRecyclerView.setAdapter(deviceAdapter);

                            if(animationView.isAnimating()) {
                                animationView.cancelAnimation();
                            }
                            animationView.setVisibility(View.GONE);

                            // An empty result shows the no-devices image in place of the grid.
                            if (devicesList.size() == 0) {
                                noDevicesFoundImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_devices_found));
                                noDevicesFoundImageView.setVisibility(View.VISIBLE);
                            } else {
                                noDevicesFoundImageView.setVisibility(View.GONE);
                            }
                        });
                    }
                },
                error -> {
                    // On failure the grid is emptied and the failure image shown; the adapter may
                    // still be null if no load has succeeded yet.
                    runOnUiThread(() -> {
                        if(animationView.isAnimating()) {
                            animationView.cancelAnimation();
                        }
                        animationView.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        devicesList.clear();
                        if (deviceAdapter != null) {
                            deviceAdapter.notifyDataSetChanged();
                        }
                        noDevicesFoundImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.operation_failed));
                        noDevicesFoundImageView.setVisibility(View.VISIBLE);
                    });
                    Log.e(TAG, "Query failure");
                }
        );
    }

    @Override
    public void onNotificationStateChanged(boolean state, TLOGDevice device, int position) {
        Log.d(TAG, "onNotificationStateChanged");

        if(!state) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.disable_notifications);
            builder.setMessage(R.string.disabling_notifications_means_you_won_t_receive_any_alarms_are_you_sure_you_want_to_proceed);
            builder.setCancelable(false);

            // The positive button carries the cancel label: it puts the list entry back to on and
            // redraws that row so its switch shows on again.
            builder.setPositiveButton( R.string.cancel, (dialog, which) -> {
                    devicesList.set(position, devicesList.get(position).copyOfBuilder().notificationState(true).build());

                    deviceAdapter.notifyItemChanged(position);
                    dialog.dismiss();
            });
            builder.setNegativeButton( R.string.disable, (dialog, which) -> {

                // The row is not redrawn here because its switch already shows off.
                devicesList.set(position, devicesList.get(position).copyOfBuilder().notificationState(false).build());

                // Built from the device passed in by the adapter, not from the list entry changed
                // above.
                TLOGDevice updatedDevice = device.copyOfBuilder().notificationState(false).build();
                Amplify.API.mutate(
                        ModelMutation.update(updatedDevice),
                        response -> {
                            if (response.hasData()) {
                                Log.i(TAG, "Updated Device: " + response.getData());
                            }
                        },
                        error -> Log.e(TAG, "Update failed", error)
                );

                NotificationsRecord record = NotificationsRecord.builder()
                        .subId(SharedPrefManager.getInstance(getApplicationContext()).getSubId())
                        .notificationMessage("Notifications turned Off")
                        .tlogdeviceId(device.getId())
                        .build();

                Amplify.API.mutate(
                        ModelMutation.create(record),
                        response -> {
                            if (response.hasData()) {
                                Log.i(TAG, "Record: " + response.getData());
                            }
                        },
                        error -> Log.e(TAG, "Create failed", error)
                );

            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The button exists only after show(), so the colour is set afterwards.
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.red));
        } else {
            devicesList.set(position, devicesList.get(position).copyOfBuilder().notificationState(true).build());

            TLOGDevice updatedDevice = device.copyOfBuilder().notificationState(true).build();
            Amplify.API.mutate(
                    ModelMutation.update(updatedDevice),
                    response -> {
                        if (response.hasData()) {
                            Log.i(TAG, "Updated Device: " + response.getData());
                        }
                    },
                    error -> Log.e(TAG, "Update failed", error)
            );

            NotificationsRecord record = NotificationsRecord.builder()
                    .subId(SharedPrefManager.getInstance(getApplicationContext()).getSubId())
                    .notificationMessage("Notifications turned On")
                    .tlogdeviceId(device.getId())
                    .build();
            Amplify.API.mutate(
                    ModelMutation.create(record),
                    response -> {
                        if (response.hasData()) {
                            Log.i(TAG, "Record: " + response.getData());
                        }
                    },
                    error -> Log.e(TAG, "Create failed", error)
            );
        }
    }

    @Override
    public void onCleaningClick(String deviceId) {
        CleaningDialog cleaningDialog = new CleaningDialog(this);
        cleaningDialog.showDialog(deviceId);
    }

    @Override
    public void onCleaningLongClick() {
        CleaningDialogAllDevices cleaningDialogAllDevices = new CleaningDialogAllDevices(this);
        cleaningDialogAllDevices.showDialog();
    }

    /**
     * Returns the activity last set in onCreate, or null before any onCreate has run.
     */
    public static MainActivity getInstance() {
        return instance;
    }
}
