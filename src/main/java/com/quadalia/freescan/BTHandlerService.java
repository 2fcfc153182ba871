/*
 * Runs as a started, unbound Android service that reconnects to a Vitascan device over Bluetooth,
 * then syncs pending events to it and fetches its measurement records. While auto link-back is
 * enabled and a pass key exists, a timer restarts discovery every 10 seconds. A scanned device
 * whose address matches the stored one is then connected through ADVitascanManager. The device's
 * replies arrive as EventBus onEventMainThread events and form a chain: connected, key set or
 * checked, initialization complete, optional event writes, record count, fetch all records,
 * finish. The SystemData flags isBTInitializing and IsRecordSync carry progress between handlers
 * and decide whether a disconnect or retry failure posts an abort. A broadcast receiver watches
 * ACL, bond, pairing and adapter changes that concern the current target device.
 */
package com.quadalia.freescan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cynovia.api.bluetooth.ADLog;
import com.cynovia.api.bluetooth.controller.scan.BluetoothScanController;
import com.cynovia.api.bluetooth.model.FreescanDevice;
import com.cynovia.vitascan.api.ADErrorStatistics;
import com.cynovia.vitascan.api.ADVitascanConnectionStatusChangedEvent;
import com.cynovia.vitascan.api.ADVitascanData;
import com.cynovia.vitascan.api.ADVitascanErrorEvent;
import com.cynovia.vitascan.api.ADVitascanFinishConnect;
import com.cynovia.vitascan.api.ADVitascanGetAdvanceRecordCountEvent;
import com.cynovia.vitascan.api.ADVitascanGetAllRecordFinishEvent;
import com.cynovia.vitascan.api.ADVitascanGetRecordCountEvent;
import com.cynovia.vitascan.api.ADVitascanGetRecordEvent;
import com.cynovia.vitascan.api.ADVitascanInitializationCompleteEvent;
import com.cynovia.vitascan.api.ADVitascanKeyDenyEvent;
import com.cynovia.vitascan.api.ADVitascanKeyPassEvent;
import com.cynovia.vitascan.api.ADVitascanManager;
import com.cynovia.vitascan.api.ADVitascanRequestDenyEvent;
import com.cynovia.vitascan.api.ADVitascanRequestRetryCountExceededEvent;
import com.cynovia.vitascan.api.ADVitascanSetEventDoneEvent;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanAlertEvent;
import com.quadalia.freescan.event.FreeScanBTInitCompleteEvent;
import com.quadalia.freescan.event.FreeScanDisconnectEvent;
import com.quadalia.freescan.event.FreeScanGetAllRecordFinishEvent;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.FreeScanPairedEvent;
import com.quadalia.freescan.event.FreeScanPairedFailEvent;
import com.quadalia.freescan.event.FreeScanRequestBTConnectEvent;
import com.quadalia.freescan.event.FreeScanSetAllEventDoneEvent;
import com.quadalia.freescan.event.FreeScanShowKeyPageEvent;
import com.quadalia.freescan.event.FreeScanSyncAbortEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.BluetoothUtil;
import com.quadalia.freescan.util.IntArrayUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.MedSenseEvents;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/***
 * Service Class running in the Background
 * for control BluetoothScan and connection and record fetching process.
 */
public class BTHandlerService extends Service {
    private static final String TAG = "BT_SERVICE";

    /**
     * Device currently being connected. It is set by a matching scan result or by
     * FreeScanRequestBTConnectEvent, and cleared when the target's ACL link drops. The receiver
     * compares broadcast devices against its address.
     */
    private FreescanDevice targetFreescanDevice;
    /**
     * Shared controller holding retrievingRecordMode (0 selects the normal key check) and the
     * fetch progress counters that getRecords and the record handler update.
     */
    private FreescanDeviceController freescanDeviceController;

    /**
     * Raw pairing and connection-access action strings, added to the receiver's filter in
     * onStartCommand together with the standard adapter and device actions.
     */
    public static final String ACTION_PAIRING_REQUEST =
            "android.bluetooth.device.action.PAIRING_REQUEST";
    public static final String ACTION_PAIRING_CANCEL =
            "android.bluetooth.device.action.PAIRING_CANCEL";
    public static final String ACTION_CONNECTION_ACCESS_REQUEST =
            "android.bluetooth.device.action.CONNECTION_ACCESS_REQUEST";


    private Context mContext;

