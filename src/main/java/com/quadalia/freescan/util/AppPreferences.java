/*
 * Keeps one SharedPreferences store, in the private file myfreescan.app.pref, for the stored app
 * version and two read flags. Setters use commit, so each write reaches disk before the call
 * returns. Getters fall back to false for the flags and 0 for the version, which UpgradeHandler
 * treats as unset.
 */
package com.quadalia.freescan.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static final String TAG = "AppPreferences";

    public static final String PREFERENCES_FILE = "myfreescan.app.pref";
    public static final String PREF_WELCOME_READ = "pref_welcome_read";
    public static final String PREF_APP_VERSION = "pref_app_version";
    public static final String PREF_UPDATE_NOTIFY_READ = "pref_update_notify_read";

    private static AppPreferences instance;
    private SharedPreferences sharedPreferences = null;
    private Context context;

    private AppPreferences(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The context of the first call is kept; contexts passed to later calls are ignored.
     */
    public static AppPreferences getAppPref(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void setCriticalUpdateRead(boolean b) {
        sharedPreferences.edit().putBoolean(PREF_UPDATE_NOTIFY_READ, b).commit();
    }

    public boolean isCriticalUpdateRead() {
        return sharedPreferences.getBoolean(PREF_UPDATE_NOTIFY_READ, false);
    }

    public void setWelcomeRead(boolean b) {
        sharedPreferences.edit().putBoolean(PREF_WELCOME_READ, b).commit();
    }

    public boolean isWelcomeRead() {
        return sharedPreferences.getBoolean(PREF_WELCOME_READ, false);
    }

    /**
     * UpgradeHandler writes here after each finished step, along with PreferenceHelper.
     */
    public void setAppVersion(int version) {
        sharedPreferences.edit().putInt(PREF_APP_VERSION, version).commit();
    }

    public int getAppVersion() {
        return sharedPreferences.getInt(PREF_APP_VERSION, 0);
    }

}
