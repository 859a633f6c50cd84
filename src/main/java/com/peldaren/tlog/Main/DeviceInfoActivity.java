/*
 * Shows one device's temperature readings for a chosen date range, lets the user turn its
 * notifications on or off, opens its settings screen, and exports the readings to a PDF in a
 * folder the user picks. onCreate gets the device in one of two ways: as a serialized extra, or by
 * id with a fetch that then shows the dialog matching the notification "type" extra. It then
 * starts a paged load of readings for the default range and subscribes to newly created readings.
 * Both feed tempLogList, the list the adapter displays, and both change it on the main thread.
 * Confirming a range in the date picker restarts the load. Export goes through a folder picker and
 * onActivityResult to generatePDF, which writes whatever tempLogList holds at that moment.
 */
package com.peldaren.tlog.Main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.amplifyframework.api.graphql.GraphQLOperation;
import com.amplifyframework.api.graphql.GraphQLRequest;
import com.amplifyframework.api.graphql.PaginatedResult;
import com.amplifyframework.api.graphql.SubscriptionType;
import com.amplifyframework.api.graphql.model.ModelMutation;
import com.amplifyframework.api.graphql.model.ModelPagination;
import com.amplifyframework.api.graphql.model.ModelQuery;
import com.amplifyframework.api.graphql.model.ModelSubscription;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.datastore.generated.model.NotificationsRecord;
import com.amplifyframework.datastore.generated.model.TLOGDevice;
import com.amplifyframework.datastore.generated.model.TemperatureLog;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;
import com.peldaren.tlog.Dialogs.BatteryFullDialog;
import com.peldaren.tlog.Dialogs.BatteryLowDialog;
import com.peldaren.tlog.Dialogs.CleaningDialog;
import com.peldaren.tlog.Dialogs.TempAlertDialog;
import com.peldaren.tlog.Helpers.Constants;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.R;
import com.peldaren.tlog.adapters.DevicesInfoAdapter;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Keeps the state that the callbacks share: the selected device, the current date range, and the
 * readings list. The range fields are replaced each time the picker is confirmed. selectedDevice
 * is replaced on every applied notification change.
 */
public class DeviceInfoActivity extends AppCompatActivity {
    private static final String TAG = "DeviceInfoActivity";
    /**
     * Filled by getIntentData, or on the notification path by the fetch-by-id callback, and only
     * when that fetch returns data.
     */
    private TLOGDevice selectedDevice;
    private TextView selectedDateTextView, deviceNameTextView, totalReadingsTextView;
    private ImageView settingsImageButton, noLogsFoundImageView;
    private SwitchCompat notificationStateSwitch;
    private FloatingActionButton exportButton;
    private LottieAnimationView animationView;
    /**
     * Bounds of the range that is queried. They are kept as local-time Calendars and converted to
     * UTC text only when getTempLogsFromServer builds the query.
     */
    private Calendar startDate, endDate;
    /**
     * tlogdeviceID filters both the paged query and the subscription. It is set synchronously in
     * onCreate on both paths, so the load can start before the device fetch returns.
     */
    private String tlogdeviceID, detectedTemp, lowBatteryPercentage;
    private LinearLayout calenderLinearLayout;

    /**
     * Registered at the end of onCreate and used only by the settings button.
     */
    ActivityResultLauncher<Intent> settingsActivityLauncher;
    /**
     * Built in calenderSetup. Its listener is added in clickListeners, so calenderSetup has to run
     * first.
     */
    MaterialDatePicker<Pair<Long, Long>> materialDatePicker;

    /** Changed on the main thread only. */
    private List<TemperatureLog> tempLogList;
    /** Counts the loads of readings started; the pages of an earlier load are dropped. */
    private int logsLoad;
    /**
     * Kept only so that onDestroy can cancel the subscription.
     */
    private GraphQLOperation<TemperatureLog> tempRecordsSubscription;
    private RecyclerView deviceInfoRecyclerView;
    private DevicesInfoAdapter deviceInfoAdapter;

