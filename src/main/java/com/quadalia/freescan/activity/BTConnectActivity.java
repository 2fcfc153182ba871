/*
 * Looks for the stored Bluetooth device and hands it to FreescanDeviceController to sync, closing
 * itself when the link ends or initialisation completes. onStart begins a discovery unless the
 * preferences say the device links back by itself. The scan listener compares each found device's
 * address with the stored one, stops discovery on a match and starts syncData. The status field is
 * shared by the adapter-state receiver, the scan start and stop code and the two main-thread event
 * handlers. It decides whether a scan may start, whether an adapter-off broadcast closes the
 * screen and whether stopping the scan is needed.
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
import com.quadalia.freescan.FreescanDeviceController;
import com.quadalia.freescan.R;
import com.quadalia.freescan.util.PreferenceHelper;

public class BTConnectActivity extends BaseActivity {
    private String TAG = "BT_ConnectActivity";
    private BluetoothScanController bluetoothScanController;
    private FreescanDevice targetFreescanDevice;
    private boolean isBTStatusRegistered = false;
    /**
     * Holds one of the BT_STATUS constants. It moves NONE → SCANNING → CONNECTING → CONNECTED and
     * returns to NONE on disconnect, adapter off, scan stop or destroy.
     */
    private int status = BT_STATUS.NONE;

    private static class BT_STATUS {
        public static final int NONE = 0;
        public static final int SCANNING = 1;
        public static final int CONNECTING = 2;
        public static final int CONNECTED = 3;
    }

    private BroadcastReceiver btStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                ADLog.d(TAG, "BT_STATE change=" + BluetoothAdapter.getDefaultAdapter().getState());

                // Closes only while idle or scanning. Once a connection has started, the
                // adapter-off case is left to the connection-status events.
                if(BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF && (status == BT_STATUS.NONE || status == BT_STATUS.SCANNING)){
                    status = BT_STATUS.NONE;
                    Toast.makeText(getBaseContext(), R.string.msg_bt_connection_interrupt, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };


    private void registerBTStatusReceiver() {
        // The flag keeps the receiver from being registered twice or unregistered when it was
        // never registered.
        if (!isBTStatusRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(btStatusReceiver, filter);
            isBTStatusRegistered = true;
        }
    }

    private void unregisterBTStatusReceiver() {
        if (isBTStatusRegistered) {
            unregisterReceiver(btStatusReceiver);
            isBTStatusRegistered = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_sync);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        initToolbar(getString(R.string.header_freescan_sync), true);
        registerBTStatusReceiver();
    }

    private void scanDevices() {
        // In auto-link-back mode no scan is made and bluetoothScanController stays null.
        if(!preferenceHelper.isDeviceSupportAutoLinkBack()) {
            Log.d(TAG, "scanDevices ");
            bluetoothScanController = BluetoothScanController.getInstance(this);
            // Any running discovery is stopped before the listener is attached and a new discovery
            // is started.
            bluetoothScanController.discoveryDevices(false);
            bluetoothScanController.setScanListener(bluetoothScanListener);
            bluetoothScanController.discoveryDevices(true);
            status = BT_STATUS.SCANNING;
        }
    }

    private void stopScanDevices(){
        // The SCANNING check also ensures bluetoothScanController is non-null, because only
        // scanDevices sets both.
        if(!preferenceHelper.isDeviceSupportAutoLinkBack() && status == BT_STATUS.SCANNING) {
            bluetoothScanController.discoveryDevices(false);
            status = BT_STATUS.NONE;
        }
    }


    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
        // onStart runs on every return to the foreground. This check stops a second scan from
        // starting while scanning, connecting or connected.
        if (status == BT_STATUS.NONE) {
            scanDevices();
        }
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBack");
        // Disconnecting and stopping the scan on back press only happens in the mode where this
        // screen did its own scanning.
        if(!preferenceHelper.isDeviceSupportAutoLinkBack()) {
            FreescanDeviceController.getInstance().disconnectDevice();
            stopScanDevices();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");
        // The receiver is removed first, so a late adapter broadcast cannot call finish on a dying
        // activity. The listener is then cleared so the scan controller stops calling into it.
        unregisterBTStatusReceiver();
        stopScanDevices();
        status = BT_STATUS.NONE;
        if (bluetoothScanController != null) {
            bluetoothScanController.setScanListener(null);
        }
        bluetoothScanController = null;
        super.onDestroy();
    }

    private BluetoothScanController.ScanListener bluetoothScanListener = new BluetoothScanController.ScanListener() {
        @Override
        public void onStartScanDevice() {

        }
        @Override
        public void onDeviceScanned(FreescanDevice freescanDevice) {
            Log.d(TAG, "found bluetoothDevice.getAddress()= " + freescanDevice.userName + ", " + freescanDevice.bluetoothDevice.getAddress());
            // Only a device whose address matches the stored one is connected. If no address is
            // stored, String.equals(null) is false and nothing matches.
            if (isNeedLinkBack(freescanDevice)) {
                targetFreescanDevice = freescanDevice;

                connectLinkBackVitascan(targetFreescanDevice);
            }
        }

    };

    private boolean isNeedLinkBack(FreescanDevice freescanDevice){
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
        String macAddress = preferenceHelper.getAddress();
        String address = freescanDevice.bluetoothDevice.getAddress();

        return address.equals(macAddress);
    }

    private void connectLinkBackVitascan(FreescanDevice freescanDevice){
        //设备搜索到了，停止搜索
        bluetoothScanController.discoveryDevices(false);

        // With CONNECTING set, an adapter-off broadcast no longer closes the screen, and
        // stopScanDevices will not stop the scan again.
        status = BT_STATUS.CONNECTING;

        FreescanDeviceController.getInstance().syncData(freescanDevice);
    }

    public void onEventMainThread(ADVitascanConnectionStatusChangedEvent event) {

        // Connection events are ignored until a matching device has been found, unless the device
        // links back by itself, in which case no scan target is needed.
        if (targetFreescanDevice == null && !preferenceHelper.isDeviceSupportAutoLinkBack()) {
            return;
        }

        if (event.getStatus() == 0) {
            //Disconnected
            ADLog.d(TAG, "event.getStatus() == ADVitascanConnisectionStatus.Disconnected");
            finish();
            status = BT_STATUS.NONE;
        } else
        if(event.getStatus() == 2){
            //Connected
            status = BT_STATUS.CONNECTED;
        }
    }

    /**
     * Closes the screen on any initialisation-complete event, whatever the current status or
     * target.
     */
    public void onEventMainThread(ADVitascanInitializationCompleteEvent event) {
        ADLog.d(TAG, "ADVitascanInitializationCompleteEvent ");
        //初始化完成
        finish();
    }

}