    /**
     * Queue of event ids still to write to the device. Ids are 1-based positions into
     * MedSenseEvents.EventByteArrays, and setNextEvent consumes them from the front.
     */
    private ArrayList<Integer> mSelectedPositions = new ArrayList<>();
    /**
     * Broadcast once, when event writing starts in setEvents.
     */
    public static final String ACTION_SET_EVENTS =
            "com.quadalia.freescan.ACTION_SET_EVENTS";

    // for bind Api
    private BluetoothScanController bluetoothScanController;

    private PreferenceHelper preferenceHelper;
    /**
     * Number of event slots on the device; setNextEvent derives each write's slot index from it.
     */
    private static final int MAX_EVENTS = 6;
    /**
     * disableSyncLock dismisses this dialog and resets it to null whenever it is set.
     */
    protected Dialog mPasskeyConfirmPromptDialog = null;

    /**
     * Recreated by startTimer on every start and cancelled by stopTimer.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Static so that other code can test whether the service is running. It becomes true in
     * onStartCommand and false in onDestroy.
     */
    public static boolean bIsRunning = false;
    /**
     * Guards against registering mReceiver a second time when onStartCommand runs again for the
     * same instance.
     */
    private boolean mReceiverRegistered = false;

    public BTHandlerService() {
    }

    /**
     * Returning null means clients cannot bind; the service is only ever started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The singletons must be fetched before startTimer, because startTimer and its task use
     * preferenceHelper and bluetoothScanController.
     */
    @Override
    public void onCreate() {
        ADLog.d(TAG, "BTHandlerService onCreate");
        super.onCreate();
        // Kept as the Context that connectDeviceVitascan receives.
        mContext = this;
        preferenceHelper = PreferenceHelper.getInstance();
        bluetoothScanController = BluetoothScanController.getInstance(this);
        freescanDeviceController = FreescanDeviceController.getInstance();
        startTimer();
    }

    private boolean isNeedAutoConnect() {
        return preferenceHelper.isDeviceSupportAutoLinkBack();
    }

