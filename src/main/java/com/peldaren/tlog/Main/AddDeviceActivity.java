/*
 * Lets the user configure a temperature logger that was picked elsewhere and passed in by name and
 * Bluetooth address. Creating the activity binds the serial service and then opens a serial socket
 * to that address. When the form passes validation, the device record is created through the
 * Amplify GraphQL API. On success, the same settings go to the device as a JSON command over the
 * socket. A reply containing sett_sync shows success, and the activity then disconnects and
 * finishes with a result. The link state in connected, together with the service and socket
 * fields, is shared by the form handler and the Bluetooth callbacks.
 */
package com.peldaren.tlog.Main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.amplifyframework.api.graphql.model.ModelMutation;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.datastore.generated.model.SensorType;
import com.amplifyframework.datastore.generated.model.TLOGDevice;
import com.google.android.material.snackbar.Snackbar;
import com.peldaren.tlog.BLE.SerialListener;
import com.peldaren.tlog.BLE.SerialService;
import com.peldaren.tlog.BLE.SerialSocket;
import com.peldaren.tlog.Dialogs.CheckTempInfoDialog;
import com.peldaren.tlog.Dialogs.CleaningInfoDialog;
import com.peldaren.tlog.Dialogs.ServerUpdateInfoDialog;
import com.peldaren.tlog.Dialogs.TempInfoDialog;
import com.peldaren.tlog.Helpers.Constants;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.R;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ServiceConnection, so it learns when the bound serial service arrives. It is
 * also the SerialListener that receives connect, read and error events from the socket.
 */
public class AddDeviceActivity extends AppCompatActivity implements ServiceConnection, SerialListener {

    private static final String TAG = "AddDeviceActivity";
    /**
     * Intent extra keys the caller must supply: the display name and the Bluetooth address, which
     * is used both in the header and as the connection target.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ID = "id";

    /**
     * Passed to SensorType.valueOf when building the record, so it must match an enum constant
     * name exactly or valueOf throws IllegalArgumentException.
     */
    private final String deviceSensorType = "INTERNAL";

    private ImageButton tempRangeMoreInfoButton;
    private ImageButton serverUpdateTimeMoreInfoButton;
    private ImageButton checkTempMoreInfoButton;
    private ImageButton cleanRemMoreInfoButton;
    private TextView deviceNameTextView;
    private EditText maxTempEditText;
    private EditText minTempEditText;
    private EditText cleaningTimeframeEditText;
    private EditText deviceNameEditText;
    private Button addDeviceButton;
    private SwitchCompat cleaningEnabledSwitch;
    private SwitchCompat newLogOnTempAlertSwitch;
    private LottieAnimationView animationView;
    private Spinner serverUpdateSpinner;
    private Spinner checkTempSpinner;

    //Bluetooth
    private String deviceAddress;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; connect and the
     * lifecycle methods dereference or test it.
     */
    private SerialService service;
    private SerialSocket socket;
    /**
     * Starts as False, becomes Pending while the socket connects and True on onSerialConnect. send
     * writes only in the True state, and onDestroy tears down only when it is not False.
     */
    private Connected connected = Connected.False;

    //Misc
    private String userSubID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before setupSpinners and setOnClickListeners, because both read the
        // widget fields it fills.
        setContentView(R.layout.activity_add_devices);
        setSupportActionBar(findViewById(R.id.addDeviceActivityToolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        initViews();
        setupSpinners();
        setOnClickListeners();

        // The stored subject id becomes the ownerSub of the device record created on submit.
        userSubID = SharedPrefManager.getInstance(getApplicationContext()).getSubId();

        Intent intent = getIntent();
        String deviceName = intent.getStringExtra(EXTRA_NAME);
        deviceAddress = intent.getStringExtra(EXTRA_ID);

        // Builds a header such as "<device label> : <name> [<address>]" from the two intent
        // extras.
        deviceNameTextView.setText(String.format("%s : %s [%s]", getString(R.string.device_), deviceName, deviceAddress));

        Handler handler = new Handler(Looper.getMainLooper());
        Intent startService = new Intent(this, SerialService.class);
        //Bind to service
        bindService(startService, this, Context.BIND_AUTO_CREATE);

        // The one-second delay gives bindService time to deliver the service, which connect
        // dereferences. Any exception thrown there goes to onSerialConnectError, which finishes
        // the activity.
        handler.postDelayed(()-> connect(deviceAddress), 1000);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow as a back press before letting the superclass handle
        // navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The order of each array fixes the spinner positions that the submit handler turns back into
     * hours. Reordering or adding entries means updating that position mapping too.
     */
    private void setupSpinners() {
        String[] checkTempSpinValues = {
                getString(R.string._1_hr_s),    // 1 hr
                getString(R.string._2_hr_s),    // 2 hrs
                getString(R.string._6_hr_s),    // 6 hrs
                getString(R.string._12_hr_s)   // 12 hrs
        };

        String[] serverUpdateSpinValues = {
               getString(R.string._6_hr_s),    // 6 hrs
               getString(R.string._12_hr_s),   // 12 hrs
               getString(R.string._24_hr_s)    // 24 hrs
        };

        ArrayAdapter<String> checkTempSpinAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, checkTempSpinValues);
        checkTempSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        checkTempSpinner.setAdapter(checkTempSpinAdapter);

        ArrayAdapter<String> serverUpdateSpinAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, serverUpdateSpinValues);
        serverUpdateSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverUpdateSpinner.setAdapter(serverUpdateSpinAdapter);

    }

