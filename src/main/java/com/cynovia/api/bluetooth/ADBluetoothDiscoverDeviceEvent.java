/*
 * An immutable event that carries one BluetoothDevice; only code in this package can create it,
 * and subscribers read the device back.
 */
package com.cynovia.api.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * The event of a discovered Bluetooth device.
 */
public class ADBluetoothDiscoverDeviceEvent {
    private final BluetoothDevice mBluetoothDevice;

    ADBluetoothDiscoverDeviceEvent(BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }
}
