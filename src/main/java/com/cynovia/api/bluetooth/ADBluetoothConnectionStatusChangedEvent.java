/*
 * Immutable event carrying a connection status, posted by controllers whenever that status
 * changes.
 */
package com.cynovia.api.bluetooth;

public class ADBluetoothConnectionStatusChangedEvent {
    private final int mStatus;

    public ADBluetoothConnectionStatusChangedEvent(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
