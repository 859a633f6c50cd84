/*
 * Runs a timed, low-latency BLE scan and forwards to a ScanResultsConsumer only the devices whose
 * advertised name contains "Frigosicuro" in either capitalization. startScanning stores the
 * consumer, posts a delayed stop on the handler and starts the platform scan. The scanning flag is
 * shared by the callback, the timed stop and stopScanning. Every change to it goes through
 * setScanning, which notifies the consumer, so a consumer must have been stored before any start
 * or stop.
 */
package com.peldaren.tlog.BLE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.peldaren.tlog.Helpers.Constants;

import java.util.ArrayList;

public class Scanner {

    @SuppressLint("MissingPermission")
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        @SuppressLint("MissingPermission")
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that arrive while the flag is false, for example after a timed or explicit
            // stop, are dropped.
            if (!scanning)
                return;
            // From Android 12 (S) on, reading scan results needs the BLUETOOTH_SCAN runtime
            // permission; without it results are silently ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // Devices that expose no name are skipped, because the name test below needs one.
            String devName = result.getDevice().getName();
            if (devName == null)
                return;
            // A name passes if it contains either spelling anywhere, so "Frigosicuro Device 7"
            // matches and "FRIGOSICURO" does not.
            if (devName.contains("Frigosicuro") || devName.contains("frigosicuro") ||
                    devName.contains("Frigosicuro Device") || devName.contains("frigosicuro Device")) {
                // Passes the raw advertisement bytes and the signal strength together with the
                // device.
                scanResultsConsumer.candidateDevice(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
            }
        }
    };

    private ScanResultsConsumer scanResultsConsumer;
    private BluetoothLeScanner scanner = null;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, so the
     * timed stop runs there.
     */
    private final Handler handler = new Handler();
    private boolean scanning = false;
    private final Context context;

    /**
     * The adapter is fetched once here; the LE scanner itself is created on the first
     * startScanning call.
     */
    public Scanner(Context c) {
        context = c;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    @SuppressLint("MissingPermission")
    public void startScanning(ScanResultsConsumer scanResultsConsumer, long duration) {
        // On S and later, a missing permission makes this a silent no-op: the consumer gets no
        // callback at all.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
        // A second request during a scan keeps the first consumer and the first timeout.
        if (scanning) {
            Log.d(Constants.TAG, "Already scanning so ignoring startScanning request");
            return;
        }
        if (scanner == null) {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
            Log.d(Constants.TAG, "Created BluetoothScanner object");
        }
        // The timed stop is posted before the scan starts. stopScanning removes it, so it cannot
        // end a later scan early. duration is in milliseconds.
        handler.postDelayed(() -> {
            if (scanning) {
                Log.d(Constants.TAG, "Stopping scanning");
                scanner.stopScan(scanCallback);
                setScanning(false);
            }
        }, duration);

        // Stored before setScanning(true), which calls straight into the consumer.
        this.scanResultsConsumer = scanResultsConsumer;
        Log.d(Constants.TAG, "Scanning");

        // An empty filter list reports every nearby device; name matching happens in the callback
        // instead.
        ArrayList<ScanFilter> filters = new ArrayList<>();
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // The flag is raised before startScan so the early-return check in the callback does not
        // drop the first results.
        setScanning(true);
        scanner.startScan(filters, scanSettings, scanCallback);
    }

    @SuppressLint("MissingPermission")
    public void stopScanning() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
        // A null token clears every pending message on this handler, including the timed stop.
        handler.removeCallbacksAndMessages(null);
        // The consumer's scanningStopped is called even when no scan was running.
        setScanning(false);
        Log.d(Constants.TAG, "Stopping scanning");
        scanner.stopScan(scanCallback);
    }

    /**
     * Each call notifies the consumer, so calling it twice with false reports scanningStopped
     * twice.
     */
    void setScanning(boolean scanning) {
        this.scanning = scanning;
        if (!scanning) {
            scanResultsConsumer.scanningStopped();
        } else {
            scanResultsConsumer.scanningStarted();
        }
    }

    public boolean isScanning() {
        return scanning;
    }

}