    private void initViews() {

        maxTempEditText = findViewById(R.id.maxTempEditText);
        tempRangeMoreInfoButton = findViewById(R.id.tempRangeMoreInfoButton);
        serverUpdateTimeMoreInfoButton = findViewById(R.id.serverUpdateMoreInfoButton);
        checkTempMoreInfoButton = findViewById(R.id.checkTempMoreInfoButton);
        cleanRemMoreInfoButton = findViewById(R.id.cleanRemMoreInfoButton);
        minTempEditText = findViewById(R.id.minTempEditText);
        cleaningTimeframeEditText = findViewById(R.id.cleaningReminderEditText);
        deviceNameEditText = findViewById(R.id.deviceNameEditText);
        addDeviceButton = findViewById(R.id.addDeviceButton);
        cleaningEnabledSwitch = findViewById(R.id.cleaningEnabledSwitch);
        newLogOnTempAlertSwitch = findViewById(R.id.newLogOnTempAlertSwitch);
        animationView = findViewById(R.id.animationView);
        serverUpdateSpinner = findViewById(R.id.serverUpdateSpinner);
        checkTempSpinner = findViewById(R.id.checkTempSpinner);
        deviceNameTextView = findViewById(R.id.deviceNameTextView);

    }

    private void setOnClickListeners() {
        // Checks run in a fixed order, and the first failure shows a Snackbar and stops. Only when
        // every check passes does the form lock and the backend request start.
        addDeviceButton.setOnClickListener(v -> {

            //Clear focus of any editext
            View view = getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }

            String minTempString = minTempEditText.getText().toString().trim();
            String maxTempString = maxTempEditText.getText().toString().trim();
            String updateTimeString;

            // Positions map to hours: 0 gives "6", 1 gives "12", and anything else gives "24".
            // Position 1, for example, yields update time 12.
            int serverUpdatePosition = serverUpdateSpinner.getSelectedItemPosition();
            if (serverUpdatePosition == 0) {
                updateTimeString = "6"; // 6 hrs
            } else if (serverUpdatePosition == 1) {
                updateTimeString = "12"; // 12 hrs
            } else {
                updateTimeString = "24"; // 24 hrs
            }

            String checkTempString;
            // Positions 0 to 2 give 1, 2 and 6 hours, and any other position gives 12, matching
            // the spinner's label order.
            int checkTempPosition = checkTempSpinner.getSelectedItemPosition();
            if (checkTempPosition == 0) {
                checkTempString = "1"; // 1 hr
            } else if (checkTempPosition == 1) {
                checkTempString = "2"; // 2 hrs
            } else if (checkTempPosition == 2) {
                checkTempString = "6"; // 6 hrs
            } else {
                checkTempString = "12"; // 12 hrs
            }

            String cleaningTimeFrame = cleaningTimeframeEditText.getText().toString().trim();
            String deviceName = deviceNameEditText.getText().toString().trim();
            boolean isCleaningReminderEnabled = cleaningEnabledSwitch.isChecked();
            boolean isNotifyOnNewLogEnabled = newLogOnTempAlertSwitch.isChecked();

            //Check for empty fields
            if (minTempString.isEmpty()) {
                // Empty fields are reported one at a time in this order: minimum, maximum,
                // cleaning timeframe, device name. Only the first missing field is named.
                Snackbar.make(addDeviceButton, R.string.please_enter_minimum_temp, 1200)
                        .setAction("Action", null).setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
            } else if (maxTempString.isEmpty()) {
                Snackbar.make(addDeviceButton, R.string.please_enter_maximum_temp, 1200)
                        .setAction("Action", null).setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
            } else if (cleaningTimeFrame.isEmpty()) {
                Snackbar.make(addDeviceButton, R.string.please_enter_cleaning_reminder_time, 1200)
                        .setAction("Action", null).setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
            } else if (deviceName.isEmpty()) {
                Snackbar.make(addDeviceButton, R.string.please_enter_the_device_name, 1200)
                        .setAction("Action", null).setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
            } else {

                //Check for invalid numbers
                int min, max, cleanT;
                try {
                    // Text that is not a whole number, such as "2.5" or "-", throws
                    // NumberFormatException, and the catch below reports it.
                    max = Integer.parseInt(maxTempString);
                    min = Integer.parseInt(minTempString);


                    //Minimum must be lower than maximum
                    if (min >= max) {
                        // Equal limits are rejected too: min 5 and max 5 fails because of the >=
                        // test.
                        Snackbar.make(addDeviceButton, R.string.invalid_temperature_limits, 1200)
                                .setAction("Action", null).setTextColor(Color.WHITE)
                                .setBackgroundTint(ContextCompat.getColor(this, R.color.red))
                                .show();
                        return;
                    }

                    //Check that the limits are within the -30 to 30 range
                    if (min < -30 || max > 30) {
                        // Both ends are inclusive: min -30 with max 30 passes, while min -31 or
                        // max 31 is rejected.
                        Snackbar.make(addDeviceButton, R.string.tem_lim_str, 1200)
                                .setAction("Action", null).setTextColor(Color.WHITE)
                                .setBackgroundTint(ContextCompat.getColor(this, R.color.red))
                                .show();
                        return;
                    }

                    // Parsing here means the later parses of cleaningTimeFrame cannot throw.
                    // Accepted values are 1 to 28 inclusive, as on the settings screen.
                    cleanT = Integer.parseInt(cleaningTimeFrame);

                    if (!(cleanT >= 1 && cleanT <= 28)) {
                        Snackbar.make(addDeviceButton, R.string.cleaning_reminder_time_limits_are_between_1_and_28_days, 1200)
                                .setAction("Action", null).setTextColor(Color.WHITE)
                                .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                                .show();
                        return;
                    }

                    //Check temp time must not exceed the server update time
                    if (Integer.parseInt(checkTempString) > Integer.parseInt(updateTimeString)) {
                        // Compares whole hours. A check every 12 hours against a server update
                        // every 6 hours gives 12 > 6 and is rejected, while 6 against 6 passes.
                        Snackbar.make(addDeviceButton, R.string.chk_tmp_mst_lss_srv_up, 1200)
                                .setAction("Action", null).setTextColor(Color.WHITE)
                                .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                                .show();
                        return;
                    }

                } catch (NumberFormatException e) {
                    Snackbar.make(addDeviceButton, R.string.kindly_enter_valid_numbers, 1200)
                            .setAction("Action", null).setTextColor(Color.WHITE)
                            .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                            .show();
                    return;
                }

                //Show Loading Animation
                animationView.playAnimation();
                // The animation and the disabled widgets stay in place until a failure callback, a
                // JSON parse failure or the device's sett_sync reply turns them back.
                animationView.setVisibility(View.VISIBLE);

                //Disable widgets to prevent multiple presses during network lag
                addDeviceButton.setEnabled(false);
                // The cleaning and new-log switches are left enabled while the request is pending.
                minTempEditText.setEnabled(false);
                maxTempEditText.setEnabled(false);
                serverUpdateSpinner.setEnabled(false);
                checkTempSpinner.setEnabled(false);
                cleaningTimeframeEditText.setEnabled(false);
                deviceNameEditText.setEnabled(false);

                //Get date in text format of today + cleaning timeframe days to be set as next cleaning notification date
                Calendar cleaningDate = Calendar.getInstance();
                // Adds whole days to the current date and time. A timeframe of 7 gives the date
                // seven days from today, formatted yyyy-MM-dd in the default locale.
                cleaningDate.add(Calendar.DATE, Integer.parseInt(cleaningTimeFrame));
                SimpleDateFormat textFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String notificationDate = textFormatter.format(cleaningDate.getTime());

                //First Add the device to the backend
                TLOGDevice tlogDevice = TLOGDevice.builder()
                        .deviceName(deviceName)
                        .notificationState(true)
                        .sensorType(SensorType.valueOf(deviceSensorType))
                        .minTemp(Integer.valueOf(minTempString))
                        .maxTemp(Integer.valueOf(maxTempString))
                        .serverUpdateTime(Integer.valueOf(updateTimeString))
                        .checkTempTime(Integer.valueOf(checkTempString))
                        .ownerSub(userSubID)
                        .cleaningTimeFrame(Integer.parseInt(cleaningTimeFrame))
                        .schCleaningNotDate(notificationDate)
                        .cleaningEnabled(isCleaningReminderEnabled)
                        .newLogOnTempAlert(isNotifyOnNewLogEnabled)
                        .tempOffset(0d).tempAlarmOffset(0d)
                        .build();

                // The success and error callbacks touch views only through runOnUiThread. A
                // successful create does not re-enable the form; that waits for the device's reply
                // in messageReceived.
                Amplify.API.mutate(ModelMutation.create(tlogDevice),
                        response -> {
                            // When the response carries no data, the form is enabled again as on
                            // an error.
                            if (response.hasData()) {

                                //Device was added, now update local settings
                                StringBuilder stringBuilder = new StringBuilder();
                                // With min 2, max 8, update 12 and check 2, this builds {"action":
                                // "dev_sett", "id":"<model id>", "minTemp":2, "maxTemp":8,
                                // "serUpdTime":12, "chkTemTime":2, "sen_typ":"<sensor type>"}. The
                                // id is the one the built model carries, so the device stores the
                                // same id as the backend record.
                                stringBuilder.append("{\"action\": \"dev_sett\", ");
                                stringBuilder.append("\"id\":\"").append(tlogDevice.getId());
                                stringBuilder.append("\", \"minTemp\":").append(tlogDevice.getMinTemp());
                                stringBuilder.append(", \"maxTemp\":").append(tlogDevice.getMaxTemp());
                                stringBuilder.append(", \"serUpdTime\":").append(tlogDevice.getServerUpdateTime());
                                stringBuilder.append(", \"chkTemTime\":").append(tlogDevice.getCheckTempTime());
                                stringBuilder.append(", \"sen_typ\":\"").append(tlogDevice.getSensorType());
                                stringBuilder.append("\"}");
                                // send writes nothing unless the link state is True, so this
                                // command goes out only on an open serial link.
                                send(stringBuilder.toString()); // Save data to the device
                                Log.d(TAG, "Device Added");
                            } else {
                                Log.e(TAG, "Could not add new device: " + response.getErrors());
                                runOnUiThread(() -> {
                                    animationView.cancelAnimation();
                                    animationView.setVisibility(View.GONE);
                                    addDeviceButton.setEnabled(true);
                                    minTempEditText.setEnabled(true);
                                    maxTempEditText.setEnabled(true);
                                    serverUpdateSpinner.setEnabled(true);
                                    checkTempSpinner.setEnabled(true);
                                    cleaningTimeframeEditText.setEnabled(true);
                                    deviceNameEditText.setEnabled(true);
                                });
                            }
                        },
                        error -> {
                            // A thrown failure restores the same widgets as the no-data branch
                            // above and leaves the activity open for another try.
                            Log.e(TAG, "Could not add new device", error);

                            runOnUiThread(() -> {

                                animationView.cancelAnimation();
                                animationView.setVisibility(View.GONE);
                                addDeviceButton.setEnabled(true);
                                minTempEditText.setEnabled(true);
                                maxTempEditText.setEnabled(true);
                                serverUpdateSpinner.setEnabled(true);
                                checkTempSpinner.setEnabled(true);
                                cleaningTimeframeEditText.setEnabled(true);
                                deviceNameEditText.setEnabled(true);

                            });


                        });


            }


        });

