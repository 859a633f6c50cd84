package com.peldaren.tlog.stubs;

import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a BLE temperature logger speaking the Nordic UART service, on Robolectric's
 * Bluetooth shadows. It advertises its name to the running scans; it accepts a GATT connection
 * with the UART service (write 6E400002, notify 6E400003 with its CCCD 0x2902); it joins the
 * pieces written to it (each at most the agreed MTU less 3 bytes, 20 by default: a longer write is
 * refused) and, once they make a whole {"action": "dev_sett", ...} object holding every setting,
 * keeps it and answers {"res":"sett_sync"} on the notify characteristic if notifications are on.
 * An unreachable logger lets the connection attempt fail as Android reports a timeout.
 */
public final class LoggerStandIn {
    private static final UUID SERVICE = uart(1), RX = uart(2), TX = uart(3);
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String[] SETTINGS = {"id", "minTemp", "maxTemp", "serUpdTime", "chkTemTime", "sen_typ"};

    /** The whole messages it received, in order. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    public final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean reachable = true;

    public LoggerStandIn(String name, String address) {
        device = device(name, address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public LoggerStandIn unreachable() {
        reachable = false;
        return this;
    }

    public void advertise() {
        advertise(device);
    }

    /** Makes any device advertise its name. */
    public static void advertise(String name, String address) {
        advertise(device(name, address));
    }

    private static UUID uart(int n) {
        return UUID.fromString("6e40000" + n + "-b5a3-f393-e0a9-e50e24dcca9e");
    }

    private static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    private static BluetoothDevice device(String name, String address) {
        BluetoothDevice dev = adapter().getRemoteDevice(address);
        shadowOf(dev).setName(name);
        return dev;
    }

    /** Flags (LE general discoverable) and the complete local name, to every running scan. */
    private static void advertise(BluetoothDevice dev) {
        byte[] name = dev.getName().getBytes(UTF_8);
        byte[] adv = Arrays.copyOf(new byte[] {2, 1, 6, (byte) (name.length + 1), 9}, 5 + name.length);
        System.arraycopy(name, 0, adv, 5, name.length);
        ScanResult result = new ScanResult(dev, ScanRecord.parseFromBytes(adv), -60, SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter().getBluetoothLeScanner()).getActiveScans())
            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt sg = shadowOf(gatt);
        BluetoothGattCallback app = sg.getGattCallback();
        if (!reachable) { // Android gives up with GATT_ERROR (133)
            main.post(() -> app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        BluetoothGattService uart = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX, PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(new BluetoothGattCharacteristic(RX, PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE, PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        sg.addDiscoverableService(uart);
        sg.allowCharacteristicNotification(tx);
        sg.setGattCallback(new Link(app, tx));
        main.post(() -> sg.notifyConnection(device.getAddress()));
    }

    /** One connection, between the shadow and the app's callback. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic tx;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private int mtu = 23;
        private boolean notifying;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic tx) {
            this.app = app;
            this.tx = tx;
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }

        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, this.mtu = mtu, status); }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid()))
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] piece = c.getValue();
            if (piece.length > mtu - 3) {
                app.onCharacteristicWrite(g, c, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH);
                return;
            }
            pending.write(piece, 0, piece.length);
            take(g);
            app.onCharacteristicWrite(g, c, status);
        }

        private void take(BluetoothGatt g) {
            JSONObject message;
            try {
                message = new JSONObject(new String(pending.toByteArray(), UTF_8));
            } catch (JSONException notWholeYet) {
                return;
            }
            pending.reset();
            boolean settings = "dev_sett".equals(message.optString("action"));
            for (String field : SETTINGS) settings &= message.has(field);
            byte[] reply = "{\"res\":\"sett_sync\"}".getBytes(UTF_8);
            if (settings && notifying) main.post(() -> app.onCharacteristicChanged(g, tx, reply));
            received.add(message); // after the reply is posted: who sees it can idle for the reply
        }
    }
}
