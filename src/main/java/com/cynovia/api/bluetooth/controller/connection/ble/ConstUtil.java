/*
 * Constants shared by the connection code: the log tag, the GATT UUIDs that address the
 * peripheral, a scan filter list, and the action broadcast on every connection state change.
 */
package com.cynovia.api.bluetooth.controller.connection.ble;

import java.util.UUID;

public class ConstUtil {
    public static final String TAG = "BLEConnection";

    public static final UUID UUID_SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    public static final UUID UUID_CHARACTERISTIC_TRANS_RX = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    public static final UUID UUID_CHARACTERISTIC_TRANS_TX = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");

    /**
     * A 16-bit assigned number expanded with the Bluetooth base UUID.
     */
    public static final UUID UUID_SERVICE_BLOOD_PRESSURE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    public static final UUID[] SCAN_UUID = new UUID[]{UUID_SERVICE_BLOOD_PRESSURE};

    public static final String ACTION_GATT_CONNECTION_STAETE = "bletoolkit.ACTION_GATT_CONNECTION_STAETE";

}
