/*
 * Takes the selected event ids from the "data" bundle, saves them as unsynced events and scans for
 * the device at the saved address unless auto link-back is on. A matching device is handed to
 * FreescanDeviceController.syncData. An ACTION_SET_EVENTS broadcast shows a progress dialog the
 * user cannot dismiss. FreeScanSetAllEventDoneEvent saves the selection as the user events,
 * returns RESULT_SYNC_SUCCESS and finishes; FreeScanDisconnectEvent only closes the screen. The
 * scan starts in onStart from NONE and stops in onStop, and onDestroy clears the unsynced record.
 */
package com.quadalia.freescan.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.cynovia.api.bluetooth.ADLog;
import com.cynovia.api.bluetooth.controller.scan.BluetoothScanController;
import com.cynovia.api.bluetooth.model.FreescanDevice;
import com.quadalia.freescan.FreescanDeviceController;
import com.quadalia.freescan.R;
import com.quadalia.freescan.event.FreeScanDisconnectEvent;
import com.quadalia.freescan.event.FreeScanSetAllEventDoneEvent;
import com.quadalia.freescan.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class UpdateFreescanEventActivity extends BaseActivity {
    private static final String TAG = "UpdateEventActivity";

    /**
     * SyncPreferredEventsActivity checks for this code and closes itself as well.
     */
    public static final int RESULT_SYNC_SUCCESS = 1001;

    private BluetoothScanController bluetoothScanController;

    private ProgressDialog progressDialog;
    private FreescanDevice targetFreescanDevice;

    private ArrayList<String> selectedEvent = new ArrayList<>();
    private boolean isRegistered = false;
    private int status = BT_STATUS.NONE;

    private BluetoothScanController.ScanListener bluetoothScanListener = new BluetoothScanController.ScanListener() {

        @Override
        public void onStartScanDevice() {
        }

        @Override
        public void onDeviceScanned(FreescanDevice freescanDevice) {
            Log.d(TAG, "found bluetoothDevice.getAddress()= " + freescanDevice.userName + ", " + freescanDevice.bluetoothDevice.getAddress());
            if (isNeedLinkBack(freescanDevice)) {
                targetFreescanDevice = freescanDevice;
                connectLinkBackVitascan(targetFreescanDevice);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freescan_event_update);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.update_freescan), true);

        Bundle bundle = getIntent().getBundleExtra("data");
        // The launching intent must carry a "data" bundle holding "event_list"; this replaces the
        // empty list from the field initializer.
        selectedEvent = bundle.getStringArrayList("event_list");

        registerSyncReceiver();
        // Stored in Arrays.toString form, for example "1" and "2" become "[1, 2]"; it is cleared
        // again in onDestroy.
        preferenceHelper.setUnSyncedEvents(Arrays.toString(selectedEvent.toArray()));
    }

    private void scanDevices() {
        if (!preferenceHelper.isDeviceSupportAutoLinkBack()) {
            bluetoothScanController = BluetoothScanController.getInstance(UpdateFreescanEventActivity.this);
            bluetoothScanController.discoveryDevices(false);
            Log.d(TAG, "Start scan");
            bluetoothScanController.setScanListener(bluetoothScanListener);
            bluetoothScanController.discoveryDevices(true);
            status = BT_STATUS.SCANNING;
        }
    }

    private void stopScanDevices() {
        // The status check means a connect already started with syncData is not interrupted by
        // onStop.
        if (!preferenceHelper.isDeviceSupportAutoLinkBack() && status == BT_STATUS.SCANNING) {
            bluetoothScanController.discoveryDevices(false);
            status = BT_STATUS.NONE;
        }
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
        // onStop sets a running scan back to NONE, so returning to the foreground restarts it;
        // during CONNECTING no new scan begins.
        if (status == BT_STATUS.NONE) {
            scanDevices();
        }
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStart");
        super.onStop();
        stopScanDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        status = BT_STATUS.NONE;
        if (bluetoothScanController != null) {
            bluetoothScanController.setScanListener(null);
        }
        bluetoothScanController = null;

        // Clearing it here means the unsynced record exists only while this screen is alive.
        preferenceHelper.setUnSyncedEvents(null);
        unregisterSyncReceiver();
        dismissEventSyncDialog();
    }

    private boolean isNeedLinkBack(FreescanDevice freescanDevice) {
        String phAdd = PreferenceHelper.getInstance().getAddress();
        String deviceAdd = freescanDevice.bluetoothDevice.getAddress();
        ADLog.d(TAG, "Linkback add " + phAdd);
        return (deviceAdd.equals(phAdd));
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBack");
        if (!preferenceHelper.isDeviceSupportAutoLinkBack()) {
            // The device is disconnected through the controller before leaving, so a sync does not
            // continue after the screen closes.
            freescanDeviceController.disconnectDevice();
            stopScanDevices();
        }
        super.onBackPressed();
    }

    private void connectLinkBackVitascan(FreescanDevice freescanDevice) {
        bluetoothScanController.discoveryDevices(false);
        status = BT_STATUS.CONNECTING;
        FreescanDeviceController freescanDeviceController = FreescanDeviceController.getInstance();
        // Discovery is stopped first, and CONNECTING keeps onStart and onStop from touching the
        // scan while the sync runs.
        freescanDeviceController.syncData(freescanDevice);
    }

    public void onEventMainThread(FreeScanSetAllEventDoneEvent event) {
        // Saved before finishing; markPresetEvents reads this stored string the next time the
        // selection screen opens.
        saveSelectedEvents();
        setResult(RESULT_SYNC_SUCCESS);
        dismissEventSyncDialog();
        finish();
    }

    public void onEventMainThread(FreeScanDisconnectEvent event) {
        dismissEventSyncDialog();
        finish();
    }

    private void saveSelectedEvents() {
        String str_events = Arrays.toString(selectedEvent.toArray());
        preferenceHelper.setUserEvents(str_events);
    }

    private void registerSyncReceiver() {
        if (!isRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_SET_EVENTS");
            registerReceiver(broadcastReceiver, intentFilter);
        }
        isRegistered = true;
    }

    private void unregisterSyncReceiver() {
        if (isRegistered) {
            unregisterReceiver(broadcastReceiver);
        }
        isRegistered = false;
    }

    private void showEventSyncDialog() {
        // Any earlier dialog is dismissed first, so repeated broadcasts show a single dialog and
        // do not stack them.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this, R.style.DialogStyle);
        progressDialog.setMessage(getString(R.string.dialog_freescan_sync));
        // Cannot be cancelled by the user; only the done or disconnect events, or onDestroy,
        // dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissEventSyncDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quadalia.freescan.ACTION_SET_EVENTS")) {
                showEventSyncDialog();
            }
        }
    };

    private static class BT_STATUS {
        public static final int NONE = 0;
        public static final int SCANNING = 1;
        public static final int CONNECTING = 2;
        public static final int CONNECTED = 3;
    }
}
