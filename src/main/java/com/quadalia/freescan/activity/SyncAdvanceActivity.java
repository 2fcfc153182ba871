/*
 * Runs a Bluetooth scan for the device whose address matches the one saved in PreferenceHelper.
 * When that device is found, it stops discovery, asks FreescanDeviceController to sync advanced
 * data and posts a connect request on the EventBus. Scanning happens only when the preference says
 * auto link-back is not supported. The int status field drives all of the flow: onStart scans only
 * from NONE, stopScanDevices acts only while SCANNING, and a Bluetooth-off broadcast closes the
 * screen only before a connection attempt. The screen finishes on a connection-status value of 0,
 * on an initialization-complete event, or when Bluetooth is switched off early.
 */
package com.quadalia.freescan.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.cynovia.api.bluetooth.ADLog;
import com.cynovia.api.bluetooth.controller.scan.BluetoothScanController;
import com.cynovia.api.bluetooth.model.FreescanDevice;
import com.cynovia.vitascan.api.ADVitascanConnectionStatusChangedEvent;
import com.cynovia.vitascan.api.ADVitascanInitializationCompleteEvent;
import com.cynovia.vitascan.api.ADVitascanManager;
import com.quadalia.freescan.FreescanDeviceController;
import com.quadalia.freescan.R;
import com.quadalia.freescan.event.FreeScanRequestBTConnectEvent;
import com.quadalia.freescan.util.PreferenceHelper;

import de.greenrobot.event.EventBus;

public class SyncAdvanceActivity extends BaseActivity
{
    private String TAG = "BT_ConnectActivity";
    //Bluetooth
    private BluetoothScanController bluetoothScanController;
    /**
     * Keeps registration and unregistration of btStatusReceiver to once each, because Android's
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean isBTStatusRegistered = false;

    /**
     * Set only when a scanned device matches the saved address; while it is null,
     * connection-status events are ignored unless auto link-back is on.
     */
    private FreescanDevice targetFreescanDevice;

