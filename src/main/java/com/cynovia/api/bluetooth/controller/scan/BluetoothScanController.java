/*
 * Scans for Bluetooth LE advertisers whose name starts with "Freescan", keeps one FreescanDevice
 * per distinct device in a list, and tells a single ScanListener about each scan start and each
 * matching callback. Callers get the shared instance from getInstance and call discoveryDevices.
 * scanDevices(true) stops any running scan and clears the list. It then either starts a scan or,
 * when the last start was under SCAN_INTERVAL ago, posts MSG_BLE_SCAN so the handler retries
 * later.
 */
package com.cynovia.api.bluetooth.controller.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cynovia.api.bluetooth.model.FreescanDevice;
import com.cynovia.vitascan.api.ADVitascanManager;

import java.util.ArrayList;

public class BluetoothScanController {
    private static final String TAG = "BluetoothScanController";
    private static BluetoothScanController instance;

    /**
     * Minimum milliseconds between scan starts, and also the retry delay.
     */
    private static final int SCAN_INTERVAL = 5000;//As period across 5 seconds twice scanning
    private static final int MSG_BLE_SCAN = 3001;

    private static Context context;

    /**
     * Fetched again on every start because getDefaultAdapter returns null without Bluetooth
     * hardware; each use checks for null.
     */
    private BluetoothAdapter bluetoothAdapter;
    private ArrayList<FreescanDevice> freescanDevices = new ArrayList<>();
    /**
     * Time of the last startLeScan attempt; -1 means there has been none yet, which skips the
     * throttle.
     */
    private long latestScanTimestamp = -1;
    private ScanListener scanListener;

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // Unnamed devices are dropped, and the prefix match is case-sensitive.
                    if (device.getName() != null && device.getName().startsWith("Freescan")) {
                        String userName;
                        // Only getType() value 2 gives USER_BLE; every other value gives
                        // USER_DUAL.
                        if (device.getType() == 2) {
                            userName = "USER_BLE";
                        } else {
                            userName = "USER_DUAL";
                        }
                        Log.v(TAG, "[Device FOUND]" + device.getName() + ", user: " + userName + ", MAC: " + device.getAddress());
                        addDeviceToList(device, userName, rssi);
                    }
                }
            };

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * deferred retries run on that thread; that thread needs a Looper.
     */
    private Handler mBLEScanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BLE_SCAN:
                    Log.v(TAG, "MSG_BLE_SCAN");
                    scanDevices(true);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private BluetoothScanController() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothScanController getInstance(Context cnx) {
        if (instance == null) {
            instance = new BluetoothScanController();
        }

        context = cnx;
        return instance;
    }

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    /**
     * Returns the live list, not a copy; each scan start or stop empties it.
     */
    public ArrayList<FreescanDevice> getDiscoveredBluetoothDevices() {
        return freescanDevices;
    }

    /**
     * Dropping a queued MSG_BLE_SCAN first stops a pending retry from restarting scanning after a
     * stop.
     */
    public void discoveryDevices(boolean enable) {
        Log.v(TAG, "discoveryDevices " + enable);
        mBLEScanHandler.removeMessages(MSG_BLE_SCAN);
        scanDevices(enable);
    }

    private void scanDevices(boolean enable) {
        Log.v(TAG, "scanDevices enable " + enable + ", isDiscovering " + (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()));
        freescanDevices.clear();
        if (enable) {
            ADVitascanManager.getInstance().cancelConnectVitascan();
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Stop an ongoing scan before starting a new one.
            if (bluetoothAdapter != null) {
                // Ends any scan using mLeScanCallback before a new one starts.
                scanDevices(false);
            }

            // Example: the last start was at 10000 ms and a new request comes at 12000 ms. The gap
            // of 2000 is under 5000, so a retry is posted for 17000 ms; there the gap is 7000 and
            // the scan starts.
            if (latestScanTimestamp != -1 && System.currentTimeMillis() - latestScanTimestamp < SCAN_INTERVAL) {
                Log.v(TAG, "scan too often, send delay message");
                mBLEScanHandler.sendEmptyMessageDelayed(MSG_BLE_SCAN, SCAN_INTERVAL);
            } else {
                Log.v(TAG, "scan interval" + System.currentTimeMillis() + ", " + latestScanTimestamp);
                if (bluetoothAdapter != null) {
                    Log.v(TAG, "start scan");
                    boolean scanResult = bluetoothAdapter.startLeScan(mLeScanCallback);
                    // Recorded even when startLeScan returns false, so failed starts also count
                    // toward the throttle and still notify the listener.
                    latestScanTimestamp = System.currentTimeMillis();
                    Log.v(TAG, "scanDevices Scan result " + scanResult);
                    if (scanListener != null) {
                        scanListener.onStartScanDevice();
                    }
                }
            }
        } else {
            Log.v(TAG, "stop scan");
            if (bluetoothAdapter != null)
                bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Keeps one entry per BluetoothDevice by equals, holding the first sighting's rssi. The
     * listener still gets a new FreescanDevice with the current rssi on every call, repeats
     * included.
     */
    private void addDeviceToList(BluetoothDevice bluetoothDevice, String userName, int rssi) {
        boolean isDeviceExist = false;
        for (FreescanDevice freescanDevice : freescanDevices) {
            if (freescanDevice.bluetoothDevice.equals(bluetoothDevice)) {
                isDeviceExist = true;
                break;
            }
        }

        FreescanDevice device = new FreescanDevice(bluetoothDevice, userName, rssi);

        if (!isDeviceExist) {
            freescanDevices.add(device);
            Log.v(TAG, "onDeviceScanned " + device.userName + " " + device.bluetoothDevice.getAddress());
        }

        if (scanListener != null) {
            scanListener.onDeviceScanned(device);
        }
    }

    private String parsingUser(byte[] scanRecord) {
        Log.v(TAG, " parsingUser - " + scanRecord.length + " - " + toHex(scanRecord));
        int curPos = 0;
        int userNameScannerRecordType = 0xFF;
        String result = "";
        while (curPos < (scanRecord.length / 2)) {
            int len = scanRecord[curPos];
            len = len & 0xFF;
            if (len == 0x00)
                break;
            int type = scanRecord[curPos + 1];
            byte[] data = new byte[len - 1];
            for (int i = 0; i < data.length; i++) {
                data[i] = scanRecord[curPos + 2 + i];
            }
            curPos += (len + 1);
            type = type & 0xFF;
            if (type == userNameScannerRecordType) {
                String temp = new String(data);
                result = temp;
                break;
            }
        }
        return result;
    }

    /**
     * Gives two uppercase hex digits per byte, high nibble first: -1 gives "FF" and 10 gives "0A".
     * An empty array gives an empty string.
     */
    public static String toHex(byte[] data) {
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            r.append("" + ("0123456789ABCDEF".charAt((data[i] >> 4) & 0xF)) + ("0123456789ABCDEF".charAt(data[i] & 0xF)));
        }
        return r.toString();
    }

    public interface ScanListener {
        void onStartScanDevice();

        void onDeviceScanned(FreescanDevice device);
    }
}
