/*
 * Immutable event carrying a device key byte array, given out as the same array reference.
 */
package com.cynovia.vitascan.api;

/**
 * Freescan device key 取得事件
 */
public class ADFreeviewGetDeviceKeyEvent {

    private final byte[] mDeviceKey;

    ADFreeviewGetDeviceKeyEvent(final byte[] deviceKey) {
        mDeviceKey = deviceKey;
    }

    public byte[] getDeviceKey() {
        return mDeviceKey;
    }
}
