/*
 * Base for the LE and dual-mode controllers: it stores the context and the listener for incoming
 * bytes, plus the status that subclasses update in setBluetoothConnectionStatus and check before
 * sending.
 */
package com.cynovia.api.bluetooth.controller.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public abstract class BluetoothControllerBase {

    /// 目前的系統藍芽連線狀態
    protected int mBluetoothConnectionStatus;
    protected Context context;
    protected BluetoothControllerListener bluetoothControllerListener;

    public BluetoothControllerBase(Context context) {
        this.context=context;
    }

    public void setBluetoothControllerListener(BluetoothControllerListener mListener) {
        this.bluetoothControllerListener =mListener;
    }

    abstract public void connect(BluetoothDevice device);

    abstract public boolean sendData(byte[] bytes);

    abstract public void setBluetoothConnectionStatus(int status);

}
