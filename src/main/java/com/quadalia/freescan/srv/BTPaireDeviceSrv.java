/*
 * Keeps the Activity passed at construction; the protected Bluetooth device field is never set
 * here.
 */
package com.quadalia.freescan.srv;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

public class BTPaireDeviceSrv {
	String TAG = "BTPaireDeviceHelper";
	protected BluetoothDevice bluetoothDevice;
	protected Activity mContext = null;

	public BTPaireDeviceSrv(final Activity context) {
		mContext = context;
	}
}
