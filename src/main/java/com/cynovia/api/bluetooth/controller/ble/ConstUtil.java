/*
 * Holds the shared log tag, the broadcast action sent on every GATT connection state change, and
 * fixed service and characteristic UUIDs that can be passed to the read and write methods.
 */
package com.cynovia.api.bluetooth.controller.ble;

import java.util.UUID;

public class ConstUtil {

	public static final String TAG = "BLEConnection";

	public static final String ACTION_GATT_CONNECTION_STAETE = "bletoolkit.ACTION_GATT_CONNECTION_STAETE";

	// ------ UUID ------

	// Service UUID
	public final static UUID UUID_SERVICE = UUID
            .fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
	
	public final static UUID UUID_CHARACTERISTIC_TRANS_RX = UUID
			.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
	
	public final static UUID UUID_CHARACTERISTIC_TRANS_TX = UUID
			.fromString("49535343-1E4D-4BD9-BA61-23C647249616");


	
}