    /**
     * The timestamp is taken when the activity instance is created, not when the export runs, so
     * every export from this screen is named with the same "Tlog" plus timestamp.
     */
    String fileName = new SimpleDateFormat(
            "yyyyMMddHHmmss").format(new Date());
    /**
     * Request code that onActivityResult matches to recognise the folder picker's result.
     */
    private static final int SELECT_FOLDER_CODE = 1;


    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        Toolbar toolbar = findViewById(R.id.deviceInfoToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        // Order matters. initViews creates tempLogList before the adapter wraps it, and
        // calenderSetup builds the picker that clickListeners attaches to.
        initViews();
        calenderSetup();

        // The adapter holds this same list instance, so later adds, clears and sorts on
        // tempLogList show up once the matching notify call is made.
        deviceInfoAdapter = new DevicesInfoAdapter(tempLogList, getApplication());
        deviceInfoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceInfoRecyclerView.setAdapter(deviceInfoAdapter);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");

        // With no "type" extra the screen was opened with a serialized device. Otherwise only the
        // device id arrives, together with the notification details.
        if (type == null) {
            getIntentData(intent);
        } else {
            tlogdeviceID = intent.getStringExtra("tlogdeviceID");

            // The fetch runs asynchronously, and onCreate carries on. The reading load below
            // therefore starts with only tlogdeviceID known.
            Amplify.API.query(ModelQuery.get(TLOGDevice.class, tlogdeviceID),
                    response -> {
                        if (response.hasData()) {
                            selectedDevice = response.getData();

                            runOnUiThread(() -> {
                                // The listener is already attached here: showing the fetched state
                                // must not count as the user's change.
                                notificationStateSwitch.setOnCheckedChangeListener(null);
                                notificationStateSwitch.setChecked(selectedDevice.getNotificationState());
                                notificationStateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setNotificationState(isChecked));
                                deviceNameTextView.setText(selectedDevice.getDeviceName());

                                // A type that matches none of the four constants shows no dialog.
                                // type is non-null here, because this branch only runs when it was
                                // present.
                                switch (type) {
                                    case Constants.TEMP_ALERT_NOTIFICATION: {
                                        detectedTemp = intent.getStringExtra("detectedTemp");
                                        // The detected temperature is passed to the dialog as the
                                        // raw string from the extra.
                                        new TempAlertDialog(this).showDialog(detectedTemp);
                                        break;
                                    }
                                    case Constants.LOW_BATTERY_NOTIFICATION: {
                                        lowBatteryPercentage = intent.getStringExtra("lowBatteryPercentage");
                                        new BatteryLowDialog(this).showDialog(lowBatteryPercentage);
                                        break;
                                    }
                                    case Constants.BATTERY_FULL_NOTIFICATION: {
                                        new BatteryFullDialog(this).showDialog();
                                        break;
                                    }
                                    case Constants.CLEANING_NOTIFICATION: {
                                        // The cleaning dialog is the only one that receives the
                                        // device id.
                                        new CleaningDialog(this).showDialog(tlogdeviceID);
                                        break;
                                    }
                                }

                            });

                        } else {
                            Log.e(TAG, "Device Not Found");
                            finish();
                        }
                    },
                    e -> {
                        Log.e(TAG, e.toString(), e);
                        // A failed fetch leaves no device either.
                        finish();
                    });
        }
        // The switch listener is attached here, after getIntentData has already set the switch.
        // Because of that, the initial setChecked on that path does not call setNotificationState;
        // the push path sets the switch with the listener detached.
        clickListeners();

        // The animation stays visible until the last page of the load arrives or the query fails,
        // because only those paths hide it.
        animationView.playAnimation();
        animationView.setVisibility(View.VISIBLE);
        getTempLogsFromServer();
        subscribeToTempRecords();