    /**
     * Holds one of the BT_STATUS constants; it is reset to NONE in onDestroy after
     * stopScanDevices, so that the stop still sees SCANNING first.
     */
    private int status = BT_STATUS.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_sync);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.header_freescan_sync), true);

        // Registered here and unregistered in onDestroy, so a Bluetooth-off broadcast can close
        // the screen at any point in its lifetime.
        registerBTStatusReceiver();
    }

    private void registerBTStatusReceiver() {
        if (!isBTStatusRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(btStatusReceiver, intentFilter);
            isBTStatusRegistered = true;
        }
    }

    private void unregisterBTStatusReceiver() {
        if (isBTStatusRegistered) {
            unregisterReceiver(btStatusReceiver);
            isBTStatusRegistered = false;
        }
    }

    private void scanDevices()
    {
        // In auto link-back mode no scan is started and status stays NONE; the connection events
        // then drive the screen on their own.
        if (!preferenceHelper.isDeviceSupportAutoLinkBack())
        {
            Log.d(TAG,"scanDevices ");
            bluetoothScanController = BluetoothScanController.getInstance(SyncAdvanceActivity.this);
            // Discovery is stopped before the listener is attached and discovery is restarted, so
            // results arrive at this activity's listener from a fresh scan.
            bluetoothScanController.discoveryDevices(false);
            bluetoothScanController.setScanListener(bluetoothScanListener);
            bluetoothScanController.discoveryDevices(true);
            status = BT_STATUS.SCANNING;
        }
    }


    private void stopScanDevices()
    {
        // The SCANNING check means the controller was set by scanDevices; once a connect has
        // started, status is CONNECTING and this does nothing.
        if (!preferenceHelper.isDeviceSupportAutoLinkBack() && status == BT_STATUS.SCANNING)
        {
            bluetoothScanController.discoveryDevices(false);
            status = BT_STATUS.NONE;
        }
    }


    @Override
    protected void onStart()
    {
        Log.v(TAG, "onStart");
        super.onStart();
        // There is no onStop here, so status keeps its value across stop and start; a return to
        // the foreground rescans only if nothing was started or the earlier scan was stopped.
        if (status == BT_STATUS.NONE)
        {
            scanDevices();
        }
    }

    @Override
    public void onBackPressed()
    {
        Log.v(TAG, "onBack");
        if (!preferenceHelper.isDeviceSupportAutoLinkBack()) {
            ADVitascanManager.getInstance().cancelConnectVitascan();
            stopScanDevices();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        Log.v(TAG, "onDestroy");
        unregisterBTStatusReceiver();
        stopScanDevices();
        status = BT_STATUS.NONE;
        if (bluetoothScanController != null) {
            // Detaches the listener so later scan results are not delivered into this destroyed
            // activity.
            bluetoothScanController.setScanListener(null);
        }
        bluetoothScanController = null;
        super.onDestroy();
    }


    /* Bluetooth mehtods */

    private boolean isNeedLinkBack(FreescanDevice freescanDevice)
    {
        String phAdd = PreferenceHelper.getInstance().getAddress();
        String deviceAdd = freescanDevice.bluetoothDevice.getAddress();

        // String.equals is called on the scanned address, so a null saved address simply gives
        // false and no link-back.
        return (deviceAdd.equals(phAdd));

    }

    private BluetoothScanController.ScanListener bluetoothScanListener = new BluetoothScanController.ScanListener() {

        @Override
        public void onStartScanDevice() {

        }

        @Override
        public void onDeviceScanned(FreescanDevice freescanDevice) {
            Log.d(TAG, "found bluetoothDevice.getAddress()= " + freescanDevice.userName + ", " + freescanDevice.bluetoothDevice.getAddress());
            // Every scan result is checked; the first match stops discovery in
            // connectLinkBackVitascan, so later matches are not expected.
            if (isNeedLinkBack(freescanDevice))
            {
                targetFreescanDevice = freescanDevice;
                connectLinkBackVitascan(targetFreescanDevice);
            }
        }

    };

	/* Event receiver */

    public void onEventMainThread(ADVitascanConnectionStatusChangedEvent event)
    {
        if(targetFreescanDevice!=null||preferenceHelper.isDeviceSupportAutoLinkBack())
        {
            // Only the values 0 and 2 are acted on: 0 finishes the screen and 2 marks it
            // CONNECTED; any other value leaves status unchanged.
            if(event.getStatus()== 0)
            {
                ADLog.d(TAG, "event.getStatus() == ADVitascanConnisectionStatus.Disconnected");
                finish();
                status = BT_STATUS.NONE;
            }
            else if (event.getStatus() == 2)
            {
                status = BT_STATUS.CONNECTED;
            }
        }
    }

    public void onEventMainThread(ADVitascanInitializationCompleteEvent event)
    {
        ADLog.d(TAG,"ADVitascanInitializationCompleteEvent ");
        // Finishes whatever the current status or target device is.
        finish();
    }

    private void connectLinkBackVitascan(FreescanDevice freescanDevice)
    {
        bluetoothScanController.discoveryDevices(false);
        // CONNECTING stops both stopScanDevices and the Bluetooth-off receiver from acting on this
        // attempt.
        status = BT_STATUS.CONNECTING;
        FreescanDeviceController freescanDeviceController = FreescanDeviceController.getInstance();
        freescanDeviceController.syncAdvancedData(freescanDevice);
        // Uses the field rather than the parameter; on the only call path both refer to the same
        // device.
        FreeScanRequestBTConnectEvent e = new FreeScanRequestBTConnectEvent(targetFreescanDevice);
        EventBus.getDefault().post(e);
     }


    private BroadcastReceiver btStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                ADLog.d(TAG, "BT_STATE change="+BluetoothAdapter.getDefaultAdapter().getState());

                // The state is read from the default adapter, not from the intent extras; turning
                // Bluetooth off during CONNECTING or CONNECTED is left to the connection events.
                if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF &&
                        (status == BT_STATUS.NONE || status == BT_STATUS.SCANNING))  {
                    status = BT_STATUS.NONE;
                    Toast.makeText(getBaseContext(), R.string.msg_bt_connection_interrupt, Toast.LENGTH_SHORT).show();
                    finish();
                }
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
