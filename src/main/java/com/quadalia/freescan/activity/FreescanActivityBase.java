/*
 * Base for activities that must act as the FreescanManager's current UI context. Each start
 * registers the activity and asks the manager to check its UI status. Each stop has the manager
 * dismiss its dialog. A returning activity result registers the activity again before the base
 * class handles the result.
 */
package com.quadalia.freescan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.FreescanManager;

public class FreescanActivityBase extends BaseActivity {
    protected static final String TAG = FreescanActivityBase.class.getSimpleName();

    private FreescanManager freescanManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        freescanManager = FreescanManager.getInstance(this);
    }

    @Override
    protected void onStart() {
        ADLog.d(TAG, getClass().getName() + " onStart()");
        super.onStart();
        // The context is set before checkUIStatus, so any UI the manager shows uses this activity.
        freescanManager.setUIContext(this);
        freescanManager.checkUIStatus();
    }

    @Override
    protected void onStop() {
        ADLog.d(TAG, getClass().getName() + " onStop()");
        super.onStop();
        freescanManager.dismissUIDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ADLog.d(TAG, getClass().getName() + " onActivityResult()");
        freescanManager.setUIContext(this);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