    /**
     * Does nothing when auto link-back is unsupported. Otherwise it stops discovery and cancels
     * any earlier timer so that only one task is ever scheduled. Each tick starts discovery with
     * bluetoothScanListener if the adapter is idle, or stops discovery and the timer once the pass
     * key or auto connect is gone.
     */
    private void startTimer() {
        ADLog.d(TAG, "try to start timer");
        //1. check if need auto connect Bluetooth
        if (preferenceHelper.isDeviceSupportAutoLinkBack()) {
            ADLog.d(TAG, "start timer ");

            //2.stop bluetooth scan
            bluetoothScanController.discoveryDevices(false);

            //3.due to onDeviceScanned callback from bluetoothScanController,
            // set a timer which restarts the scan every 10 seconds
            stopTimer();

            // A new Timer is needed on every start because a cancelled java.util.Timer rejects
            // further scheduling with IllegalStateException.
            timer = new Timer();
            timerTask =
                    new TimerTask() {
                        @Override
                        public void run() {
                            ADLog.d(TAG, "time=" + System.currentTimeMillis());

                            // Re-checked on each tick, so clearing the pass key or disabling auto
                            // link-back ends the scan loop at the next tick.
                            if (preferenceHelper.isPassKeyExist() && isNeedAutoConnect()) {
                                Log.v(TAG, "[Scan]Timer trigger (scanning) " + BluetoothAdapter.getDefaultAdapter().isDiscovering());
                                // Skipping while discovery is running avoids restarting a scan
                                // that is still in progress.
                                if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                                    // The listener is reattached before each scan; onDestroy
                                    // detaches it by setting null.
                                    bluetoothScanController.setScanListener(bluetoothScanListener);
                                    bluetoothScanController.discoveryDevices(true);
                                }
                            } else {
                                //pass key is not exist
                                bluetoothScanController.discoveryDevices(false);
                                // Cancelling from inside run lets the current run finish but
                                // prevents any later tick.
                                stopTimer();
                            }
                        }
                    };
            // The first scan fires 10000 ms after start, then every 10000 ms after that (at 20000,
            // 30000, and so on), measured from the scheduled times.
            timer.scheduleAtFixedRate(timerTask, 10000, 10000);
        }
    }

    /**
     * True only when auto link-back is on and the device address equals the stored address.
     * Because equals is called on the device address, a null stored address gives false rather
     * than an exception.
     */
    private boolean isNeedLinkBack(FreescanDevice freescanDevice) {
        String phAddress = PreferenceHelper.getInstance().getAddress();
        String deviceAddress = freescanDevice.bluetoothDevice.getAddress();
        return isNeedAutoConnect() && (deviceAddress.equals(phAddress));
    }

    /**
     * Matches a device's reported user name against the stored Freescan user name. userName must
     * be non-null, since equals is called on it.
     */
    private boolean isNeedLinkBack(String userName) {
        String phUserName = PreferenceHelper.getInstance().getFreescanUserName();
        return userName.equals(phUserName);
    }

    /**
     * Skipped while a cloud connection is in progress. Discovery and the timer are stopped before
     * connecting so that later ticks cannot start duplicate connects. isBTInitializing is set so
     * that a disconnect before initialization completes posts an abort.
     */
    private void connectLinkBackVitascan(FreescanDevice freescanDevice) {
        ADLog.d(TAG, "connectLinkBack " + isNeedLinkBack(freescanDevice) + ", cloud " + SystemData.isCloudConnecting());
        if (!SystemData.isCloudConnecting()) {
            ADLog.d(TAG, "linkback");
            //stop Bluetooth Scan
            bluetoothScanController.discoveryDevices(false);
            stopTimer();
            SystemData.isBTInitializing = true;
            // The outcome arrives later as ADVitascanConnectionStatusChangedEvent.
            ADVitascanManager.getInstance().connectDeviceVitascan(freescanDevice.bluetoothDevice, mContext);
        }
    }

    /**
     * Exceptions are swallowed on purpose. On the very first startTimer call timerTask is still
     * null, so the cancel throws NullPointerException and is ignored.
     */
    private void stopTimer() {
        try {
            ADLog.d(TAG, "stop timer");
            timerTask.cancel();
            timer.cancel();
            timer.purge();

        } catch (Exception e) {
            //do nothing
        }
    }



    /**
     * On each scan result, a device that passes isNeedLinkBack becomes the target and is
     * connected. Other devices leave the existing target unchanged.
     */
    private BluetoothScanController.ScanListener bluetoothScanListener = new BluetoothScanController.ScanListener() {
        @Override
        public void onStartScanDevice() {

        }

        @Override
        public void onDeviceScanned(FreescanDevice freescanDevice) {
            ADLog.d(TAG,
                    "found bluetoothDevice.getAddress()= " + freescanDevice.userName + ", " + freescanDevice.bluetoothDevice.getAddress());
            if (isNeedLinkBack(freescanDevice)) {
                targetFreescanDevice = freescanDevice;
                connectLinkBackVitascan(targetFreescanDevice);
            } else {
                ADLog.d(TAG, "IsAclConnected,skip connect");
            }
        }
    };

    /**
     * May run many times for one instance, so both the EventBus and the receiver registrations are
     * guarded. START_STICKY asks the system to recreate the service after it is killed. Any
     * exception is printed, and START_STICKY is still returned.
     */
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            ADLog.d(TAG, "BTHandlerService onStartCommand, intent=" + intent + ", flags=" + flags + ", startId=" + startId);

            // EventBus
            if (!EventBus.getDefault().isRegistered(this)) {
                ADLog.d(TAG, "register event");
                EventBus.getDefault().register(this);
            }
            // Includes adapter state changes so that a connection is cancelled when Bluetooth
            // turns off.
            IntentFilter BTintent = new IntentFilter();
            BTintent.addAction(ACTION_PAIRING_REQUEST);
            BTintent.addAction(ACTION_PAIRING_CANCEL);
            BTintent.addAction(ACTION_CONNECTION_ACCESS_REQUEST);
            BTintent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            BTintent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            BTintent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            BTintent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            BTintent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            if (!mReceiverRegistered) {
                registerReceiver(mReceiver, BTintent);
                mReceiverRegistered = true;
            }


            // Set only after both registrations have been attempted.
            bIsRunning = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    /**
     * True when a target exists, its type is anything except DEVICE_TYPE_LE (classic, dual and
     * unknown all pass), and its address equals the broadcast device's address. The receiver uses
     * this to ignore every other device.
     */
    private boolean isTargetDualModeDevice(BluetoothDevice bluetoothDevice) {
        return targetFreescanDevice != null &&
                targetFreescanDevice.bluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE &&
                (targetFreescanDevice.bluetoothDevice.getAddress().equals(bluetoothDevice.getAddress()));
    }

    /**
     * Called on key results, request deny and disconnect, so that a visible passkey prompt never
     * outlives the step it belongs to.
     */
    private void disableSyncLock() {
        ADLog.d(TAG, "unregister event disableSyncLock");
        if (mPasskeyConfirmPromptDialog != null) {
            mPasskeyConfirmPromptDialog.dismiss();
            mPasskeyConfirmPromptDialog = null;
        }
    }

    /**
     * Copies the profile the device reported in ADVitascanData into preferences. Gender 0 maps to
     * male and unit 0 maps to metric. The last-update date is stamped as today in yyyy/MM/dd form
     * using the default locale.
     */
    private void saveProfileData() {
        ADLog.d(TAG, "saveProfileData");
        PreferenceHelper ph = PreferenceHelper.getInstance();
        ph.setBirthday(String.valueOf(ADVitascanData.getUserBirthYear()));
        ph.setIsMale(ADVitascanData.getUserGender() == 0);
        ph.setWeight(ADVitascanData.getUserWeight());
        ph.setHeight(ADVitascanData.getUserHeight());
        ph.setIsMetric(ADVitascanData.getUserUnit() == 0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        PreferenceHelper.getInstance().setLastUpdate(sdf.format(new Date()));
    }

    /**
     * Status 2 stops scanning and starts the key step, but only when an address is stored. Status
     * 0 notifies the UI, aborts any sync or initialization that was running, restarts link-back
     * scanning and dismisses the prompt. Any other status only keeps scanning off.
     */
    public void onEventMainThread(ADVitascanConnectionStatusChangedEvent event) {
        ADLog.d(TAG, "BTHandlerService onVitascanConnectionStatusChanged:" + event.getStatus());
        // 2: connected, 0: disconnected
        if (event.getStatus() == 2) {
            ADLog.d(TAG, "BTHandlerService Connected");
            bluetoothScanController.discoveryDevices(false);
            stopTimer();

            if (!StringUtil.getString(PreferenceHelper.getInstance().getAddress()).equals("")) {
                initDeviceKey();
            }else{
                ADLog.d(TAG, "device address is empty, skip set device key");
            }

        } else if (event.getStatus() == 0) {
            ADLog.d(TAG, "event.getStatus() == ADVitascanConnisectionStatus.Disconnected");
            EventBus.getDefault().post(new FreeScanDisconnectEvent());

            // Abort is posted only if work was in progress. postAbortEvent clears these flags, so
            // a second disconnect event does not repeat the alerts.
            if (SystemData.IsRecordSync || SystemData.isBTInitializing) {
                postAbortEvent();
            }
            // startTimer itself checks auto link-back, so this schedules nothing when that option
            // is off.
            startTimer();
            disableSyncLock();
        } else {
            bluetoothScanController.discoveryDevices(false);
            stopTimer();
        }
    }

    /**
     * With no stored pass key (first pairing), a temporary key is generated, kept as the temp key
     * and written to the device, and the UI is asked to show the key page. The key only becomes
     * the stored pass key in the ADVitascanKeyPassEvent handler. With a stored key, the device
     * checks it against the user name, in normal or advanced mode.
     */
    private void initDeviceKey() {
        /* Call set device key function */
        String passKey = PreferenceHelper.getInstance().getPassKey();
        String user = PreferenceHelper.getInstance().getFreescanUserName();

        if (passKey == null || passKey.length() == 0) {
            ADLog.d(TAG, "FreeScanShowKeyPageEvent");
            String temp_pass_key = IntArrayUtil.generatePassKey();
            PreferenceHelper.getInstance().setTempPassKey(temp_pass_key);
            // getBytes uses the platform default charset, so both key paths encode the key the
            // same way.
            byte[] pass_key_in_byte_array = temp_pass_key.getBytes();
            ADVitascanManager.getInstance().setDeviceKey(pass_key_in_byte_array);
            PreferenceHelper.getInstance().setIsPasskeyDeny(false);
            EventBus.getDefault().post(new FreeScanShowKeyPageEvent());
        } else {
            byte[] pass_key_in_byte_array = passKey.getBytes();
            // 0: normal record mode
            if (freescanDeviceController.retrievingRecordMode == 0)
                ADVitascanManager.getInstance().checkDeviceKey(pass_key_in_byte_array, user);
            else
                ADVitascanManager.getInstance().checkDeviceKeyAdvanced(pass_key_in_byte_array, user);
        }
    }

    /**
     * The temp key must be exactly 8 characters. Any other length, or null, counts as a pairing
     * failure and cancels the connection. A valid key is promoted to the stored pass key, which
     * later connections then check.
     */
    public void onEventMainThread(ADVitascanKeyPassEvent event) {
        ADLog.d(TAG, "BTHandlerService onVitascanKeyPass");
        disableSyncLock();
        String pass_key = PreferenceHelper.getInstance().getTempPassKey();
        if (pass_key == null || pass_key.length() != 8) {
            EventBus.getDefault().post(new FreeScanPairedFailEvent());
            SystemData.isBTInitializing = false;
            ADVitascanManager.getInstance().cancelConnectVitascan();
        } else {
            PreferenceHelper.getInstance().setPassKey(pass_key);
            EventBus.getDefault().post(new FreeScanPairedEvent());
        }
    }

    /**
     * A null or empty queue goes straight to eventSyncDone, which then fetches records. Otherwise
     * only the first event is written here; each later write is triggered by the device's
     * ADVitascanSetEventDoneEvent.
     */
    private void setEvents() {
        // check if set events and start
        if (mSelectedPositions == null || mSelectedPositions.size() == 0) {
            //set event done, start set record
            eventSyncDone();
        } else {
            sendBroadcast(new Intent(ACTION_SET_EVENTS));
            setNextEvent();
        }
    }

    /**
     * Returns false when nothing is left to write. The slot index is MAX_EVENTS minus remaining
     * minus 1. For example, queue [3,5] writes id 3 to slot 4 (6-1-1), then id 5 to slot 5, so the
     * queue fills the last slots. The index stays within 0..5 only while the queue holds at most
     * MAX_EVENTS ids.
     */
    private boolean setNextEvent() {
        boolean hasNext = false;
        if (mSelectedPositions.size() > 0) {
            // The int literal selects remove(int index), which takes the head of the queue rather
            // than searching for the value 0.
            int pos = mSelectedPositions.remove(0);
            int event_id, index;
            event_id = pos;
            index = MAX_EVENTS - mSelectedPositions.size() - 1;
            ADLog.d(TAG, "ADVitascanManager.getInstance().setDeviceEvent, event_id=" + event_id);
            ADVitascanManager.getInstance().
                    setDeviceEvent(index, event_id, MedSenseEvents.EventByteArrays[pos - 1]);
            hasNext = true;
        } else {
            ADLog.d(TAG, "Set SystemData.IsDeviceEventSync = false");
        }
        return hasNext;
    }

    /**
     * Each acknowledgement writes the next queued event; when the queue is empty, event sync ends
     * and record fetching begins.
     */
    public void onEventMainThread(ADVitascanSetEventDoneEvent event) {
        // ADDED FOR SYNC EVENT
        if (!setNextEvent()) {
            //set event done, start set record
            eventSyncDone();
        }
    }

    private void eventSyncDone() {
        ADLog.d(TAG, "finish set event ");
        EventBus.getDefault().post(new FreeScanSetAllEventDoneEvent());
        // Clearing the stored list makes the next initialization take the no-events branch instead
        // of rewriting the same events.
        preferenceHelper.setUnSyncedEvents(null);
        getRecords();
    }

    /**
     * Unbinds the paired device and marks the key as denied. It also clears isBTInitializing, so
     * the disconnect caused by the cancel posts no abort alert.
     */
    public void onEventMainThread(ADVitascanKeyDenyEvent event) {
        ADLog.d(TAG, "BTHandlerService onVitascanKeyDeny");
        BluetoothUtil.unbindPairedDevice();
        PreferenceHelper.getInstance().setIsPasskeyDeny(true);
        EventBus.getDefault().post(new FreeScanPairedFailEvent());
        SystemData.isBTInitializing = false;
        disableSyncLock();
        ADVitascanManager.getInstance().cancelConnectVitascan();
    }

    /**
     * Marks the key as denied and shows the passkey failure alert. Unlike key deny,
     * isBTInitializing is left set here, so a later disconnect can still post an interrupt alert.
     */
    public void onEventMainThread(ADVitascanRequestDenyEvent event) {
        ADLog.d(TAG, "onVitascanRequestDeny");
        PreferenceHelper.getInstance().setIsPasskeyDeny(true);
        EventBus.getDefault().post(new FreeScanAlertEvent(R.string.msg_passkey_fail));
        ADVitascanManager.getInstance().cancelConnectVitascan();
        disableSyncLock();
    }

    /**
     * Only clears the initializing flag and maps status 1, 2 and 3 to alerts. Other status values
     * post nothing, and the connection is not cancelled here.
     */
    public void onEventMainThread(ADVitascanErrorEvent event) {
        ADLog.d(TAG, "ADVitascanErrorEvent");
        SystemData.isBTInitializing = false;
        if (event.status == 1) {
            EventBus.getDefault().post(new FreeScanAlertEvent(R.string.msg_bt_incorrect_user_interrupt));
        } else if (event.status == 2) {
            EventBus.getDefault().post(new FreeScanAlertEvent(R.string.msg_bt_incorrect_status_interrupt));
        } else if (event.status == 3) {
            EventBus.getDefault().post(new FreeScanAlertEvent(R.string.msg_bt_connection_interrupt));
        }
    }

    /**
     * handling the communication with device
     */
    private void getRecords() {
        // Fetch progress is reset first, and initialization is marked done. If the device holds no
        // normal and no error records, or a cloud connection is busy, the connection is finished
        // without fetching. Otherwise IsRecordSync is set and the totals are handed over for
        // progress. In both cases the UI is told initialization completed.
        freescanDeviceController.resetFetchStatus();

        SystemData.isBTInitializing = false;
        Log.i(TAG, "getRecords, Normal count=" + ADVitascanData.getDeviceRecordCount() +
                ", Error count=" + ADVitascanData.getDeviceErrRecordCount());
        // For example, 0 normal and 3 error records still fetch; only 0 and 0 finish at once.
        if (((ADVitascanData.getDeviceRecordCount() == 0) && (ADVitascanData.getDeviceErrRecordCount() == 0)) || SystemData.isCloudConnecting()) {
            //finish connection
            ADVitascanManager.getInstance().finishConnectVitascan();
            SystemData.IsRecordSync = false;
        } else {
            SystemData.IsRecordSync = true;
            freescanDeviceController.setTotalCount(ADVitascanData.getDeviceRecordCount(), ADVitascanData.getDeviceErrRecordCount());
            // Records then arrive one per ADVitascanGetRecordEvent, followed by
            // ADVitascanGetAllRecordFinishEvent.
            ADVitascanManager.getInstance().getAllRecord();
        }
        EventBus.getDefault().post(new FreeScanBTInitCompleteEvent());
    }

    /**
     * handling the advanced communication with device
     */
    private void getAdvancedRecordCount() {
        // The reply arrives as ADVitascanGetAdvanceRecordCountEvent, whose handler calls
        // getAdvancedRecords.
        ADVitascanManager.getInstance().getAdvancedRecordCount();
    }

    /**
     * handling the advanced communication with device
     */
    private void getAdvancedRecords() {
        // Same flow as getRecords, but decides using the advanced counts and calls
        // getAllAdvancedRecord. The log line prints the normal counts, not the advanced ones.
        freescanDeviceController.resetFetchStatus();

        SystemData.isBTInitializing = false;
        Log.i(TAG, "getRecords, Normal count=" + ADVitascanData.getDeviceRecordCount() +
                ", Error count=" + ADVitascanData.getDeviceErrRecordCount());
        if (((ADVitascanData.getDeviceAdvancedRecordCount() == 0) && (ADVitascanData.getDeviceErrAdvancedRecordCount() == 0)) || SystemData.isCloudConnecting()) {
            //finish connection
            ADVitascanManager.getInstance().finishConnectVitascan();
            SystemData.IsRecordSync = false;
        } else {
            SystemData.IsRecordSync = true;
            freescanDeviceController.setTotalCount(ADVitascanData.getDeviceAdvancedRecordCount(), ADVitascanData.getDeviceErrAdvancedRecordCount());
            ADVitascanManager.getInstance().getAllAdvancedRecord();
        }

        EventBus.getDefault().post(new FreeScanBTInitCompleteEvent());
    }

    /**
     * Each flag is cleared and alerted separately, so if both were set, two interrupt alerts are
     * posted. The connection is cancelled and fetch status reset in every case.
     */
    private void postAbortEvent() {
        //show dialog and abort sync
        Log.v(TAG, "[debug] postAbortEvent " + SystemData.isBTInitializing + ", " + SystemData.IsRecordSync);

        if (SystemData.IsRecordSync) {
            SystemData.IsRecordSync = false;
            EventBus.getDefault().post(new FreeScanSyncAbortEvent());
            EventBus.getDefault().post(new FreeScanAlertEvent(R.string.msg_bt_connection_interrupt));
        }
        if (SystemData.isBTInitializing) {
            SystemData.isBTInitializing = false;
            EventBus.getDefault().post(new FreeScanAlertEvent(R.string.msg_bt_connection_interrupt));
        }
        ADVitascanManager.getInstance().cancelConnectVitascan();
        freescanDeviceController.resetFetchStatus();
    }

    public void onEventMainThread(ADVitascanInitializationCompleteEvent event) {
        Log.i(TAG, "ADVitascanInitializationCompleteEvent " + event.getUserName());

        // During first pairing the device's user name, protocol and version are stored first, so
        // the user check below matches the new device.
        if (event.getKeyMode() == ADVitascanInitializationCompleteEvent.SetKeyMode.MODE_SET_KEY) {
            PreferenceHelper.getInstance().setFreescanUserName(event.getUserName());
            PreferenceHelper.getInstance().setFreescanProtocol(event.protocol);
            PreferenceHelper.getInstance().setFreescanVersion(event.version);
        }

        // A user-name mismatch cancels the connection and shows the incorrect-user alert instead
        // of syncing.
        if (isNeedLinkBack(event.getUserName())) {
            saveProfileData();

            // Error statistics are stored only when the device sent them.
            if (event.getAdErrorStatistics() != null) {
                // add to database
                ADErrorStatistics adErrorStatistics = event.getAdErrorStatistics();
                DatabaseHandler dbHandler = new DatabaseHandler();
                dbHandler.addErrorStatisticcs(adErrorStatistics);
            }

            // Advanced key mode fetches records through the advanced count path and never writes
            // pending events.
            if (event.getKeyMode() == ADVitascanInitializationCompleteEvent.SetKeyMode.MODE_CHECK_ADVANCED_KEY) {
                getAdvancedRecordCount();
            } else {
                if(preferenceHelper.getUnSyncedEvents()!=null) {
                    Log.i(TAG, "start sync event in BTService");
                    // Pending events are kept in preferences as a string and parsed back into the
                    // id queue.
                    mSelectedPositions = IntArrayUtil.integerArrayListFromString(PreferenceHelper.getInstance().getUnSyncedEvents());
                    setEvents();
                }else{
                    Log.i(TAG, "no need sync event in BTService");
                    getRecords();
                }
            }
        } else {
            ADVitascanManager.getInstance().cancelConnectVitascan();
            EventBus.getDefault().post(new FreeScanAlertEvent(R.string.msg_bt_incorrect_user_interrupt));
            Log.v(TAG, "[debug] Incorrect user");
        }
    }

    public void onEventMainThread(ADVitascanGetAdvanceRecordCountEvent event) {
        getAdvancedRecords();
    }

    public void onEventMainThread(ADVitascanGetRecordCountEvent event) {
        // The count is only logged; getRecords reads the counts from ADVitascanData instead.
        int count = event.getRecordCount();
        ADLog.d(TAG, "BTHandlerService onVitascanGetRecordCount, count=" + count);
    }

    public void onEventMainThread(ADVitascanGetRecordEvent event) {
        MeasureRecord record = new MeasureRecord(event.getRecord());

        // A non-zero error code sends the record to the error store; zero sends it to the normal
        // store and reloads the database. The handler passes along whether this is record number
        // 1, and advances the matching fetch index so that progress tracks each kind separately.
        if (record.getErrorCode() != 0) {
            ADLog.d(TAG, "onVitascanGetRecord Error" + record.getDate().toString());

            MeasureRecordManager.getInstance().addERRecorDbOnly(record, event.getRecordNum() == 1);

            //update fetch index
            freescanDeviceController.setFetchIndex(false, event.getRecordNum());

        } else {
            ADLog.d(TAG, "onVitascanGetRecord Normal" + record.getDate().toString());
            MeasureRecordManager.getInstance().addRecorDbOnly(record, event.getRecordNum() == 1);
            MeasureRecordManager.getInstance().reloadDb();
            //update fetch index
            freescanDeviceController.setFetchIndex(true, event.getRecordNum());
        }
        // Posted once per record so the UI can refresh progress.
        EventBus.getDefault().post(new FreeScanGetRecordEvent());
    }

    public void onEventMainThread(ADVitascanFinishConnect event) {
        ADLog.d(TAG, "ADVitascanFinishConnect");
        // Also fires when getRecords finished without fetching, so the UI sees completion in both
        // cases.
        EventBus.getDefault().post(new FreeScanGetAllRecordFinishEvent());
    }

    public void onEventMainThread(ADVitascanGetAllRecordFinishEvent event) {
        ADLog.d(TAG, "onVitascanGetAllRecordFinish");
        // Cleared before finishing, so a following disconnect or retry-exceeded event posts no
        // abort.
        SystemData.IsRecordSync = false;
        ADVitascanManager.getInstance().finishConnectVitascan();
        freescanDeviceController.resetFetchStatus();

    }

    /*When Bluetooth disconnect might happend request retry*/
    public void onEventMainThread(ADVitascanRequestRetryCountExceededEvent event) {
        ADLog.d(TAG, "onVitascanRequestRetryCountExceededEvent " + ADVitascanManager.getInstance().getVitascanConnectionStatus());
        // Retry exhaustion aborts only mid-initialization or mid-sync; otherwise the event is only
        // logged.
        if (SystemData.isBTInitializing || SystemData.IsRecordSync) {
            /*If Record is syncing then Post abort Event*/
            postAbortEvent();
        }
    }

    // handle event
    public void onEventMainThread(FreeScanRequestBTConnectEvent event) {
        // A manual connect from the UI sets the target without the address or auto link-back
        // checks. Scan and timer are left running until the connected status stops them.
        targetFreescanDevice = event.freescanDevice;
        ADLog.d(TAG, "FreeScanRequestBTConnectEvent " +
                targetFreescanDevice.userName + ", " + targetFreescanDevice.bluetoothDevice.getAddress() + ", " + targetFreescanDevice.bluetoothDevice.getBondState());
        SystemData.isBTInitializing = true;
        ADVitascanManager.getInstance().connectDeviceVitascan(targetFreescanDevice.bluetoothDevice, mContext);
    }

    /* Tracks ACL, bond, pairing and adapter state changes for the target device */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Every branch except the adapter-state branch acts only for the current target device, as
        // decided by isTargetDualModeDevice.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                ADLog.d(TAG, "BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ADLog.d(TAG, "BluetoothDevice.ACTION_ACL_DISCONNECTED " + bluetoothDevice.getAddress());

                // Losing the target's link forgets the target and restarts link-back scanning.
                if (isTargetDualModeDevice(bluetoothDevice)) {
                    targetFreescanDevice = null;
                    startTimer();
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ADLog.d(TAG, "BluetoothDevice.ACTION_ACL_CONNECTED " + bluetoothDevice.getAddress());

                // The device object is refreshed from the broadcast before reconnecting, but only
                // when the address still passes isNeedLinkBack.
                if (isTargetDualModeDevice(bluetoothDevice)) {
                    if (isNeedLinkBack(targetFreescanDevice)) {
                        targetFreescanDevice.bluetoothDevice = bluetoothDevice;
                        connectLinkBackVitascan(targetFreescanDevice);
                    }
                }

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (isTargetDualModeDevice(bluetoothDevice)) {
                    targetFreescanDevice.bluetoothDevice = bluetoothDevice;

                    // Only BOND_BONDED acts, and it connects without the isNeedLinkBack check used
                    // on ACL_CONNECTED. connectLinkBackVitascan still skips while a cloud
                    // connection is busy.
                    switch (bluetoothDevice.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                            Log.d(TAG, "BOND_NONE");
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            Log.d(TAG, "BONDING");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            Log.d(TAG, "BONDED");
                            if (targetFreescanDevice != null && (bluetoothDevice.getAddress().equals(targetFreescanDevice.bluetoothDevice.getAddress()))) {
                                targetFreescanDevice.bluetoothDevice = bluetoothDevice;
                                connectLinkBackVitascan(targetFreescanDevice);
                            }

                            break;
                    }
                }
            } else if (ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // For the target device, the pairing confirmation and a fixed PIN are supplied
                // through reflection on BluetoothDevice methods, so the system prompt is answered
                // automatically. Any reflection exception is printed and ignored.
                if (isTargetDualModeDevice(bluetoothDevice)) {
                    ADLog.d(TAG, "ACTION_PAIRING_REQUEST");
                    try {

                        ADLog.d(TAG, "setPairingConfirmation");
                        Method m1 = targetFreescanDevice.bluetoothDevice.getClass().getMethod("setPairingConfirmation", boolean.class);
                        m1.invoke(targetFreescanDevice.bluetoothDevice, true);

                        ADLog.d(TAG, "setPin");
                        Method m2 = targetFreescanDevice.bluetoothDevice.getClass().getMethod("setPin", byte[].class);
                        m2.invoke(targetFreescanDevice.bluetoothDevice, new Object[]{
                                "0000".getBytes()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                ADLog.d(TAG, "BT_STATE change=" + BluetoothAdapter.getDefaultAdapter().getState());
                // Turning the adapter off cancels any Vitascan connection in progress.
                if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                    ADVitascanManager.getInstance().cancelConnectVitascan();
                }
            }

        }
    };


    /**
     * Unregisters EventBus, stops the timer, detaches the scan listener and unregisters the
     * receiver before marking the service as no longer running.
     */
    @Override
    public void onDestroy() {
        ADLog.d(TAG, "unregister event BTHandlerService onDestroy");
        EventBus.getDefault().unregister(this);
        stopTimer();
        bluetoothScanController.setScanListener(null);
        unregisterReceiver(mReceiver);
        bIsRunning = false;
        super.onDestroy();
    }


}
