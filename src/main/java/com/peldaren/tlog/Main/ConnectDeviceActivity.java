/*
 * Lists nearby loggers found by a Bluetooth scan and passes the chosen one on. Tapping scan checks
 * permissions, that an adapter exists and that Bluetooth is on, then clears the list and starts
 * Scanner with this activity as consumer. candidateDevice adds each new address once on the UI
 * thread, while scanningStarted and scanningStopped toggle the button. Tapping a row stops any
 * scan and launches AddDeviceActivity with the device's name and address, and a result carrying
 * the finish code closes this screen. Scanning also stops whenever the screen stops.
 */
package com.peldaren.tlog.Main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldaren.tlog.BLE.ScanResultsConsumer;
import com.peldaren.tlog.BLE.Scanner;
import com.peldaren.tlog.Helpers.Constants;
import com.peldaren.tlog.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Scans for loggers over BLE and lists the ones Scanner accepts. Picking one opens
 * AddDeviceActivity for its name and address; this screen closes when that one returns
 * Constants.ACTIVITY_FINISH_CODE.
 */
@SuppressLint("MissingPermission")
public class ConnectDeviceActivity extends AppCompatActivity implements ScanResultsConsumer {

    /**
     * Duration handed to Scanner.startScanning for each scan.
     */
    private static final long SCAN_DURATION = 10000;
    /**
     * Request code attached to the permission request.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 2;

    private Button scanButton;
    private Scanner scanner;
    /**
     * Shared by candidateDevice and the adapter; it changes only in startScan, a click handler,
     * and inside runOnUiThread, so always on the UI thread.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private DevicesAdapter devicesAdapter;
    private ActivityResultLauncher<Intent> addDeviceLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device);
        setSupportActionBar(findViewById(R.id.connectActivityToolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        scanButton = findViewById(R.id.scanButton);
        RecyclerView recyclerView = findViewById(R.id.availableDevicesRecyclerView);
        devicesAdapter = new DevicesAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(devicesAdapter);

        scanner = new Scanner(this);

        // AddDeviceActivity returns the finish code on every ending path, so this screen closes
        // with it.
        addDeviceLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The "code" extra defaults to -1 when absent, so a cancelled result, a missing extra
            // or any other code leaves this screen open.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null
                    && result.getData().getIntExtra("code", -1) == Constants.ACTIVITY_FINISH_CODE) {
                finish();
            }
        });

        scanButton.setOnClickListener(v -> startScan());

        // Asks for permissions as soon as the screen opens; startScan checks again because the
        // user may have refused.
        requestMissingPermissions();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any running scan while the screen is not visible.
        if (scanner.isScanning())
            scanner.stopScanning();
    }

    /**
     * Android 12 and later ask for the Bluetooth scan and connect permissions, older releases for
     * the location permission that BLE scanning needs there.
     */
    private String[] neededPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Returns true when it had to ask, so the caller stops; the answer arrives later and the user
     * taps scan again. For example, on Android 12 with scan granted and connect denied, only the
     * connect permission is requested.
     */
    private boolean requestMissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : neededPermissions()) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            return false;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        return true;
    }

    private void startScan() {
        if (requestMissingPermissions())
            return;
        // getAdapter returns null on devices without Bluetooth.
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
            return;
        }
        if (!adapter.isEnabled()) {
            // The scan does not resume on its own after the enable request; the user taps scan
            // again once Bluetooth is on.
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return;
        }
        // Each scan starts from an empty list, so devices no longer advertising drop out.
        devices.clear();
        devicesAdapter.notifyDataSetChanged();
        scanner.startScanning(this, SCAN_DURATION);
    }

    @Override
    public void candidateDevice(BluetoothDevice dev, byte[] scanRecord, int rssi) {
        // Posted to the UI thread so the list and adapter change only there, whatever thread
        // Scanner calls from.
        runOnUiThread(() -> {
            // Matches by address, so a logger reported several times in one scan is listed once.
            for (BluetoothDevice known : devices) {
                if (known.getAddress().equals(dev.getAddress()))
                    return;
            }
            devices.add(dev);
            // Notifies only the appended position, so existing rows are not rebound.
            devicesAdapter.notifyItemInserted(devices.size() - 1);
        });
    }

    @Override
    public void scanningStarted() {
        runOnUiThread(() -> scanButton.setEnabled(false));
    }

    @Override
    public void scanningStopped() {
        runOnUiThread(() -> scanButton.setEnabled(true));
    }

    private void openAddDevice(BluetoothDevice device) {
        // A running scan is stopped before leaving this screen.
        if (scanner.isScanning())
            scanner.stopScanning();
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra(AddDeviceActivity.EXTRA_NAME, device.getName());
        intent.putExtra(AddDeviceActivity.EXTRA_ID, device.getAddress());
        addDeviceLauncher.launch(intent);
    }

    private class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.connect_device_recyclerview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            BluetoothDevice device = devices.get(position);
            holder.nameTextView.setText(device.getName());
            holder.addressTextView.setText(device.getAddress());
            // Captures the device, not the position, so the click opens the device bound to this
            // row.
            holder.itemView.setOnClickListener(v -> openAddDevice(device));
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView nameTextView, addressTextView;

            ViewHolder(View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.device_name);
                // The address goes into the view whose id is textView.
                addressTextView = itemView.findViewById(R.id.textView);
            }
        }
    }
}
