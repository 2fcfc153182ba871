package com.cynovia.api.bluetooth;

/**
 * The event that requests to send data to the remote device.
 */
public class ADBluetoothSendEvent {
    private final byte[] mData;

    public ADBluetoothSendEvent(byte[] data) {
        mData = data;
    }

    /**
     * Package-private: code outside this package cannot read the payload back.
     */
    byte[] getData() {
        return mData;
    }
}
