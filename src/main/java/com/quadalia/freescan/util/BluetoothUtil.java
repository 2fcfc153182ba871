/*
 * Overwrites the stored pass key, user name and device address in PreferenceHelper with empty
 * strings.
 */
package com.quadalia.freescan.util;

public class BluetoothUtil {

    static String TAG = "BT_SERVICE";

    public static void unbindPairedDevice() {
        PreferenceHelper ph = PreferenceHelper.getInstance();
        ph.setPassKey("");
        ph.setFreescanUserName("");
        ph.setAddress("");
    }

}
