/*
 * Drives a BLE serial link through a fixed chain of GATT callbacks. connect opens the link, the
 * connected state starts service discovery, discovery finds the write and notify characteristics
 * and writes the notification descriptor, and only a successful descriptor write marks the socket
 * connected and reports onSerialConnect. write splits outgoing bytes into queued pieces and sends
 * one at a time, with each onCharacteristicWrite releasing the next. Failures go through
 * onConnectError or onIoError, which tear the link down and then report to the listener captured
 * beforehand; the connected flag decides which of the two a dropped link counts as.
 */
package com.peldaren.tlog.BLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.peldaren.tlog.Helpers.Constants;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial link over BLE GATT (Nordic UART service): bytes written go to the logger's write
 * characteristic in pieces of at most 20 bytes, and notifications of its notify characteristic
 * arrive as onSerialRead. Every event is reported to the listener given to connect.
 */
@SuppressLint("MissingPermission")
public class SerialSocket extends BluetoothGattCallback {

    static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable-notification
     * value to it makes the logger send notifications.
     */
    static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * A write carries the default ATT MTU (23) less its 3-byte header.
     */
    private static final int PAYLOAD_SIZE = 20;

    /**
     * Pieces waiting to be sent; writePending stays true while one is in flight, so at most one
     * GATT write is outstanding.
     */
    private final ArrayDeque<byte[]> writeQueue = new ArrayDeque<>();
    private SerialListener listener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic, notifyCharacteristic;
    private boolean writePending;
    private boolean connected;

    public void connect(Context context, SerialListener listener, BluetoothDevice device) throws IOException {
        // A second connect on the same socket is refused until disconnect has cleared gatt.
        if (gatt != null)
            throw new IOException("already connected");
        this.listener = listener;
        Log.d(Constants.TAG, "connect " + device.getAddress());
        // autoConnect false requests a direct connection attempt, and TRANSPORT_LE keeps dual-mode
        // devices on BLE.
        gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null)
            throw new IOException("connectGatt failed");
    }

    public void disconnect() {
        Log.d(Constants.TAG, "disconnect");
        // With the listener cleared, callbacks that still arrive after a disconnect report
        // nothing.
        listener = null;
        connected = false;
        writeQueue.clear();
        writePending = false;
        // Cleared first: gatt.disconnect() may report the disconnection before it returns.
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            g.disconnect();
            // close releases the GATT client; because gatt is already null, connect can be called
            // again.
            g.close();
        }
    }

    public void write(byte[] data) throws IOException {
        if (!connected || writeCharacteristic == null)
            throw new IOException("not connected");
        // For example, 45 bytes become pieces of 20, 20 and 5 taken at offsets 0, 20 and 40; an
        // empty array adds no piece.
        for (int i = 0; i < data.length; i += PAYLOAD_SIZE)
            writeQueue.add(Arrays.copyOfRange(data, i, Math.min(i + PAYLOAD_SIZE, data.length)));
        // If a piece is already in flight, the new pieces wait behind it and are sent from
        // onCharacteristicWrite.
        if (!writePending)
            writeNext();
    }

    /**
     * Writes the next queued piece; the following one waits for onCharacteristicWrite.
     */
    private void writeNext() {
        byte[] piece = writeQueue.poll();
        // An empty queue ends the chain by clearing writePending, so the next write starts sending
        // again.
        writePending = piece != null;
        if (piece == null || gatt == null)
            return;
        boolean started;
        // From Android 13 the value is passed with the call, which returns a status code; earlier
        // releases take the value set on the characteristic and return a boolean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = gatt.writeCharacteristic(writeCharacteristic, piece,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS;
        } else {
            writeCharacteristic.setValue(piece);
            started = gatt.writeCharacteristic(writeCharacteristic);
        }
        // A write that never starts gets no onCharacteristicWrite, so it is treated as a lost
        // link.
        if (!started)
            onIoError(new IOException("write failed"));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.d(Constants.TAG, "connected, discovering services");
            if (!gatt.discoverServices())
                onConnectError(new IOException("discoverServices failed"));
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Before onDescriptorWrite sets connected, a drop means setup failed; after it, the
            // link was lost mid-session.
            if (connected)
                onIoError(new IOException("gatt disconnected, status " + status));
            else
                onConnectError(new IOException("gatt connection failed, status " + status));
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
            onConnectError(new IOException("serial service not found"));
            return;
        }
        writeCharacteristic = service.getCharacteristic(WRITE_UUID);
        notifyCharacteristic = service.getCharacteristic(NOTIFY_UUID);
        BluetoothGattDescriptor cccd = notifyCharacteristic == null ? null : notifyCharacteristic.getDescriptor(CCCD_UUID);
        // Notifications must be enabled both locally, here, and on the logger, through the
        // descriptor write below.
        if (writeCharacteristic == null || cccd == null || !gatt.setCharacteristicNotification(notifyCharacteristic, true)) {
            onConnectError(new IOException("serial characteristics not found"));
            return;
        }
        // The link counts as connected once the logger accepted notifications (onDescriptorWrite).
        boolean started;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = gatt.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == BluetoothGatt.GATT_SUCCESS;
        } else {
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            started = gatt.writeDescriptor(cccd);
        }
        if (!started)
            onConnectError(new IOException("enabling notifications failed"));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Only the notification descriptor's write finishes setup; writes to other descriptors are
        // ignored.
        if (!CCCD_UUID.equals(descriptor.getUuid()))
            return;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            onConnectError(new IOException("enabling notifications failed, status " + status));
            return;
        }
        // From this point write accepts data.
        connected = true;
        if (listener != null)
            listener.onSerialConnect();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed piece drops the link, and disconnect discards the pieces still queued.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            onIoError(new IOException("write failed, status " + status));
            return;
        }
        writeNext();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Notifications from other characteristics, or ones that arrive after disconnect cleared
        // the listener, are dropped.
        if (NOTIFY_UUID.equals(characteristic.getUuid()) && listener != null)
            listener.onSerialRead(value);
    }

    /**
     * Called instead of the three-argument form before Android 13.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Reads the value from the characteristic and passes it to the three-argument form, so
        // both paths report data the same way.
        onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
    }

    private void onConnectError(Exception e) {
        // Taken before disconnect clears listener, so the error still reaches the listener given
        // to connect.
        SerialListener l = listener;
        disconnect();
        if (l != null)
            l.onSerialConnectError(e);
    }

    private void onIoError(Exception e) {
        // Same order as onConnectError, but the error is reported as an I/O error.
        SerialListener l = listener;
        disconnect();
        if (l != null)
            l.onSerialIoError(e);
    }
}
