/*
 * An immutable event that holds one boolean discovering flag; only code in this package can create
 * it, and subscribers read the flag back.
 */
package com.cynovia.api.bluetooth;

/**
 * The event of Bluetooth discovering status changed.
 */
public class ADBluetoothDiscoveringStatusChangedEvent {
    private final boolean mDiscoveringStatus;

    ADBluetoothDiscoveringStatusChangedEvent(boolean discoveringStatus) {
        mDiscoveringStatus = discoveringStatus;
    }

    public boolean getDiscoveringStatus() {
        return mDiscoveringStatus;
    }
}
