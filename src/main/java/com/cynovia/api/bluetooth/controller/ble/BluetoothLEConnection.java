/*
 * Drives one BLE GATT connection at a time. A caller picks a device, and the connect request is
 * posted to a dedicated HandlerThread. The GATT callback feeds connection and disconnection events
 * back to that thread as messages, which move mConnectionState from start-connecting through
 * connected to closing and disconnected. Delayed timeout messages guard the connect,
 * service-discovery and disconnect steps, and each is removed when the matching callback arrives.
 * Reads and writes go straight to the shared BluetoothGatt, and failed ones are retried from the
 * callback up to a limit. Results and failures go to one optional BleStatusListener, and each
 * state change is also broadcast as an Intent.
 */
package com.cynovia.api.bluetooth.controller.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

/**
 * 使用Android的BLE API執行BLE的connection
 */
@SuppressWarnings("deprecation")
public class BluetoothLEConnection {

    /**
     * Prefix for every log message from this class, which is logged under ConstUtil.TAG.
     */
    private static final String TAG_PREFIX = "[BluetoothLEConnection] ";

    /**
     * Shared instance handed out by getInstance. release sets it back to null, so the next
     * getInstance builds a new object with its own worker thread.
     */
    private static BluetoothLEConnection mInstance;

    private Context mContext;

    /**
     * Cap on automatic re-issues of a failed read or write from the callbacks. Once it is reached,
     * the connection is torn down instead.
     */
    private static final int RETRY_LIMIT = 100;
    //******** working thread
    private HandlerThread bluetoothThread;

    /**
     * Handler on bluetoothThread's looper. Every state-machine and timeout message is posted here,
     * so they are handled one at a time, in order, on that thread. release sets it to null.
     */
    private Handler mBLEAdapterHandler;

    //---- BLE adapter
    private BluetoothAdapter mBLEAdapter;

    /**
     * Device set by startConnectRemoteDevice. MSG_BLE_CONNECT_GATT reads it only when it runs, so
     * the device stored last before the message is handled is the one connected.
     */
    private BluetoothDevice mTargetDevice;

    // Remote device gatt
    private BluetoothGatt mBluetoothGatt;

    // for checking gatt connection state in order to check timeout
    private int mConnectionState = BLEConnectionState.STATE_DISCONNECTED;

    // For self state callback
    private BleStatusListener mBleStatusListener;

    /**
     * Retry counters for failed read / write
     */
    private int retryWrite = 0;
    /**
     * Both counters are reset to 0 when a new read or write is issued and after a success, so the
     * budget counts only consecutive failures of the current operation.
     */
    private int retryRead = 0;
    /**
     * Define messages
     */
    private static final int MSG_BLE_CONNECT_GATT = 501;

    /**
     * Posted from the GATT callback so that the state change and its follow-up work run on the
     * worker thread.
     */
    private static final int MSG_BLE_GATT_CONNECTED = 502;
    private static final int MSG_BLE_GATT_DISCONNECTED = 503;
    private static final int MSG_BLE_SERVICE_DISCOVERED = 504;

    /**
     * Timeout messages are posted with a delay and removed when the guarded step reports back. If
     * one is delivered, that step did not finish in time.
     */
    private static final int MSG_BLE_DISCOVER_SERVICES_TIMEOUT = 507;
    private static final int MSG_BLE_CONNECT_GATT_TIMEOUT = 508;

    private static final int MSG_BLE_DISCONNECT_GATT_TIMEOUT = 509;


    /**
     * Delay in milliseconds (5000), used for both the connect timeout and the disconnect timeout.
     */
    private static final int CONNECTION_TIMEOUT = 5 * 1000;

    /**
     * Delay in milliseconds (20000) allowed between an accepted discoverServices() call and
     * onServicesDiscovered.
     */
    private static final int DISCOVER_SERVICE_TIMEOUT = 20 * 1000;


    /**
     * Values of mConnectionState. On the normal path: START_CONNECTING when connectGatt is issued,
     * CONNECTED after the connected message is handled, CONNECTING_CLOSE once
     * finishCurrentConnection begins a teardown, and DISCONNECTED after the disconnect message is
     * handled.
     */
    private class BLEConnectionState {

