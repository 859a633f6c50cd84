/*
 * Callbacks through which Scanner hands over name-matched BLE devices and reports when scanning
 * starts and stops.
 */
package com.peldaren.tlog.BLE;

import android.bluetooth.BluetoothDevice;

public interface ScanResultsConsumer {
    void candidateDevice(BluetoothDevice dev, byte[] scanRecord, int rssi);
    void scanningStarted();
    void scanningStopped();
}
