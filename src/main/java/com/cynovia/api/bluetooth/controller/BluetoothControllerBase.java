/*
 * Common base for the Bluetooth controllers. It holds the Context and an int connection status,
 * which the subclasses set and compare (0 and 2) in their own connect, send and status methods.
 */
package com.cynovia.api.bluetooth.controller;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public abstract class BluetoothControllerBase {
    protected Context context;
    protected int mBluetoothConnectionStatus;

    public BluetoothControllerBase(Context context) {
        this.context = context;
    }

    public abstract void connect(BluetoothDevice device);

    public abstract boolean sendData(byte[] data);

    public abstract void setBluetoothConnectionStatus(int status);

}
