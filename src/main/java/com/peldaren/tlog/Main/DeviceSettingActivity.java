/*
 * Lets the user edit the alarm and timing settings of one TLOGDevice passed in the launching
 * Intent, and saves them through an Amplify GraphQL update. onCreate binds the views, fills both
 * interval spinners and attaches listeners. It then copies the device's stored values into the
 * form, so the adapters exist before any spinner selection is set. On save, the form is checked in
 * a fixed order, a changed copy of the device is built and sent, and the outcome is shown in a
 * Snackbar. On success the activity returns RESULT_OK to its caller after a short pause.
 */
package com.peldaren.tlog.Main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.amplifyframework.api.graphql.model.ModelMutation;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.datastore.generated.model.SensorType;
import com.amplifyframework.datastore.generated.model.TLOGDevice;
import com.google.android.material.snackbar.Snackbar;
import com.peldaren.tlog.Dialogs.CheckTempInfoDialog;
import com.peldaren.tlog.Dialogs.CleaningInfoDialog;
import com.peldaren.tlog.Dialogs.ServerUpdateInfoDialog;
import com.peldaren.tlog.Dialogs.TempInfoDialog;
import com.peldaren.tlog.Helpers.CommonFunc;
import com.peldaren.tlog.Helpers.Constants;
import com.peldaren.tlog.R;

import java.util.Locale;
import java.util.Objects;

public class DeviceSettingActivity extends AppCompatActivity {