        public static final int STATE_DISCONNECTED = 0;
        public static final int STATE_START_CONNECTING = 1;
        public static final int STATE_CONNECTING_CLOSE = 2;
        public static final int STATE_CONNECTED = 3;
    }

    /**
     * Fetches the adapter and starts a worker thread. Each instance built here, rather than
     * through getInstance, therefore gets its own thread and handler.
     */
    public BluetoothLEConnection(Context context) {

        mContext = context;

        initComponent();

    }

    /**
     * Lazily creates the shared instance. Only the context from the first call is kept; later
     * contexts are ignored until release clears the instance.
     */
    public static BluetoothLEConnection getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new BluetoothLEConnection(context);
        }

        return mInstance;
    }

    /**
     * Must complete before any other method runs, because every public operation posts to or
     * clears messages on mBLEAdapterHandler.
     */
    private void initComponent() {
        // ----
        mBLEAdapter = null;

        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBLEAdapter = bluetoothManager.getAdapter();
        // ----

        // ----working thread handler
        initWorkerThread();
    }

    /**
     * Only one listener is held. A new call replaces the previous one, and null silences every
     * report.
     */
    public void setBleStatusListener(BleStatusListener listener) {
        mBleStatusListener = listener;
    }

    /**
     * 連接 device
     *
     * @param gatt device to connect
     */
    public void startConnectRemoteDevice(BluetoothDevice gatt) {

        Log.v(ConstUtil.TAG, TAG_PREFIX + "startConnectFoundedDevices, mBluetoothGatt : " + (mBluetoothGatt == null));

        // The device is stored first and MSG_BLE_CONNECT_GATT is then queued, so connectGatt runs
        // on the worker thread rather than on the caller's thread. A null device is stored, but
        // nothing is queued.
        mTargetDevice = gatt;

        if (mTargetDevice != null) {

            mBLEAdapterHandler.sendEmptyMessage(MSG_BLE_CONNECT_GATT);
        }
    }


    /**
     * 讀取資料
     *
     * @param serviceUuid        - ble device Service UUID
     * @param characteristicUuid - Receiver Characteristic UUID
     * @return true if the read was started
     */
    public boolean readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {

        String errorMsg;

        boolean res = false;
        // A new read starts with a fresh retry budget for onCharacteristicRead.
        retryRead = 0;

        // Needs the gatt created by an earlier connect. The service is looked up among those known
        // to that gatt, so a missing service or characteristic fails here.
        if (mBLEAdapter != null && mBluetoothGatt != null) {

            BluetoothGattService currentService = mBluetoothGatt
                    .getService(serviceUuid);
            if (currentService != null) {
                BluetoothGattCharacteristic currentCharacteristic = currentService
                        .getCharacteristic(characteristicUuid);
                if (currentCharacteristic != null) {

                    // A true result only means the request was accepted. The data arrives later in
                    // onCharacteristicRead, which also handles retries.
                    res = mBluetoothGatt
                            .readCharacteristic(currentCharacteristic);

                    if (res) {

                        return true;
                    } else {
                        errorMsg = "readCharacteristic failed - return false";
                    }

                } else {
                    errorMsg = "readCharacteristic failed - characteristic not found!";
                }
            } else {
                errorMsg = "readCharacteristic failed - service not found!";
            }

        } else {
            errorMsg = "readCharacteristic failed - lost connection!";
        }

        // Every failure branch reports its message, tears down the whole connection and returns
        // false.
        if (mBleStatusListener != null) {
            mBleStatusListener.onFailed(errorMsg);
        }

        finishCurrentConnection();

        return res;
    }


    /**
     * 寫資料
     *
     * @param serviceUuid        ble device Service UUID
     * @param characteristicUuid Receiver Characteristic UUID
     * @param value              write data
     * @return true if the write was started
     */
    public boolean writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value) {

        String errorMsg;

        boolean res = false;
        // A new write starts with a fresh retry budget for onCharacteristicWrite.
        retryWrite = 0;

        if (mBLEAdapter != null && mBluetoothGatt != null) {

            // -----

            BluetoothGattService currentService = mBluetoothGatt
                    .getService(serviceUuid);
            if (currentService != null) {
                BluetoothGattCharacteristic currentCharacteristic = currentService
                        .getCharacteristic(characteristicUuid);
                if (currentCharacteristic != null) {

                    // The value stays on the characteristic object, so any retry in
                    // onCharacteristicWrite resends these same bytes.
                    currentCharacteristic.setValue(value);

                    res = mBluetoothGatt
                            .writeCharacteristic(currentCharacteristic);

                    if (res) {
                        return true;
                    } else {
                        errorMsg = "readCharacteristic failed - return false";
                    }

                } else {
                    errorMsg = "readCharacteristic failed - characteristic not found!";
                }
            } else {
                errorMsg = "readCharacteristic failed - service not found!";
            }
            // ------

        } else {

            errorMsg = "readCharacteristic failed - lost connection!";
        }

        // As with reads, any failure to start the write is reported and ends the connection.
        if (mBleStatusListener != null) {
            mBleStatusListener.onFailed(errorMsg);
        }

        finishCurrentConnection();

        return res;
    }

    /**
     * Begins a teardown from any state. With no gatt there is nothing to disconnect, so onFinished
     * is reported at once. With a gatt, and a state other than disconnected, it arms the 5 s
     * disconnect timeout and calls disconnect(). The STATE_DISCONNECTED callback then cancels that
     * timeout, and its message closes the gatt and reports onFinished. With a gatt but already
     * disconnected, it does nothing.
     */
    public void finishCurrentConnection() {

        Log.w(ConstUtil.TAG, TAG_PREFIX + "finishCurrentConnection - " + mConnectionState);

        if (mBluetoothGatt == null) {

            mConnectionState = BLEConnectionState.STATE_CONNECTING_CLOSE;

            //--- Finish this connection
            if (mBleStatusListener != null) {
                mBleStatusListener.onFinished();
            }

        } else if (mConnectionState != BLEConnectionState.STATE_DISCONNECTED) {

            mConnectionState = BLEConnectionState.STATE_CONNECTING_CLOSE;

            // The timeout is posted before disconnect(), so a disconnect that never calls back
            // still ends in closeBluetoothGatt and onFinished.
            mBLEAdapterHandler.sendEmptyMessageDelayed(
                    MSG_BLE_DISCONNECT_GATT_TIMEOUT, CONNECTION_TIMEOUT);

            Log.w(ConstUtil.TAG, TAG_PREFIX + "disconnect");

            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Remove all pending messages
     *
     * @return always true
     */
    public boolean stop() {

        // Cancels queued and pending timeout messages only. The gatt, the state and the thread are
        // left as they are, so an attempt in progress continues without its timeouts.
        Log.v(ConstUtil.TAG, TAG_PREFIX + "stop");

        // Remove all message
        mBLEAdapterHandler.removeMessages(MSG_BLE_CONNECT_GATT);
        mBLEAdapterHandler.removeMessages(MSG_BLE_GATT_CONNECTED);
        mBLEAdapterHandler.removeMessages(MSG_BLE_GATT_DISCONNECTED);
        mBLEAdapterHandler.removeMessages(MSG_BLE_SERVICE_DISCOVERED);
        mBLEAdapterHandler.removeMessages(MSG_BLE_DISCOVER_SERVICES_TIMEOUT);
        mBLEAdapterHandler.removeMessages(MSG_BLE_CONNECT_GATT_TIMEOUT);
        mBLEAdapterHandler.removeMessages(MSG_BLE_DISCONNECT_GATT_TIMEOUT);

        return true;
    }

    public void release() {

        Log.v(ConstUtil.TAG, TAG_PREFIX + "release");

        // Clearing the singleton first means the next getInstance builds a new object. This
        // instance must not be used afterwards, because its handler is nulled below.
        mInstance = null;

        mBLEAdapterHandler.removeMessages(MSG_BLE_CONNECT_GATT);
        mBLEAdapterHandler.removeMessages(MSG_BLE_GATT_CONNECTED);
        mBLEAdapterHandler.removeMessages(MSG_BLE_GATT_DISCONNECTED);
        mBLEAdapterHandler.removeMessages(MSG_BLE_SERVICE_DISCOVERED);
        mBLEAdapterHandler.removeMessages(MSG_BLE_DISCOVER_SERVICES_TIMEOUT);
        mBLEAdapterHandler.removeMessages(MSG_BLE_CONNECT_GATT_TIMEOUT);
        mBLEAdapterHandler.removeMessages(MSG_BLE_DISCONNECT_GATT_TIMEOUT);

        // Closing directly skips the disconnect handshake, so this path reports no onFinished.
        closeBluetoothGatt();

        // quit stops the looper and drops any messages still queued on it.
        bluetoothThread.quit();

        mBLEAdapterHandler = null;
    }

    /**
     * ---------Callbacks---------------
     */
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        // Every state change is broadcast with the raw newState under "connection_state" before
        // any checks, so receivers see it even when the state machine ignores it.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {

            Log.v(ConstUtil.TAG, TAG_PREFIX + "onConnectionStateChange"
                    + " device name : " + gatt.getDevice().getName()
                    + ", status : " + status + ", new : " + newState);

            Intent intent = new Intent(ConstUtil.ACTION_GATT_CONNECTION_STAETE);
            intent.putExtra("connection_state", newState);
            mContext.sendBroadcast(intent);

            if (newState == BluetoothProfile.STATE_CONNECTED) {

                Log.w(ConstUtil.TAG, TAG_PREFIX + "onConnectionStateChange "
                        + "STATE_CONNECTED" + mConnectionState);

                // Only a connect this class started is acted on. A connected report in any other
                // state gets just the broadcast.
                if (mConnectionState == BLEConnectionState.STATE_START_CONNECTING) {

                    // Remove connection timeout message
                    mBLEAdapterHandler.removeMessages(MSG_BLE_CONNECT_GATT_TIMEOUT);

                    // Discovery is started by MSG_BLE_GATT_CONNECTED on the worker thread.
                    // onConnected is called right here, so it can run before that message sets
                    // STATE_CONNECTED.
                    mBLEAdapterHandler.sendEmptyMessage(MSG_BLE_GATT_CONNECTED);

                    if (mBleStatusListener != null) {
                        mBleStatusListener.onConnected(gatt);
                    }
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                Log.w(ConstUtil.TAG, TAG_PREFIX + "onConnectionStateChange MSG_BLE_GATT_DISCONNECTED - " + mConnectionState);

                // Losing the link while connecting or connected is reported as a failure. During a
                // requested close it is the expected result and only cancels the disconnect
                // timeout. In each case the message posted below closes the gatt and reports
                // onFinished.
                if (mConnectionState == BLEConnectionState.STATE_START_CONNECTING ||
                        mConnectionState == BLEConnectionState.STATE_CONNECTED) {

                    mBLEAdapterHandler.removeMessages(MSG_BLE_CONNECT_GATT_TIMEOUT);
                    mBLEAdapterHandler.removeMessages(MSG_BLE_DISCOVER_SERVICES_TIMEOUT);

                    if (mBleStatusListener != null) {
                        mBleStatusListener.onFailed("Can't find Sensor");
                    }

                } else if (mConnectionState == BLEConnectionState.STATE_CONNECTING_CLOSE) {

                    // Remove disconnection timeout message
                    mBLEAdapterHandler.removeMessages(MSG_BLE_DISCONNECT_GATT_TIMEOUT);
                }

                mBLEAdapterHandler.sendEmptyMessage(MSG_BLE_GATT_DISCONNECTED);

            } else {
                Log.w(ConstUtil.TAG, TAG_PREFIX + "onConnectionStateChange failed - " + newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            Log.w(ConstUtil.TAG, TAG_PREFIX + "onServicesDiscovered status : "
                    + status);
            // The discovery timeout is cancelled whether or not discovery succeeded.
            mBLEAdapterHandler
                    .removeMessages(MSG_BLE_DISCOVER_SERVICES_TIMEOUT);

            if (status == BluetoothGatt.GATT_SUCCESS) {

                Log.w(ConstUtil.TAG, TAG_PREFIX + "onServicesDiscovered received gatt");

                // Replaces the stored gatt with the one from the callback; readCharacteristic and
                // writeCharacteristic use this object.
                mBluetoothGatt = gatt;

                if (mBleStatusListener != null) {
                    mBleStatusListener.onServiceDiscovered(gatt, status);
                }

                mBLEAdapterHandler.sendEmptyMessage(MSG_BLE_SERVICE_DISCOVERED);

            } else {

                if (mBleStatusListener != null) {
                    mBleStatusListener.onFailed("Services failed - " + status);
                }

                // A failed discovery tears the link down rather than retrying it.
                finishCurrentConnection();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {

                Log.w(ConstUtil.TAG, TAG_PREFIX + "onCharacteristicRead SUCCESS");

                if (mBleStatusListener != null) {
                    mBleStatusListener.onCharacteristicRead(gatt, characteristic, status);
                }

                retryRead = 0;

            } else {

                if (mBleStatusListener != null) {
                    mBleStatusListener.onFailed("讀取失敗" + " - " + status);
                }

                // Each failure is reported and then re-issued. For example, with retryRead at 0
                // through 99 the read is retried, giving 100 retries in a row. The 101st
                // consecutive failure sees 100, finishes the connection and resets the counter.
                if (retryRead < RETRY_LIMIT) {
                    Log.w(ConstUtil.TAG, TAG_PREFIX + "onCharacteristicRead received failed retry : " + status);

                    gatt.readCharacteristic(characteristic);

                    retryRead++;

                } else {
                    Log.w(ConstUtil.TAG, TAG_PREFIX + "onCharacteristicRead failed : " + status);

                    finishCurrentConnection();
                    retryRead = 0;
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {

                Log.w(ConstUtil.TAG, TAG_PREFIX + "GGG onCharacteristicWrite - SUCCESS");

                if (mBleStatusListener != null) {
                    mBleStatusListener.onCharacteristicWrite(gatt, characteristic, status);
                }

                retryWrite = 0;

            } else {

                if (mBleStatusListener != null) {
                    mBleStatusListener.onFailed("寫入失敗" + " - " + status);
                }

                // Same budget as reads: 100 consecutive resends, then teardown on the next
                // failure.
                if (retryWrite < RETRY_LIMIT) {

                    Log.w(ConstUtil.TAG, TAG_PREFIX + "onCharacteristicWrite received failed retry: " + status);

                    // Resends the value left on the characteristic by writeCharacteristic.
                    gatt.writeCharacteristic(characteristic);

                    retryWrite++;

                } else {

                    finishCurrentConnection();
                    retryWrite = 0;
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            // Forwards notification or indication updates unchanged; this class keeps no state for
            // them.
            Log.w(ConstUtil.TAG, TAG_PREFIX + "onCharacteristicChanged");

            if (mBleStatusListener != null) {
                mBleStatusListener.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            // The status is not passed on, so the listener receives only the gatt and the
            // descriptor.
            if (mBleStatusListener != null) {
                mBleStatusListener.onDescriptorWrite(gatt, descriptor);
            }
        }
    };

    private void closeBluetoothGatt() {

        Log.w(ConstUtil.TAG,
                TAG_PREFIX + "closeBluetoothGatt : " + (mBluetoothGatt == null)
                        + ", connect status : " + mConnectionState);

        // Clearing the field makes later finishCurrentConnection calls report onFinished at once,
        // and makes reads and writes report lost connection.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * 初始開啟 worker thread
     */
    private void initWorkerThread() {

        // The thread is created and started once per instance. getLooper on a started
        // HandlerThread waits until the looper exists, so the handler below can bind to it.
        if (bluetoothThread == null) {
            bluetoothThread = new HandlerThread("BluetoothThread");
            if (bluetoothThread != null) {
                bluetoothThread.start();
            }
        }

        if (mBLEAdapterHandler == null) {
            mBLEAdapterHandler = new Handler(bluetoothThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {

                        case MSG_BLE_CONNECT_GATT:

                            Log.i(ConstUtil.TAG, TAG_PREFIX + "MSG_BLE_CONNECT_GATT - "
                                    + mConnectionState + ", Gatt = null - " + (mBluetoothGatt == null));


                            // mTargetDevice is read when the message is handled, not when it was
                            // queued.
                            if (mTargetDevice != null) {

                                mConnectionState = BLEConnectionState.STATE_START_CONNECTING;

                                if (mBleStatusListener != null) {
                                    mBleStatusListener.onStartToConnect(mTargetDevice.getName());
                                }

                                // With autoConnect set to true, the stack waits for the device
                                // instead of failing at once. The 5 s timeout posted next bounds
                                // that wait.
                                mBluetoothGatt = mTargetDevice.connectGatt(
                                        mContext, true,
                                        mBluetoothGattCallback);

                                // Start connection timeout timer
                                mBLEAdapterHandler.sendEmptyMessageDelayed(MSG_BLE_CONNECT_GATT_TIMEOUT, CONNECTION_TIMEOUT);

                            } else {

                                Log.w(ConstUtil.TAG, TAG_PREFIX + "error target devices size = 0");

                                finishCurrentConnection();
                            }

                            break;

                        case MSG_BLE_GATT_CONNECTED:

                            /** 透過 BLE SDK 連線 **/
                            mConnectionState = BLEConnectionState.STATE_CONNECTED;

                            Log.i(ConstUtil.TAG, TAG_PREFIX + "Connected to GATT server.");

                            // If the gatt was closed between the callback and this message,
                            // discovery is not started, although the state already reads
                            // connected.
                            if (mBluetoothGatt != null) {

                                Log.i(ConstUtil.TAG, TAG_PREFIX + "Attempting to start service discovery");

                                // The discovery timeout is armed only when the request was
                                // accepted. A refused request tears the link down at once.
                                if (mBluetoothGatt.discoverServices()) {

                                    mBLEAdapterHandler.sendEmptyMessageDelayed(MSG_BLE_DISCOVER_SERVICES_TIMEOUT, DISCOVER_SERVICE_TIMEOUT);

                                } else {

                                    Log.i(ConstUtil.TAG, TAG_PREFIX + "Attempting to start service discovery: failed");

                                    finishCurrentConnection();
                                }
                            }

                            break;

                        case MSG_BLE_GATT_DISCONNECTED:

                            // After this the state is disconnected and the gatt is closed, so a
                            // later finishCurrentConnection only reports onFinished.
                            mConnectionState = BLEConnectionState.STATE_DISCONNECTED;

                            Log.i(ConstUtil.TAG, TAG_PREFIX + "MSG_BLE_GATT_DISCONNECTED");

                            closeBluetoothGatt();

                            if (mBleStatusListener != null) {
                                mBleStatusListener.onFinished();
                            }

                            break;


                        // Discovery gave no answer within 20 s. The normal teardown runs, backed
                        // by its own 5 s disconnect timeout.
                        case MSG_BLE_DISCOVER_SERVICES_TIMEOUT:

                            Log.i(ConstUtil.TAG, TAG_PREFIX + "MSG_BLE_DISCOVER_SERVICES_TIMEOUT");

                            if (mBleStatusListener != null) {
                                mBleStatusListener.onFailed("Service 逾時");
                            }

                            finishCurrentConnection();

                            break;


                        // The state is still START_CONNECTING and the gatt exists, so
                        // finishCurrentConnection calls disconnect(), which also ends the pending
                        // connection attempt.
                        case MSG_BLE_CONNECT_GATT_TIMEOUT:

                            Log.i(ConstUtil.TAG, TAG_PREFIX + "MSG_BLE_CONNECT_GATT_TIMEOUT");


                            if (mBleStatusListener != null) {
                                mBleStatusListener.onFailed("連線逾時");
                            }

                            finishCurrentConnection();

                            break;

                        // The stack did not confirm the disconnect within 5 s, so the gatt is
                        // closed here without a callback. The state stays CONNECTING_CLOSE.
                        case MSG_BLE_DISCONNECT_GATT_TIMEOUT:

                            Log.i(ConstUtil.TAG, TAG_PREFIX + "MSG_BLE_DISCONNECT_GATT_TIMEOUT");


                            if (mBleStatusListener != null) {
                                mBleStatusListener.onFailed("斷線逾時 gatt");
                            }

                            closeBluetoothGatt();

                            if (mBleStatusListener != null) {
                                mBleStatusListener.onFinished();
                            }

                            break;


                        default:
                            break;
                    }

                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Returns one of the BLEConnectionState values.
     */
    public int getConnectionState() {
        return mConnectionState;
    }


    /**
     * Reports arrive from two places: the GATT callback (connected, discovered, read, write,
     * changed, descriptor) and the worker thread's messages (onStartToConnect, timeouts,
     * onFinished). Implementations should not assume a single calling thread.
     */
    public interface BleStatusListener {

        public void onStartToConnect(String deviceName);

        public void onConnected(BluetoothGatt gatt);

        public void onServiceDiscovered(BluetoothGatt gatt, int status);

        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor);

        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        /**
         * Can fire several times for one connection, once per failed read or write attempt, and
         * does not itself end the connection; onFinished marks the end of a teardown.
         */
        public void onFailed(String reason);

        public void onFinished();
    }
}
