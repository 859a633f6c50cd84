/*
 * Callbacks for a serial link: connection outcome, incoming bytes and I/O failures.
 */
package com.peldaren.tlog.BLE;

public interface SerialListener {
    void onSerialConnect();
    void onSerialConnectError(Exception e);
    void onSerialRead(byte[] data);
    void onSerialIoError(Exception e);
}
