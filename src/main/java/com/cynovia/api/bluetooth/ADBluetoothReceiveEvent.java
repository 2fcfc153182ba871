package com.cynovia.api.bluetooth;

/**
 * The event of receive data from remote Bluetooth device.
 */
public class ADBluetoothReceiveEvent {
    private final byte[] mData;

    /**
     * Keeps the given array itself, so every receiver shares it rather than a copy.
     */
    public ADBluetoothReceiveEvent(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
