/*
 * Lists Bluetooth devices found by a shared scan controller and lets the user pick one to pair.
 * The adapter reads the controller's own discovered-device list, so the scan listener only has to
 * tell it to refresh. Scanning runs between onStart and onStop. Choosing a device saves its
 * address and user name to preferences and hands it on to PasskeyActivity.
 */
package com.quadalia.freescan.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cynovia.api.bluetooth.controller.scan.BluetoothScanController;
import com.cynovia.api.bluetooth.model.FreescanDevice;
import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.adapter.DevicePairingAdapter;
import com.quadalia.freescan.util.PreferenceHelper;

public class DeviceListActivity extends BaseActivity {

    private BluetoothScanController bluetoothScanController;
    private DevicePairingAdapter pairingAdapter;
    private ListView listDevices;
    private FreescanDevice selectedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        bluetoothScanController = BluetoothScanController.getInstance(this);
        bluetoothScanController.setScanListener(bluetoothScanListener);
        // The adapter is given the controller's list itself, so notifyDataSetChanged picks up
        // devices the controller adds to it.
        pairingAdapter = new DevicePairingAdapter(this, bluetoothScanController.getDiscoveredBluetoothDevices());

        listDevices = (ListView) findViewById(R.id.device_list);
        listDevices.setOnItemClickListener(onDeviceItemClickListener);

        listDevices.setAdapter(pairingAdapter);

        ProgressBar processBar = (ProgressBar) findViewById(R.id.scan_process);
        // MULTIPLY tints the spinner's indeterminate drawable with the green label colour.
        processBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green_label), PorterDuff.Mode.MULTIPLY);

        initToolbar();
    }



    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.title_device_list), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Discovery starts on every start, and onStop turns it off again, so scanning runs only
        // while the screen is visible.
        startLoopDiscovery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping discovery and clearing the listener keeps the controller from calling back into
        // a stopped activity.
        bluetoothScanController.discoveryDevices(false);
        bluetoothScanController.setScanListener(null);
    }


    private void startLoopDiscovery() {
        // The listener is attached again here because onStop clears it; without this, returning to
        // the screen would scan with no list updates.
        bluetoothScanController.setScanListener(bluetoothScanListener);
        bluetoothScanController.discoveryDevices(true);
    }

    private BluetoothScanController.ScanListener bluetoothScanListener = new BluetoothScanController.ScanListener() {

        @Override
        public void onStartScanDevice() {
            // Refreshes directly, unlike onDeviceScanned, which posts its refresh to the UI
            // thread.
            pairingAdapter.notifyDataSetChanged();
        }


        @Override
        public void onDeviceScanned(FreescanDevice freescanDevice) {
            // The refresh is posted to the UI thread because adapter changes must be made there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pairingAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    private AdapterView.OnItemClickListener onDeviceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            FlurryAgent.logEvent("did_select_device");
            // The clicked position is mapped to a device through the adapter.
            selectedDevice = pairingAdapter.getItem(index);

            PreferenceHelper.getInstance().setAddress(selectedDevice.bluetoothDevice.getAddress());
            PreferenceHelper.getInstance().setFreescanUserName(selectedDevice.userName);

            Intent intent = new Intent(DeviceListActivity.this, PasskeyActivity.class);
            // The device travels as an intent extra, so FreescanDevice must be Parcelable or
            // Serializable.
            intent.putExtra("freescan_device", selectedDevice);
            startActivity(intent);
            // Finishing removes the list from the back stack, so going back from the passkey
            // screen does not return here.
            finish();

        }
    };

}
