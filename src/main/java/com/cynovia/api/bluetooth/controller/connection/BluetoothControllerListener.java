/*
 * Receives each chunk of bytes that a controller reads from the device.
 */
package com.cynovia.api.bluetooth.controller.connection;

public interface BluetoothControllerListener {

    public void onReceiveData(byte[] data);
}
