/*
 * Bluetooth settings screen listing the single Freescan entry with its paired state, and starting
 * pairing, unpairing, help and preferred-event pages. Every route into pairing goes through
 * onDevicePairClick, which opens the device list only when checkAllBluetoothRequirements passes.
 * Results from the Bluetooth, GPS and location-permission requests, and a granted permission
 * request, re-enter that method once their condition holds. The list is rebuilt in onStart from
 * the stored passkey. Sync events from the device controller drive the inherited progress dialog.
 */
package com.quadalia.freescan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cynovia.api.bluetooth.ADLog;
import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.adapter.FreescanPairDeviceAdapter;
import com.quadalia.freescan.event.FreeScanBTInitCompleteEvent;
import com.quadalia.freescan.event.FreeScanGetAllRecordFinishEvent;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.FreeScanSyncAbortEvent;
import com.quadalia.freescan.models.FreescanPairDevice;
import com.quadalia.freescan.util.BluetoothUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductionListActivity extends FreescanActivityBase {
  private static final String TAG = "ProductionListActivity";

    /**
     * Holds exactly one entry after onStart, and onUnPairClick relies on that by reading index 0.
     */
    private ArrayList<FreescanPairDevice> freescanPairDevices = new ArrayList<>();
    private FreescanPairDeviceAdapter freescanPairDeviceAdapter;
    private RecyclerView listDevices;
    private View btnBtTutorial;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_pairing);
    initUI();
    initToolbar();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Each request code retries pairing only if its requirement now holds: 2 needs the Bluetooth
      // adapter enabled, 4 needs GPS enabled, and 16061 re-checks location permission with false;
      // any other code is ignored.
      switch (requestCode) {
          case 2:
              if (mBluetoothAdapter.isEnabled()) onDevicePairClick();
              break;
          case 4:
              if (isGPSEnable()) onDevicePairClick();
              break;
          case 16061:
              if (checkAppLocationPermission(false)) onDevicePairClick();
              break;
          default:
              break;
      }
  }

  @Override
  protected void onStart() {
      super.onStart();
      // Rebuilt on every start, so the paired flag reflects a passkey stored while another screen
      // was in front.
      initFreescanPairDeviceList();
      freescanPairDeviceAdapter.notifyDataSetChanged();
  }

    private void initUI() {
        freescanPairDeviceAdapter = new FreescanPairDeviceAdapter(this, freescanPairDevices, optionClickListener);

        listDevices = (RecyclerView) findViewById(R.id.device_list);
        listDevices.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listDevices.setLayoutManager(mLayoutManager);

        btnBtTutorial = findViewById(R.id.btn_bt_tutorial);
        btnBtTutorial.setOnClickListener(btnBtTutorialOnClickListener);

        listDevices.setAdapter(freescanPairDeviceAdapter);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.pref_bt_setting), true);
    }

    private void initFreescanPairDeviceList() {
        freescanPairDevices.clear();

        FreescanPairDevice freescanPairDevice = new FreescanPairDevice("Freescan");
        freescanPairDevice.resImg = R.drawable.ic_freescan;
        // The paired state depends only on whether a passkey is stored, not on a live connection.
        freescanPairDevice.pair = preferenceHelper.isPassKeyExist();

        freescanPairDevices.add(freescanPairDevice);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 3 retries pairing; grants for other codes do nothing here.
        if (requestCode == 3) onDevicePairClick();
    }

    private void onDevicePairClick() {
        // When the check fails nothing opens; the retries in onActivityResult and
        // onPermissionsGranted call back into this method.
        if (checkAllBluetoothRequirements()) {
            FlurryAgent.logEvent("bt_start_pair");
            startActivity(new Intent(this, DeviceListActivity.class));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is prepared, so clearing first keeps the intro item from
        // being added again.
        menu.clear();
        MenuItem menuItem = menu.add(0, Menu.FIRST, Menu.NONE, "bt_intro");
        menuItem.setIcon(R.drawable.menu_intro);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Menu.FIRST matches the id given to the single item added in onPrepareOptionsMenu.
            case Menu.FIRST:
                FlurryAgent.logEvent("bt_faq");
                Intent intent = new Intent(this, BTIntroActivity.class);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private View.OnClickListener btnBtTutorialOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.logEvent("bt_tutorial");
            startActivity(new Intent(ProductionListActivity.this, BtTutorialActivity.class));
        }
    };

    private FreescanPairDeviceAdapter.OptionClickListener optionClickListener = new FreescanPairDeviceAdapter.OptionClickListener() {
        @Override
        public void onPairClick(FreescanPairDevice freescanPairDevice) {
            onDevicePairClick();
        }

        @Override
        public void onUnPairClick(FreescanPairDevice freescanPairDevice) {
            FlurryAgent.logEvent("bt_cancel_pair");
            // The device is disconnected and unbound, and the preferred sync events are reset to
            // empty.
            freescanDeviceController.disconnectDevice();
            BluetoothUtil.unbindPairedDevice();
            preferenceHelper.setUserEvents(""); // Reset sync prefer event settings

            // The entry is marked unpaired at once, without waiting for the next onStart rebuild.
            freescanPairDevices.get(0).pair = false;
            freescanPairDeviceAdapter.notifyDataSetChanged();
        }

        @Override
        public void onInstructionClick(FreescanPairDevice freescanPairDevice) {
            FlurryAgent.logEvent("bt_introduction");
            Intent intent = new Intent(ProductionListActivity.this, BTIntroActivity.class);
            startActivity(intent);
        }

        @Override
        public void onSettingClick(FreescanPairDevice freescanPairDevice) {
            FlurryAgent.logEvent("bt_event_setting");
            Intent intent = new Intent(ProductionListActivity.this, SyncPreferredEventsActivity.class);
            startActivity(intent);
        }
    };

    /* Freescan */
    public void onEventMainThread(FreeScanBTInitCompleteEvent event) {
        Log.d(TAG, "FreeScanBTInitCompleteEvent show sync dialog " + SystemData.IsRecordSync);
        // SystemData.IsRecordSync decides whether initialisation opens the sync progress dialog or
        // closes any open one.
        if (SystemData.IsRecordSync){
            showSyncProgressDialog();
        }else {
            dismissProgressDialog();
        }
    }

    public void onEventMainThread(FreeScanGetRecordEvent event) {
        // Each fetched record updates the dialog with the controller's fetch index and total
        // count, both requested with true.
        updateProgressMessage(getString(R.string.dialog_freescan_sync), freescanDeviceController.getFetchIndex(true), freescanDeviceController.getTotalCount(true));
    }

    public void onEventMainThread(FreeScanGetAllRecordFinishEvent event) {
        // Completion and the abort handler below both just close the progress dialog.
        dismissProgressDialog();
    }

    public void onEventMainThread(FreeScanSyncAbortEvent event) {
        ADLog.d(TAG, "FreeScanSyncAbortEvent");
        dismissProgressDialog();
    }
}