        // Each info button builds a fresh dialog on every press.
        tempRangeMoreInfoButton.setOnClickListener(v -> new TempInfoDialog(this).showDialog());
        serverUpdateTimeMoreInfoButton.setOnClickListener(v -> new ServerUpdateInfoDialog(this).showDialog());
        checkTempMoreInfoButton.setOnClickListener(v -> new CheckTempInfoDialog(this).showDialog());
        cleanRemMoreInfoButton.setOnClickListener(v -> new CleaningInfoDialog(this).showDialog());
    }


    //Bluetooth

    @Override
    public void onDestroy() {
        // Disconnects only if a connection was started or open, then unbinds and stops the service
        // so it does not outlive the screen.
        if (connected != Connected.False)
            disconnect();
        unbindService(this);
        stopService(new Intent(getApplicationContext(), SerialService.class));
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-attaches this activity to the service when it is already bound; before binding
        // completes, the service is started instead.
        if (service != null)
            service.attach(this);
        else
            getApplicationContext().startService(new Intent(getApplicationContext(), SerialService.class));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches on stop so the service is not holding this activity while it is not visible.
        if (service != null)
            service.detach();
    }

    //Service Connected(Bind)
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to SerialService.SerialBinder, so the bound service must return that
        // type.
        service = ((SerialService.SerialBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    private void connect(String id) {

        try {
            // getRemoteDevice rejects a malformed address with IllegalArgumentException, and a
            // missing adapter or unbound service raises NullPointerException. The catch sends all
            // of these to onSerialConnectError.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(id);
            connected = Connected.Pending;

            socket = new SerialSocket();

            // The service is told about this listener before the socket opens, so the socket's
            // connect events have somewhere to go.
            service.connect(this);

            socket.connect(this, service, device);

        } catch (Exception e) {
            onSerialConnectError(e);
        }

    }

    private void disconnect() {
        // Resets the state first so send refuses writes from here on. The socket reference is
        // dropped after it is closed.
        connected = Connected.False;
        if (service != null)
            service.disconnect();
        if (socket != null)
            socket.disconnect();
        socket = null;

        //Return the result and close the activity
        Intent resultIntent = new Intent();
        // Every path that reaches disconnect, including connect and I/O errors, returns RESULT_OK
        // with this code and finishes the activity.
        resultIntent.putExtra("code", Constants.ACTIVITY_FINISH_CODE);
        setResult(RESULT_OK, resultIntent);
        finish();

    }

    //Send Command
    public void send(String message) {
        // Calls outside the True state return silently, so a message sent while Pending or False
        // is dropped.
        if (connected != Connected.True)
            return;
        try {
            // A write failure is handled like any other I/O error, which disconnects and closes
            // the screen.
            socket.write(message.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            onSerialIoError(e);
        }

    }

    private void messageReceived(String receivedText) {

        /*
         * Normal Messages from the device
         */

        Log.d(TAG, "Message Received: " + receivedText);

        try {

            // Expects a JSON object with a string field "res". Text that is not JSON, or that
            // lacks "res", throws JSONException and re-enables the form.
            JSONObject jsonObject = new JSONObject(receivedText);
            String response = jsonObject.getString("res");

            // A substring match, so any res value containing sett_sync counts as the device
            // confirming that it saved the settings.
            if (response.contains("sett_sync")) {
                //Notify and close activity
                Snackbar.make(addDeviceButton, R.string.device_added_successfully, 1200)
                        .setAction("Action", null).setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.green))
                        .show();

                runOnUiThread(() -> {

                    animationView.cancelAnimation();
                    animationView.setVisibility(View.GONE);
                    addDeviceButton.setEnabled(true);
                    minTempEditText.setEnabled(true);
                    maxTempEditText.setEnabled(true);
                    serverUpdateSpinner.setEnabled(true);
                    checkTempSpinner.setEnabled(true);
                    cleaningTimeframeEditText.setEnabled(true);
                    deviceNameEditText.setEnabled(true);

                });

                // Waits about as long as the 1200 ms Snackbar before disconnect finishes the
                // activity, so the message stays readable.
                new Handler().postDelayed(this::disconnect, 1200);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(() -> {

                animationView.cancelAnimation();
                animationView.setVisibility(View.GONE);
                addDeviceButton.setEnabled(true);
                minTempEditText.setEnabled(true);
                maxTempEditText.setEnabled(true);
                serverUpdateSpinner.setEnabled(true);
                checkTempSpinner.setEnabled(true);
                cleaningTimeframeEditText.setEnabled(true);
                deviceNameEditText.setEnabled(true);

            });
        }

    }

    @Override
    public void onSerialConnect() {
        // Marks the link open, which is what allows send to write the settings command later.
        connected = Connected.True;
        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
    }

    @Override
    public void onSerialConnectError(Exception e) {
        e.printStackTrace();

        Log.i(TAG, "onSerialConnectError");
        //display toast error
        Toast.makeText(getApplicationContext(), R.string.could_not_connect_to_deice, Toast.LENGTH_LONG).show();

        // disconnect finishes the activity, so a failed connection closes this screen after the
        // toast.
        disconnect();

        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
    }

    @Override
    public void onSerialRead(byte[] data) {
        // Each read is decoded on its own as UTF-8 and handed straight to messageReceived, so the
        // JSON parser sees one chunk at a time.
        String msg = new String(data, StandardCharsets.UTF_8);

        messageReceived(msg);
    }

    @Override
    public void onSerialIoError(Exception e) {
        e.printStackTrace();
        // Any I/O error ends the session: disconnect resets the state and closes the screen.
        disconnect();
    }

    /**
     * Link state used by send, onDestroy and the serial callbacks.
     */
    private enum Connected {False, Pending, True}
}
