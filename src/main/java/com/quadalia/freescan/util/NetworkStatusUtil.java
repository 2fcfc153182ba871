/*
 * Reports whether the device has an active network that is connected or connecting, using
 * Android's ConnectivityManager; the two-argument form can also show a short toast when none is
 * found.
 */
package com.quadalia.freescan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.quadalia.freescan.R;

public class NetworkStatusUtil {
    public static boolean isNetworkAvailable(Context context, boolean showDialog) {
        boolean result = isNetworkAvailable(context);
        if (!result) {
            if (showDialog) {
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means no default network is active; that case and a network neither
        // connected nor connecting both count as unavailable.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        } else {
            return true;
        }
    }
}
