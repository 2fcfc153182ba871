/*
 * Holds the application Context in a static field, set when the process starts, so code with no
 * Context of its own can use it and start services.
 */
package com.quadalia.freescan.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class App extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return mContext;
    }

    public boolean isNetworkAvailable() {
        return NetworkStatusUtil.isNetworkAvailable(mContext);
    }

    public static void startService(Class<?> serviceClass) {
        mContext.startService(new Intent(mContext, serviceClass));
    }
}