    private EditText maxTempEditText, minTempEditText, cleaningTimeframeEditText;
    private ImageButton tempRangeMoreInfoButton, serverUpdateTimeMoreInfoButton, checkTempMoreInfoButton, cleanRemMoreInfoButton;
    private Spinner serverUpdateSpinner, checkTempSpinner;
    private Button saveChangesButton;
    private static final String TAG = "DeviceSettingActivity";
    /**
     * Device being edited, read from the "tlogdevice" Intent extra. It stays null when the extra
     * is absent; the form then keeps its layout defaults and the save button does nothing after
     * the network check.
     */
    private TLOGDevice selectedDevice;
    private SwitchCompat cleaningEnabledSwitch,newLogOnTempAlertSwitch;
    /**
     * Progress animation shown while the update request is in flight; the success, failed-response
     * and error paths each hide it again.
     */
    private LottieAnimationView animationView;
    /**
     * Written into every saved device as its sensor type; SensorType.valueOf needs this to match
     * an enum constant name exactly, or it throws IllegalArgumentException.
     */
    private final String deviceSensorType="INTERNAL";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);

        Toolbar toolbar = findViewById(R.id.settingsActivityToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        // Order matters: views must be bound before the spinners get adapters, and getIntentData
        // calls setSelection, which needs those adapters already in place to pick the matching
        // row.
        initViews();
        setupSpinners();
        clickListeners();
        getIntentData();
        focusListeners();
    }



    private void setupSpinners()
    {
        // The position of each label is a contract with the save handler and getIntentData, which
        // translate positions 0 to 3 into 1, 2, 6 and 12 hours. Reordering or adding entries here
        // requires changing both mappings.
        String[] checkTempOptions = new String[] {
                getString(R.string._1_hr_s),
                getString(R.string._2_hr_s),
                getString(R.string._6_hr_s),
                getString(R.string._12_hr_s)
        };

        // Positions 0 to 2 stand for 6, 12 and 24 hours in the same two mappings.
        String[] serverUpdateOptions = new String[] {
                getString(R.string._6_hr_s),
                getString(R.string._12_hr_s),
                getString(R.string._24_hr_s)
        };

        ArrayAdapter<String> checkTempAdapter = new ArrayAdapter<>
                (this, android.R.layout.simple_spinner_item, checkTempOptions);
        checkTempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        checkTempSpinner.setAdapter(checkTempAdapter);

        ArrayAdapter<String> serverUpdateAdapter = new ArrayAdapter<>
                (this, android.R.layout.simple_spinner_item, serverUpdateOptions);
        serverUpdateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverUpdateSpinner.setAdapter(serverUpdateAdapter);


    }


    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back key, closing this screen without
        // setting a result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    private void initViews()
    {
         maxTempEditText=findViewById(R.id.maxTempEditText);
         tempRangeMoreInfoButton=findViewById(R.id.tempRangeMoreInfoButton);
         serverUpdateTimeMoreInfoButton=findViewById(R.id.serverUpdateMoreInfoButton);
         checkTempMoreInfoButton=findViewById(R.id.checkTempMoreInfoButton);
         cleanRemMoreInfoButton=findViewById(R.id.cleanRemMoreInfoButton);
         cleaningTimeframeEditText =findViewById(R.id.cleaningReminderEditText);
         minTempEditText=findViewById(R.id.minTempEditText);
         saveChangesButton=findViewById(R.id.saveChangesButton);
         cleaningEnabledSwitch=findViewById(R.id.cleaningEnabledSwitch);
         newLogOnTempAlertSwitch=findViewById(R.id.newLogOnTempAlertSwitch);
         serverUpdateSpinner=findViewById(R.id.serverUpdateSpinner);
         checkTempSpinner=findViewById(R.id.checkTempSpinner);
         animationView=findViewById(R.id.deviceSettAnimationView);

    }


    private void clickListeners()
    {
        // Validation runs in a fixed order and stops at the first failure, each with its own
        // Snackbar: network, device present, empty fields, numeric parse, temperature order and
        // range, cleaning days, then interval order.
        saveChangesButton.setOnClickListener(x->{

            if(!CommonFunc.getInstance(this).isNetworkAvailable())
            {
                // Showing a Snackbar summary of message
                Snackbar.make(saveChangesButton, R.string.no_internet_connection, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color)).show();
                return;
            }

            if(selectedDevice==null) return;

            // Removes focus from whichever field is being edited before its text is read.
            View focus=this.getCurrentFocus();
            if(focus!=null) focus.clearFocus();
            String minTemp=minTempEditText.getText().toString().trim();
            String maxTemp=maxTempEditText.getText().toString().trim();
            String serverUpdateTime,checkTempTime;

            // Index 0 gives "6", 1 gives "12", anything else "24". The values are kept as strings
            // and parsed later alongside the typed fields.
            int serverUpdatePosition=serverUpdateSpinner.getSelectedItemPosition();
            if(serverUpdatePosition==0) serverUpdateTime="6";
            else if(serverUpdatePosition==1) serverUpdateTime="12";
            else serverUpdateTime="24";

            int checkTempPosition=checkTempSpinner.getSelectedItemPosition();
            // Maps 0, 1 and 2 to "1", "2" and "6" hours, and any other index to "12".
            if(checkTempPosition==0) checkTempTime="1";
            else if(checkTempPosition==1) checkTempTime="2";
            else if(checkTempPosition==2) checkTempTime="6";
            else checkTempTime="12";


            String cleaningTimeFrame= cleaningTimeframeEditText.getText().toString().trim();
            boolean cleaningEnabled= cleaningEnabledSwitch.isChecked();
            boolean newLogOnTempAlert=newLogOnTempAlertSwitch.isChecked();


            // Only emptiness is checked here; text such as "abc" passes and is rejected later by
            // the NumberFormatException handler.
            if(minTemp.isEmpty())
            {
                // Showing a Snackbar summary of message
                Snackbar.make(saveChangesButton, R.string.please_enter_minimum_temp, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color)).show();
                return;
            }

            else if(maxTemp.isEmpty())
            {
                // Showing a Snackbar summary of message
                Snackbar.make(saveChangesButton, R.string.please_enter_maximum_temp, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color)).show();
                return;
            }

            else if(cleaningTimeFrame.isEmpty())
            {
                // Showing a Snackbar summary of message
                Snackbar.make(saveChangesButton, R.string.please_enter_cleaning_reminder_time, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color)).show();
                return;
            }


            int cleaningTimeFrameInt,maxTempInt,minTempInt,checkTempTimeNum;

            try {


                // Throws NumberFormatException for non-integer text such as "2.5" or for values
                // beyond int range, which lands in the catch block below.
                maxTempInt=Integer.parseInt(maxTemp);
                minTempInt=Integer.parseInt(minTemp);

                // Equal limits are rejected too, so min 5 with max 5 fails, while min 2 with max 8
                // continues.
                if(minTempInt>=maxTempInt)
                {
                    // Showing a Snackbar summary of message
                    Snackbar.make(saveChangesButton, R.string.invalid_temperature_limits, 1200)
                            .setAction("Action", null)
                            .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.red)).show();
                    return;
                }

                else if (minTempInt<(-30) || maxTempInt>30)
                {
                    // Showing a Snackbar summary of message
                    Snackbar.make(saveChangesButton, R.string.tem_lim_str, 1200)
                            .setAction("Action", null)
                            .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.red)).show();
                    return;
                }

                checkTempTimeNum=Integer.parseInt(checkTempTime);
                // The cleaning days can also fail parsing here. A value such as 0 or 29 falls
                // outside 1 to 28 and is rejected below.
                cleaningTimeFrameInt=Integer.parseInt(cleaningTimeFrame);

                if(cleaningTimeFrameInt<1 || cleaningTimeFrameInt>28)
                {
                    // Showing a Snackbar summary of message
                    Snackbar.make(saveChangesButton, R.string.cleaning_reminder_time_limits_are_between_1_and_28_days, 1200)
                            .setAction("Action", null)
                            .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color)).show();
                    return;
                }

                else if(Integer.parseInt(checkTempTime)>Integer.parseInt(serverUpdateTime)) {


                    Snackbar.make(saveChangesButton, R.string.chk_tmp_mst_lss_srv_up, 1200)
                            .setAction("Action", null)
                            .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color)).show();
                    return;

                }



            }
            catch (NumberFormatException e)
            {
                // Showing a Snackbar summary of message
                Snackbar.make(saveChangesButton, R.string.kindly_enter_valid_numbers, 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color)).show();

                return;
            }

            // From here on every input is known to be a valid integer, so the Integer.valueOf
            // calls below cannot throw.
            animationView.playAnimation();
            animationView.setVisibility(View.VISIBLE);


            // copyOfBuilder keeps the device's fields that are not set below. The sensor type is
            // overwritten with the constant on every save, whatever the device held before.
            TLOGDevice updatedDevice = selectedDevice.copyOfBuilder()
                    .maxTemp(Integer.valueOf(maxTemp))
                    .minTemp(Integer.valueOf(minTemp))
                    .checkTempTime(checkTempTimeNum)
                    .serverUpdateTime(Integer.valueOf(serverUpdateTime))
                    .sensorType(SensorType.valueOf(deviceSensorType))
                    .cleaningTimeFrame(Integer.valueOf(cleaningTimeFrame))
                    .cleaningEnabled(cleaningEnabled)
                    .newLogOnTempAlert(newLogOnTempAlert)
                    .build();

            // Each callback switches to the UI thread with runOnUiThread before touching the
            // animation or showing a Snackbar.
            Amplify.API.mutate(
                    ModelMutation.update(updatedDevice),
                    response -> {
                        // A response without data is treated as a failure even though a response
                        // arrived; its GraphQL errors are only logged.
                        if (response.hasData()) {
                            Log.i(TAG, "Device Updated: " + response.getData().toString());

                            // Stopping Progress Bar
                            runOnUiThread(() -> {
                                if(animationView.isAnimating()) animationView.cancelAnimation();
                                animationView.setVisibility(View.GONE);

                                Snackbar.make(saveChangesButton, R.string.settings_updated_successfully, 1200)
                                        .setAction("Action", null)
                                        .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.green)).show();


                                // The 1200 ms delay matches the Snackbar duration, so the success
                                // message stays visible before the activity closes. The caller
                                // receives RESULT_OK with ACTIVITY_FINISH_CODE.
                                new Handler().postDelayed(() -> {
                                    Intent resultIntent = new Intent();

                                    resultIntent.putExtra("code", Constants.ACTIVITY_FINISH_CODE);


                                    setResult(RESULT_OK, resultIntent);
                                    finish();

                                }, 1200);

                            });

                        } else {
                            Log.e(TAG, "Update failed: " + response.getErrors());
                            // Stopping Progress Bar
                            runOnUiThread(() -> {
                                if(animationView.isAnimating()) animationView.cancelAnimation();
                                animationView.setVisibility(View.GONE);

                                Snackbar.make(saveChangesButton, R.string.settings_update_failed, 1200)
                                        .setAction("Action", null)
                                        .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.red)).show();
                            });
                        }
                    },
                    error -> {
                        // Taken when the request produces an exception instead of a response; the
                        // user sees the same failure message as for a response with errors.
                        Log.e(TAG, "Update failed", error);

                        // Stopping Progress Bar
                        runOnUiThread(() -> {
                            if(animationView.isAnimating()) animationView.cancelAnimation();
                            animationView.setVisibility(View.GONE);

                            Snackbar.make(saveChangesButton, R.string.settings_update_failed, 1200)
                                    .setAction("Action", null)
                                    .setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(this, R.color.red)).show();

                        });
                    }
            );


        });

        // Each info button creates a fresh dialog on every tap; none of them reads or changes the
        // form.
        tempRangeMoreInfoButton.setOnClickListener(x->{
            new TempInfoDialog(this).showDialog();
        });

        serverUpdateTimeMoreInfoButton.setOnClickListener(x->{
            new ServerUpdateInfoDialog(this).showDialog();
        });

        checkTempMoreInfoButton.setOnClickListener(x->{
            new CheckTempInfoDialog(this).showDialog();
        });

        cleanRemMoreInfoButton.setOnClickListener(x->{
            new CleaningInfoDialog(this).showDialog();
        });

    }

    private void focusListeners()
    {
        // When a field gains focus, its cursor is moved to the end of the existing text, so typing
        // appends instead of inserting wherever the cursor landed.
        minTempEditText.setOnFocusChangeListener((view, hasFocus) -> {

            if(hasFocus)
            {
                minTempEditText.setSelection(minTempEditText.length());
            }

        });

        maxTempEditText.setOnFocusChangeListener((view, hasFocus) -> {

            if(hasFocus)
            {
                maxTempEditText.setSelection(maxTempEditText.length());
            }

        });

        cleaningTimeframeEditText.setOnFocusChangeListener((view, hasFocus) -> {

            if(hasFocus)
            {
                cleaningTimeframeEditText.setSelection(cleaningTimeframeEditText.length());
            }

        });

    }


    private void getIntentData()
    {
        // Yields null when the caller put no "tlogdevice" extra, and the form is then left
        // unfilled.
        selectedDevice= (TLOGDevice) getIntent().getSerializableExtra("tlogdevice");

        if(selectedDevice==null) return;

        // A null temperature leaves the field empty, which the save handler refuses until the user
        // types a value.
        if(selectedDevice.getMaxTemp()!=null)
        {
            maxTempEditText.setText(String.format(Locale.US,"%d",selectedDevice.getMaxTemp()));
        }

        if(selectedDevice.getMinTemp()!=null)
        {
            minTempEditText.setText(String.format(Locale.US,"%d",selectedDevice.getMinTemp()));
        }

        // Stored values other than 6 and 12 fall through to the 24 hour row. For example, 8 is
        // shown as 24 and would be saved as 24. The false argument only suppresses the selection
        // animation.
        int serverUpdateTime=selectedDevice.getServerUpdateTime();
        if(serverUpdateTime==6)serverUpdateSpinner.setSelection(0,false);
        else if(serverUpdateTime==12)serverUpdateSpinner.setSelection(1,false);
        else serverUpdateSpinner.setSelection(2,false);


        int checkTempTime=selectedDevice.getCheckTempTime();
        // Unmatched values such as 3 fall through to the 12 hour row, the same row as an exact 12,
        // and are saved as 12 if left unchanged.
        if(checkTempTime==1)checkTempSpinner.setSelection(0,false);
        else if(checkTempTime==2)checkTempSpinner.setSelection(1,false);
        else if(checkTempTime==6)checkTempSpinner.setSelection(2,false);
        else if(checkTempTime==12)checkTempSpinner.setSelection(3,false);
        else checkTempSpinner.setSelection(3,false);


        if(selectedDevice.getCleaningTimeFrame()!=null)
        {
            cleaningTimeframeEditText.setText(String.format(Locale.US,"%d",selectedDevice.getCleaningTimeFrame()));
        }

        // Each switch keeps its layout state when the device has no stored value for it.
        if(selectedDevice.getCleaningEnabled()!=null) cleaningEnabledSwitch.setChecked(selectedDevice.getCleaningEnabled());
        if(selectedDevice.getNewLogOnTempAlert()!=null) newLogOnTempAlertSwitch.setChecked(selectedDevice.getNewLogOnTempAlert());

    }
}
