package com.peldaren.tlog.BLE;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.peldaren.tlog.Helpers.Constants;

import java.util.ArrayDeque;
import java.util.function.Consumer;

/**
 * Keeps the serial link's events for the screen that uses it. SerialSocket reports to this
 * service, which hands each event on to the attached listener on the main thread. While no
 * listener is attached (the screen is stopped) the events are queued and handed on at attach.
 */
public class SerialService extends Service implements SerialListener {

    public class SerialBinder extends Binder {
        public SerialService getService() {
            return SerialService.this;
        }
    }

    private final IBinder binder = new SerialBinder();
    private final Handler mainLooper = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Consumer<SerialListener>> queue = new ArrayDeque<>();
    private SerialListener listener;
    private boolean connected;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    /**
     * Starts handing events on to the listener, which is attached from now on.
     */
    public void connect(SerialListener listener) {
        this.listener = listener;
        queue.clear();
        connected = true;
    }

    public void disconnect() {
        connected = false;
        queue.clear();
    }

    /**
     * Must be called on the main thread; queued events reach the listener before this returns.
     */
    public void attach(SerialListener listener) {
        this.listener = listener;
        while (!queue.isEmpty() && this.listener != null)
            queue.poll().accept(this.listener);
    }

    public void detach() {
        listener = null;
    }

    private void deliver(Consumer<SerialListener> event) {
        mainLooper.post(() -> {
            if (!connected)
                return;
            if (listener != null)
                event.accept(listener);
            else
                queue.add(event);
        });
    }

    @Override
    public void onSerialConnect() {
        deliver(SerialListener::onSerialConnect);
    }

    @Override
    public void onSerialConnectError(Exception e) {
        Log.d(Constants.TAG, "connect error", e);
        deliver(l -> l.onSerialConnectError(e));
    }

    @Override
    public void onSerialRead(byte[] data) {
        deliver(l -> l.onSerialRead(data));
    }

    @Override
    public void onSerialIoError(Exception e) {
        Log.d(Constants.TAG, "io error", e);
        deliver(l -> l.onSerialIoError(e));
    }
}