        // The settings screen can close this screen too, by returning RESULT_OK with a "code"
        // extra of ACTIVITY_FINISH_CODE. A missing extra reads as -1 and is ignored.
        settingsActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    int code = result.getData().getIntExtra("code", -1);
                    if (code == Constants.ACTIVITY_FINISH_CODE) finish();
                }
            }
        });

    }

    /**
     * Called by the switch listener. Turning notifications off first asks for confirmation;
     * turning them on applies at once. Each applied change sends two mutations: an update of the
     * device and a new NotificationsRecord carrying the stored subscription id. Neither is
     * awaited, and their callbacks only log. The local selectedDevice is replaced before either
     * response arrives.
     */
    private void setNotificationState(boolean isChecked) {
        if (!isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.disable_notifications));
            builder.setMessage(getString(R.string.disabling_notifications_means_you_won_t_receive_any_alarms_are_you_sure_you_want_to_proceed));
            // Not cancelable, so the dialog closes only through one of its two buttons. Each
            // button either restores the switch or applies the change, so the switch is never left
            // off without a decision.
            builder.setCancelable(false);
            // The positive button is the one labelled "Cancel". "Disable" sits on the negative
            // button, which is coloured red after the dialog is shown.
            builder.setPositiveButton("Cancel", (dialog, which) -> {
                // Putting the switch back is not a change, so it is set with the listener detached.
                notificationStateSwitch.setOnCheckedChangeListener(null);
                notificationStateSwitch.setChecked(true);
                notificationStateSwitch.setOnCheckedChangeListener((buttonView, checked) -> setNotificationState(checked));
                dialog.dismiss();
            });
            builder.setNegativeButton("Disable", (dialog, which) -> {
                // copyOfBuilder keeps every other field of selectedDevice. selectedDevice is
                // replaced with the updated copy, which the settings screen is handed.
                TLOGDevice tlogDeviceUpdated = selectedDevice.copyOfBuilder()
                        .notificationState(false)
                        .build();
                selectedDevice = tlogDeviceUpdated;

                Amplify.API.mutate(
                        ModelMutation.update(tlogDeviceUpdated),
                        response -> {
                            if (response.hasData())
                                Log.i(TAG, "Updated Device: " + response.getData());
                        },
                        error -> Log.e(TAG, "Update failed", error)
                );

                // selectedDevice has already been replaced here, but the copy keeps the same id,
                // so the record points at the same device.
                NotificationsRecord notificationsRecord = NotificationsRecord.builder()
                        .subId(SharedPrefManager.getInstance(getApplicationContext()).getSubId())
                        .notificationMessage("Notifications turned Off")
                        .tlogdeviceId(selectedDevice.getId())
                        .build();

                Amplify.API.mutate(
                        ModelMutation.create(notificationsRecord),
                        response -> {
                            if (response.hasData())
                                Log.i(TAG, "Record: " + response.getData());
                        },
                        error -> Log.e(TAG, "Create failed", error));

            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // getButton returns the button only after show() has created the dialog's views, so
            // this line has to follow show().
            alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.red));

        } else {
            // Turning notifications on needs no confirmation. The steps mirror the "Disable"
            // branch with the state set to true.
            TLOGDevice tlogDeviceUpdated = selectedDevice.copyOfBuilder()
                    .notificationState(true)
                    .build();
            selectedDevice = tlogDeviceUpdated;

            Amplify.API.mutate(
                    ModelMutation.update(tlogDeviceUpdated),
                    response -> {
                        if (response.hasData())
                            Log.i(TAG, "Updated Device: " + response.getData());
                    },
                    error -> Log.e(TAG, "Update failed", error)
            );

            NotificationsRecord notificationsRecord = NotificationsRecord.builder()
                    .subId(SharedPrefManager.getInstance(getApplicationContext()).getSubId())
                    .notificationMessage("Notifications turned On")
                    .tlogdeviceId(selectedDevice.getId())
                    .build();

            Amplify.API.mutate(
                    ModelMutation.create(notificationsRecord),
                    response -> {
                        if (response.hasData())
                            Log.i(TAG, "Record: " + response.getData());
                    },
                    error -> Log.e(TAG, "Create failed", error));
        }

    }


    @Override
    protected void onDestroy() {
        // Cancelling stops server callbacks from touching this activity's list and views after it
        // is destroyed.
        if (tempRecordsSubscription != null) tempRecordsSubscription.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void initViews() {
        selectedDateTextView = findViewById(R.id.selectedTimeTextView);
        settingsImageButton = findViewById(R.id.settingsButton);
        deviceNameTextView = findViewById(R.id.deviceNameTextView);
        calenderLinearLayout = findViewById(R.id.calenderLinearLayout);
        noLogsFoundImageView = findViewById(R.id.noLogsFoundImageView);
        exportButton = findViewById(R.id.exportFloatingButton);
        totalReadingsTextView = findViewById(R.id.totalReadingsTextView);
        notificationStateSwitch = findViewById(R.id.notificationStateSwitch);
        deviceInfoRecyclerView = findViewById(R.id.devicesInfoRecyclerview);
        // The list is created here rather than at the field, so it exists before onCreate hands it
        // to the adapter.
        tempLogList = new ArrayList<>();
        animationView = findViewById(R.id.deviceInfoAnimationView);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void clickListeners() {
        calenderLinearLayout.setOnClickListener(v -> {
            // The isAdded check keeps a quick second tap from adding the same picker fragment
            // again while it is already showing.
            if (!materialDatePicker.isAdded())
                materialDatePicker.show(DeviceInfoActivity.this.getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
        });

        materialDatePicker.addOnPositiveButtonClickListener(selection -> {
            // Either end of the pair can be null, in which case the selection is ignored and the
            // current range stays as it was.
            if (selection.first != null && selection.second != null) {
                selectedDateTextView.setText(materialDatePicker.getHeaderText());

                // The picker's millis are UTC midnights. They are moved to the same days' local
                // midnights, then clamped in the device's time zone: the start to 00:00:00.000 and
                // the end to 23:59:59.999. This way both selected days are fully covered.
                startDate = Calendar.getInstance();
                // Example: the picker returns 00:00 UTC on a day. At UTC+05:30 the offset is
                // 19,800,000 ms, so subtracting it gives 18:30 UTC the previous day, which is
                // 00:00 local on the picked day. At UTC−05:00 the offset is negative, so five
                // hours are added instead.
                startDate.setTimeInMillis(selection.first - TimeZone.getDefault().getOffset(selection.first));
                startDate.set(Calendar.HOUR_OF_DAY, 00);
                startDate.set(Calendar.MINUTE, 00);
                startDate.set(Calendar.SECOND, 00);
                startDate.set(Calendar.MILLISECOND, 00);

                endDate = Calendar.getInstance();
                endDate.setTimeInMillis(selection.second - TimeZone.getDefault().getOffset(selection.second));
                endDate.set(Calendar.HOUR_OF_DAY, 23);
                endDate.set(Calendar.MINUTE, 59);
                endDate.set(Calendar.SECOND, 59);
                endDate.set(Calendar.MILLISECOND, 999);

                animationView.playAnimation();
                animationView.setVisibility(View.VISIBLE);

                // Clearing here, together with the counter bump in getTempLogsFromServer, stops
                // rows from the earlier range from mixing with the new one.
                tempLogList.clear();
                // This listener already runs on the main thread, so runOnUiThread runs the refresh
                // immediately.
                runOnUiThread(() -> {
                    if (deviceInfoAdapter != null) {
                        deviceInfoAdapter.notifyDataSetChanged();
                    }
                });

                getTempLogsFromServer();
            }
        });

        settingsImageButton.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), DeviceSettingActivity.class);
            // The serialized extra carries the latest local copy, including any notification
            // change made on this screen.
            intent.putExtra("tlogdevice", selectedDevice);
            settingsActivityLauncher.launch(intent);
        });

        exportButton.setOnClickListener(v -> {
            // The 900 passed to Snackbar.make is a custom duration in milliseconds.
            if (tempLogList.size() == 0) Snackbar.make(exportButton,
                            R.string.no_logs_to_export, 900)
                    .setAction("Action", null)
                    .setTextColor(Color.WHITE)
                    .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                    .show();
            else startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), SELECT_FOLDER_CODE);
        });
        notificationStateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setNotificationState(isChecked));

    }

    private void getIntentData(Intent intent) {
        // The caller must put a TLOGDevice under "tlogdevice". This path has no fallback for a
        // missing extra.
        selectedDevice = (TLOGDevice) intent.getSerializableExtra("tlogdevice");
        tlogdeviceID = selectedDevice.getId();

        notificationStateSwitch.setChecked(selectedDevice.getNotificationState());
        deviceNameTextView.setText(selectedDevice.getDeviceName());
    }


    @SuppressLint("SimpleDateFormat")
    private void calenderSetup() {
        // Example: opened on a day at 14:25. dateFrom moves to the same time seven days back, and
        // the picker is preselected with those two instants. The adjustments below then set the
        // start to 00:00 on that earlier day and the end to 00:00 the day after today.
        Calendar dateTo = Calendar.getInstance();
        Calendar dateFrom = Calendar.getInstance();
        dateFrom.add(Calendar.DAY_OF_MONTH, -7);

        MaterialDatePicker.Builder<Pair<Long, Long>> materialDateBuilder = MaterialDatePicker.Builder.dateRangePicker();
        materialDateBuilder.setTheme(R.style.MaterialCalendarTheme);
        materialDateBuilder.setSelection(new Pair<>(dateFrom.getTimeInMillis(),
                dateTo.getTimeInMillis()));

        materialDatePicker = materialDateBuilder.build();

        // Move the end one day ahead so that all of today is included.
        dateTo.add(Calendar.DAY_OF_MONTH, 1);

        // The defaults run from 00:00 seven days ago up to 00:00 tomorrow, covering eight calendar
        // days including today. The picker's preselection was copied as longs above, so these
        // adjustments do not change it.
        startDate = dateFrom;
        endDate = dateTo;

        startDate.set(Calendar.HOUR_OF_DAY, 00);
        startDate.set(Calendar.MINUTE, 00);
        startDate.set(Calendar.SECOND, 00);
        startDate.set(Calendar.MILLISECOND, 00);

        endDate.set(Calendar.HOUR_OF_DAY, 00);
        endDate.set(Calendar.MINUTE, 00);
        endDate.set(Calendar.SECOND, 00);
        endDate.set(Calendar.MILLISECOND, 00);
    }


    @SuppressLint("SimpleDateFormat")
    public void getTempLogsFromServer() {
        // Both bounds are written in UTC, with millisecond precision and a "+0000" offset suffix,
        // as the created-at filter receives them.
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The counter is incremented before the first request, so listNextPageRecursively captures
        // the new load's number.
        logsLoad++;
        listNextPageRecursively(
                ModelQuery.list(TemperatureLog.class,
                        TemperatureLog.TLOGDEVICE_ID.eq(tlogdeviceID)
                                .and(TemperatureLog.CREATED_AT.between(isoDateFormat.format(startDate.getTime()), isoDateFormat.format(endDate.getTime()))),
                        ModelPagination.limit(5000))
        );
    }

    /**
     * Each page is appended to tempLogList, and the next page is requested until hasNextResult is
     * false. Only then is the list sorted and the UI refreshed, once. A response without data ends
     * the chain with the animation still showing. On error, any rows already appended are kept.
     * Pages are taken on the main thread, where a page of a load that a newer one has replaced is
     * dropped.
     */
    private void listNextPageRecursively(GraphQLRequest<PaginatedResult<TemperatureLog>> request) {
        // The counter is read when the request is sent. The next page is requested only after the
        // check below passes, so a chain keeps its number until a newer load increments the
        // counter.
        int load = logsLoad;
        Amplify.API.query(
                request, response -> {
                    if (response.hasData()) runOnUiThread(() -> {
                        // Example: a range confirmed as load 2 is followed by another as load 3.
                        // When a page for load 2 arrives, 2 differs from 3, so the page is
                        // discarded and no further page of load 2 is requested.
                        if (load != logsLoad) return;
                        for (TemperatureLog temperatureLog : response.getData()) {
                            tempLogList.add(temperatureLog);
                        }
                        if (response.getData().hasNextResult())
                            listNextPageRecursively(response.getData().getRequestForNextResult());
                        else {
                            // Sorts by the created-at text in descending order, which puts the
                            // newest reading first when every stamp has the same format.
                            tempLogList.sort(Comparator.comparing(TemperatureLog::getCreatedAt).reversed());
                            if (deviceInfoAdapter != null) {
                                deviceInfoAdapter.notifyDataSetChanged();
                            }
                            // An empty result shows the no-logs image; any rows hide it.
                            if (tempLogList.size() == 0) noLogsFoundImageView.setVisibility(View.VISIBLE);
                            else noLogsFoundImageView.setVisibility(View.GONE);
                            totalReadingsTextView.setText(String.format(Locale.US, "%s: %d", getString(R.string.total_readings), tempLogList.size()));

                            if (animationView.isAnimating()) animationView.cancelAnimation();
                            animationView.setVisibility(View.GONE);
                        }
                    });
                },
                error -> {
                    // The failure callback does not run on the main thread, so the view changes
                    // are posted there.
                    runOnUiThread(() -> {
                        if (animationView.isAnimating()) animationView.cancelAnimation();
                        animationView.setVisibility(View.GONE);
                        noLogsFoundImageView.setVisibility(View.VISIBLE);
                    });
                    Log.e(TAG, "Query failure");
                }
        );
    }


    /**
     * This receives creations of every TemperatureLog, filters them by tlogdeviceID on the client,
     * and ignores the selected date range. Matching records go to the top. onDestroy cancels it.
     */
    public void subscribeToTempRecords() {
        tempRecordsSubscription = Amplify.API.subscribe(
                ModelSubscription.of(TemperatureLog.class, SubscriptionType.ON_CREATE),
                onEstablished -> Log.i(TAG, "Subscription established"),
                onCreated -> {
                    // The device id is compared on the callback thread. Only the list change moves
                    // to the main thread, which keeps the rule on tempLogList.
                    if (onCreated.getData().getTlogdeviceId().equals(tlogdeviceID)) {
                        runOnUiThread(() -> {
                            // The reading is inserted at index 0 without re-sorting, as the newest
                            // entry, whatever range is selected. The total count rises by one.
                            tempLogList.add(0, onCreated.getData());
                            // Notifying one insertion animates just the new row. Scrolling to 0
                            // then brings it into view.
                            deviceInfoAdapter.notifyItemInserted(0);
                            deviceInfoRecyclerView.scrollToPosition(0);
                            noLogsFoundImageView.setVisibility(View.GONE);
                            totalReadingsTextView.setText(String.format(Locale.US, "%s: %d", getString(R.string.total_readings), tempLogList.size()));
                        });
                    }
                },
                onFailure -> Log.e(TAG, "Subscription failed", onFailure),
                () -> Log.i(TAG, "Subscription completed")
        );
    }


    @SuppressLint("SimpleDateFormat")
    public void generatePDF(Uri uri) throws FileNotFoundException {
        DocumentFile pickedDir = DocumentFile.fromTreeUri(this, uri);
        // The file goes into the picked folder tree with a PDF MIME type.
        DocumentFile newFile = pickedDir.createFile("application/pdf", "Tlog" + fileName + ".pdf");

        // The stream feeds the iText writer chain. doc.close() at the end finishes the PDF and
        // closes the writer and its stream.
        OutputStream outputStream = getContentResolver().openOutputStream(newFile.getUri());
        PdfWriter pdfWriter = new PdfWriter(outputStream);
        PdfDocument pdfDocument = new PdfDocument(pdfWriter);
        Document doc = new Document(pdfDocument);
        doc.setMargins(10f, 15f, 10f, 15f);

        Drawable logoDrawable = ContextCompat.getDrawable(this, R.drawable.logo);

        if (logoDrawable != null) {
            // The cast requires the logo resource to be a bitmap drawable.
            Bitmap bitmap = ((BitmapDrawable) logoDrawable).getBitmap();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            ImageData imageData = ImageDataFactory.create(stream.toByteArray());
            Image image = new Image(imageData);
            // The logo is drawn at a fixed 120 by 200 points, whatever the bitmap's own aspect
            // ratio.
            image.setHeight(200f);
            image.setWidth(120f);
            image.setMarginBottom(50f);
            doc.add(image);
        }

        Date todayDate = Calendar.getInstance().getTime();

        String todayDateText = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(todayDate);

        Paragraph exportedOnParagraph = new Paragraph(getString(R.string.exported_on) + " " + todayDateText).setItalic();
        doc.add(exportedOnParagraph);

        // Uses whatever the range label says at the moment. The label is set from the picker
        // header only after a range has been confirmed.
        Paragraph dateRangeParagraph = new Paragraph(getString(R.string.date_range) + " " + selectedDateTextView.getText().toString()).setItalic();
        doc.add(dateRangeParagraph);

        // Four columns, matching the four header cells and the four cells added for each reading.
        float[] columnWidths = new float[4];
        Table table = new Table(columnWidths).useAllAvailableWidth();
        table.setMarginTop(0f);
        table.setMarginBottom(0f);

        // An empty cell spanning all four columns is added first, ahead of the header cells.
        Cell cell = new Cell(0, 4);
        cell.setTextAlignment(TextAlignment.CENTER);
        cell.setPadding(4f);

        table.addCell(cell);
        table.addCell("S.No");
        table.addCell("Temperature");
        table.addCell("Device Name");
        table.addCell("Timestamp");

        // Each reading fills exactly one row, so the four addCell calls must keep the same order
        // as the header.
        for (int i = 0; i < tempLogList.size(); i++) {
            // The pattern needs exactly three fraction digits and an offset such as "Z". A stamp
            // in another form throws, and onActivityResult turns that into the failure snackbar.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX");
            LocalDateTime parsed = OffsetDateTime.parse(tempLogList.get(i).getCreatedAt(), formatter)
                    .atZoneSameInstant(ZoneId.systemDefault())
                    .toLocalDateTime();

            // Example: a reading at 14:05 local time is shown as "2:05 PM" after the day, month
            // and year in an English locale.
            DateTimeFormatter instantFormat = DateTimeFormatter.ofPattern("d MMM yyyy, h:mm a", Locale.getDefault());

            // Values are added directly since the timestamp and device name may contain commas.
            table.addCell("" + (i + 1));
            table.addCell("" + tempLogList.get(i).getTemp());
            // Every row repeats the selected device's name, because all readings belong to that
            // one device.
            table.addCell("" + selectedDevice.getDeviceName());
            table.addCell("" + parsed.format(instantFormat));
        }

        doc.add(table);
        doc.close();

        // Shown only after close() returns, so it follows a fully written file.
        Snackbar.make(exportButton, R.string.pdf_file_exported_successfully, 900)
                .setAction("Action", null)
                .setTextColor(Color.WHITE)
                .setBackgroundTint(ContextCompat.getColor(this, R.color.green))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (requestCode == SELECT_FOLDER_CODE && resultCode == Activity.RESULT_OK)
            try {
                Uri uri = result.getData();

                if (uri != null) generatePDF(uri);
            } catch (Exception e) {
                Snackbar.make(exportButton, "Export Failed! Please try again!", 1200)
                        .setAction("Action", null)
                        .setTextColor(Color.WHITE)
                        .setBackgroundTint(ContextCompat.getColor(this, R.color.snackbar_color))
                        .show();
                // The failure reaches the log only through this stack trace; the user sees just
                // the snackbar.
                e.printStackTrace();
            }

    }
}
