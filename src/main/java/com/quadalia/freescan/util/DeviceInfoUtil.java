package com.quadalia.freescan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App version and phone details sent with profile uploads and shown on the about screen.
 */
public class DeviceInfoUtil {

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The manifest's versionName, or "" when the package can't be read.
     */
    public static String getAppDisplayVersion() {
        PackageInfo packageInfo = getPackageInfo(App.getAppContext());
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    /**
     * The manifest's versionCode, or 0 when the package can't be read.
     */
    public static int getCurrentVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
