/*
 * Finds nearby Bluetooth devices, bonds with the one the user picks and asks for a connection. The
 * scan button opens a device-list dialog and starts discovery, which mDeviceListReceiver restarts
 * after each finish while isNeedDiscovery is set. Picking a device stops the loop and calls
 * bondMethod. bondMethod either starts bonding through reflection or, once bonded, saves the
 * address and posts FreeScanRequestBTConnectEvent. Bond-state broadcasts and the EventBus handlers
 * at the bottom then retry bonding or connecting, fall back to discovery, or finish the screen on
 * FreeScanPairedEvent.
 */
package com.quadalia.freescan.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cynovia.api.bluetooth.ADLog;
import com.cynovia.api.bluetooth.model.FreescanDevice;
import com.quadalia.freescan.MSProgressDialog;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.adapter.DevicePairingAdapter;
import com.quadalia.freescan.event.FreeScanDisconnectEvent;
import com.quadalia.freescan.event.FreeScanPairedEvent;
import com.quadalia.freescan.event.FreeScanPairedFailEvent;
import com.quadalia.freescan.event.FreeScanRequestBTConnectEvent;
import com.quadalia.freescan.event.FreeScanSyncAbortEvent;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.view.HeaderBar;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DevicePairingActivity extends BaseActivity {

    private static final String TAG = "DevicePairingActivity";
    /**
     * The bond is retried up to this many times after the selected device falls back to BOND_NONE.
     */
    private static final int MAX_BOND_RETRY = 3;
    /**
     * Connecting is retried up to this many times on FreeScanDisconnectEvent before giving up.
     */
    private static final int MAX_CONNECT_RETRY = 2;

    private DialogViewHolder dialogViewHolder;
    private View btnDiscoverFreescan;
    private DevicePairingAdapter pairingAdapter;
    private HeaderBar headerBar;
    private AlertDialog dialogDeviceList;
    private BluetoothDevice selectedDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_pairing);
        initUI();
        initHeaderBar();
        // The adapter is given bluetoothDevices, which this class changes itself before calling
        // notifyDataSetChanged.
        pairingAdapter = new DevicePairingAdapter(this, bluetoothDevices);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initBluetoothReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterBluetoothReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed here so none outlives the activity window.
        dismissDeviceListDialog();
        dismissMSProgressDialog();
    }

    private void initUI(){
        btnDiscoverFreescan = findViewById(R.id.button_next_step);
        btnDiscoverFreescan.setOnClickListener(scanListener);
        dialogViewHolder = new DialogViewHolder();
    }

    private void initHeaderBar(){
        headerBar = (HeaderBar)findViewById(R.id.header_bar);
        headerBar.setTitle(getString(R.string.pair_freescan));
        headerBar.addBackButton(this);
    }

    private View.OnClickListener scanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ADLog.d(TAG, "mScanButton onClick and startLoopDiscovery()");
            // With Bluetooth off, the system enable prompt is shown instead, with request code 2,
            // and no dialog or discovery starts.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(DevicePairingActivity.this);
                builder.setView(dialogViewHolder.getViewDialog());
                dialogDeviceList = builder.show();

                startLoopDiscovery();

            }
        }
    };

    private View.OnClickListener btnScanOnCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ADLog.d(TAG, "mScanButton onClick and startLoopDiscovery()");

            startLoopDiscovery();
        }
    };


    /**
     * The receiver is registered in onStart and removed in onStop. isRegister keeps either call
     * from running twice.
     */
    private void initBluetoothReceiver() {
        if(!isRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            registerReceiver(mDeviceListReceiver, filter);
            isRegister = true;
        }
    }

    private boolean isRegister = false;
    private void unRegisterBluetoothReceiver(){
        if(isRegister) {
            unregisterReceiver(mDeviceListReceiver);
            isRegister = false;
        }
    }

    private void doDiscoveryProcess(){
        if(mBluetoothAdapter != null && !mBluetoothAdapter.isDiscovering()) {
            ADLog.d(TAG, "startDiscovery");
            mBluetoothAdapter.startDiscovery();
        }
    }

    /**
     * The not-found message is hidden on every call, even for a device already listed.
     */
    private void addDeviceToList(BluetoothDevice device){
        ADLog.d(TAG, "find " + device.getAddress());
        dialogViewHolder.showDeviceNotFound(false);

        // Duplicates are found by BluetoothDevice equality, so repeated ACTION_FOUND broadcasts
        // add a device only once.
        for (FreescanDevice listed : bluetoothDevices) {
            if (listed.bluetoothDevice.equals(device)) {
                return;
            }
        }
        bluetoothDevices.add(new FreescanDevice(device, device.getName(), 0));
        pairingAdapter.notifyDataSetChanged();

    }
    private BroadcastReceiver mDeviceListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {

                addDeviceToList(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                ADLog.d(TAG, "ACTION_DISCOVERY_STARTED");
                dialogViewHolder.showProgressBar(true);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                ADLog.d(TAG, "ACTION_DISCOVERY_FINISHED");
                dialogViewHolder.showProgressBar(false);
                if(pairingAdapter.getCount() == 0){
                    dialogViewHolder.showDeviceNotFound(true);
                }
                // This restart makes discovery loop until an item click clears isNeedDiscovery.
                if(isNeedDiscovery) {
                    ADLog.d(TAG, "isNeedDiscovery=" + isNeedDiscovery);
                    doDiscoveryProcess();
                }
            }else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())){

                ADLog.d(TAG, "ACTION_BOND_STATE_CHANGED" + " " + device.getAddress() + " status=" + device.getBondState());

                // Once a device is picked, any bond broadcast checks the selected device's own
                // state, not the broadcast device. A bonded device goes on to the connect request.
                if(selectedDevice != null){
                    if(selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED){
                        bondMethod(selectedDevice);
                    }

                    if(selectedDevice.getBondState() == BluetoothDevice.BOND_NONE){
                        // bondRetry counts 0, 1, 2 with a retry each time. The fourth BOND_NONE
                        // alerts and resets the count to 0.
                        if(bondRetry<MAX_BOND_RETRY){
                            bondRetry += 1;
                            bondMethod(selectedDevice);
                        }else{
                            bondRetry = 0;
                            showAlertDialog("Bond device fail, please check your device Bluetooth");
                            dismissMSProgressDialog();
                        }
                    }
                }else {
                    ADLog.d(TAG, "selectedDevice is null" );
                    // Before any selection, devices that become bonded are also added to the list.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {

                        addDeviceToList(device);
                    }
                }
            }
        }
    };

    /**
     * While true, every discovery finish starts a new discovery.
     */
    private boolean isNeedDiscovery = true;
    private ArrayList<FreescanDevice> bluetoothDevices = new ArrayList<FreescanDevice>();
    private AdapterView.OnItemClickListener onDeviceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

            if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            // Discovery is cancelled and the loop flag cleared before bonding, so the device list
            // empties and stays empty while bonding runs.
            isNeedDiscovery = false;
            BluetoothDevice device = pairingAdapter.getItem(position).bluetoothDevice;
            selectedDevice = device;

            showConnectMSProgressDialog();
            bluetoothDevices.clear();
            pairingAdapter.notifyDataSetChanged();

            ADLog.d(TAG,"onItemClick " +device.getAddress());
            bondMethod(device);

            dismissDeviceListDialog();

        }
    };

    private void dismissDeviceListDialog(){
        if(dialogDeviceList!=null && dialogDeviceList.isShowing()){
            dialogDeviceList.dismiss();
            dialogDeviceList = null;
        }
    }

    private int bondRetry = 0;
    private void bondMethod(BluetoothDevice device){
        ADLog.d(TAG, "bond method =" + device.getAddress());
        // Only BOND_NONE and BOND_BONDED act. BOND_BONDING and other states are logged and wait
        // for the next bond-state broadcast.
        if (device != null) {
            try
            {
                ADLog.d(TAG,device.getAddress() + " device.getBondState()=="+device.getBondState());
                switch (device.getBondState()){
                    case BluetoothDevice.BOND_NONE:
                        ADLog.d(TAG, "device.getBondState()==BOND_NONE");
                        // 尚未配對，透過反射呼叫 createBond 進行配對
                        Method createBondMethod = device.getClass().getMethod("createBond");
                        createBondMethod.invoke(device);

                        break;
                    case BluetoothDevice.BOND_BONDED:
                        ADLog.d(TAG, "device.getBondState()==BOND_BONDED");

                        // The address is saved before the connect request goes out on EventBus.
                        PreferenceHelper.getInstance().setAddress(device.getAddress());
                        FreeScanRequestBTConnectEvent event = new FreeScanRequestBTConnectEvent();
                        event.setDevice(device);
                        EventBus.getDefault().post(event);
                        break;
                    default:
                        ADLog.d(TAG, "device.getBondState()==OTHERS");
                        ADLog.d(TAG, "device.getBondState2()==" + device.getBondState());
                        break;
                }
            } catch (Exception e)
            {
                // A failure from the reflective call is only shown as a toast; no retry follows.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private int retryCount = 0;
    class DialogViewHolder{
        private View viewDialog;
        private View btnScan;
        private ListView listDevices;
        private ProgressBar progressScan;
        private View viewDeviceNotFound;


        /**
         * Each call inflates a new view and rewires the list and scan button, so every dialog gets
         * fresh views bound to the same adapter.
         */
        public View getViewDialog() {
            initDeviceLDialogView();
            return viewDialog;
        }

        private void initDeviceLDialogView(){

            viewDialog = LayoutInflater.from(DevicePairingActivity.this).inflate(R.layout.dialog_device_pairing,null);
            btnScan = viewDialog.findViewById(R.id.btn_scan);
            viewDeviceNotFound = viewDialog.findViewById(R.id.empty_msg_group);
            listDevices = (ListView) viewDialog.findViewById(R.id.device_list);
            progressScan = (ProgressBar) viewDialog.findViewById(R.id.scan_process);

            btnScan.setOnClickListener(btnScanOnCLickListener);
            listDevices.setOnItemClickListener(onDeviceItemClickListener);
            listDevices.setAdapter(pairingAdapter);
        }

        /**
         * The null checks cover broadcasts that arrive before any dialog view exists. INVISIBLE
         * keeps the bar's space, while GONE for the not-found group frees it.
         */
        public void showProgressBar(boolean isShow) {
            if (progressScan != null) {
                progressScan.setVisibility(isShow? View.VISIBLE:View.INVISIBLE);
            }
        }

        public void showDeviceNotFound(boolean isShow) {

            if(viewDeviceNotFound != null){
                viewDeviceNotFound.setVisibility(isShow? View.VISIBLE : View.GONE);
            }
        }
    }

    private void backWithResult() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // Clears SystemData.bNeedPair before finishing, after a FreeScanPairedEvent.
        SystemData.bNeedPair = false;
        finish();
    }

    /**
     * Any connecting dialog is closed, and isNeedDiscovery is set again so discovery keeps
     * restarting after each finish.
     */
    private void startLoopDiscovery(){
        dismissMSProgressDialog();
        doDiscoveryProcess();
        isNeedDiscovery = true;
    }

    private MSProgressDialog mMSProgressDialog = null;
    private void dismissMSProgressDialog(){
        if (mMSProgressDialog != null && mMSProgressDialog.isShowing()) {
            mMSProgressDialog.dismiss();
        }

        // The field is cleared even when the dialog was not showing, so the next show always makes
        // a new one.
        mMSProgressDialog = null;
    }

    private void showMSProgressDialog(String title, String message, long timeout){
        // No timeout listener is passed, so when the 10000 ms from showConnectMSProgressDialog run
        // out nothing happens. The dialog stays until dismissMSProgressDialog runs.
        mMSProgressDialog = MSProgressDialog.createProgressDialog(mContext, title, message, timeout, null);
        mMSProgressDialog.show();
    }

    private void showConnectMSProgressDialog(){
        showMSProgressDialog("", getString(R.string.connect),10000);
    }

    public void onEventMainThread(FreeScanPairedEvent event){
        ADLog.d("DEVICELIS","FreeScanPairedEvent");

        backWithResult();
    }

    /**
     * Starts true. A disconnect while it is true goes back to discovery instead of retrying, and
     * clears the flag so later disconnects use the retry path.
     */
    private boolean isPairedFail = true;
    public void onEventMainThread(FreeScanSyncAbortEvent event){
        isPairedFail = true;
        startLoopDiscovery();
        ADLog.d("DEVICELIS","FreeScanSyncAbortEvent");
    }

    /**
     * With no selection, the flag is only set. When SystemData.isBind() is true, the disconnect is
     * only logged. Otherwise, retryCount counts 0 then 1 with a bond/connect retry each time; the
     * third disconnect resets it, restarts discovery and alerts.
     */
    public void onEventMainThread(FreeScanDisconnectEvent event){

        if(selectedDevice != null) {
        if(SystemData.isBind()) {
            ADLog.d("DEVICELIS", "FreeScanDisconnectEvent");

        }else {
            if (!isPairedFail) {
                if (retryCount < MAX_CONNECT_RETRY) {
                    bondMethod(selectedDevice);
                    retryCount += 1;
                } else {
                    retryCount = 0;
                    startLoopDiscovery();
                    showAlertDialog("Please check device bluetooth");
                }
            } else {
                startLoopDiscovery();
                isPairedFail = false;
            }
        }
    } else {
        isPairedFail = true;
    }
    }

    /**
     * Like a sync abort, a pairing failure goes back to discovery and makes the next disconnect
     * restart discovery rather than retry.
     */
    public void onEventMainThread(FreeScanPairedFailEvent event){
        isPairedFail = true;
        startLoopDiscovery();
        ADLog.d("DEVICELIS","FreeScanPairedFailEvent");
    }
}
