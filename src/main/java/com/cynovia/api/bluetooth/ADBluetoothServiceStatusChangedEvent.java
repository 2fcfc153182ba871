/*
 * Immutable service-status event; getStatus is package-private, so only this package reads it.
 */
package com.cynovia.api.bluetooth;

public class ADBluetoothServiceStatusChangedEvent {
    private final int mStatus;

    public ADBluetoothServiceStatusChangedEvent(int status) {
        mStatus = status;
    }

    int getStatus() {
        return mStatus;
    }
}
