/*
 * Runs one BLE GATT connection as a small state machine. startConnectRemoteDevice sets
 * STATE_START_CONNECTING and posts MSG_BLE_CONNECT_GATT. The Handler then opens the GATT under a
 * timeout, and the GATT callback moves the state to connected and then to service discovery.
 * finishCurrentConnection disconnects and waits for the disconnect callback, or for its timeout,
 * before closing the GATT and reporting onFinished. mConnectionState, mBluetoothGatt and the
 * connect retry counter are shared by public methods, onConnectionStateChange,
 * onServicesDiscovered and every Handler message, and all of these run under the instance monitor.
 * Reads and writes need a GATT whose services have been discovered, and each failing path reports
 * onFailed before tearing the link down.
 */
package com.cynovia.api.bluetooth.controller.connection.ble;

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
import android.os.Message;
import android.util.Log;

import com.cynovia.api.bluetooth.ADLog;

import java.util.Arrays;
import java.util.UUID;

public class BluetoothLEConnection {

    /**
     * Lifecycle events for the caller. onConnected and onServiceDiscovered are called from inside
     * the GATT callback while the instance monitor is held. onStartToConnect, and the onFinished
     * that closes every teardown, are called from Handler messages.
     */
    public interface BleStatusListener{
        void onStartToConnect(String name);

        void onConnected(BluetoothGatt gatt);

        void onFailed(String msg);

        void onServiceDiscovered(BluetoothGatt gatt, int status);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor);

        void onFinished();
    }

    private BleStatusListener mBleStatusListener;
    /**
     * Wait after each connectGatt before MSG_BLE_CONNECT_GATT_TIMEOUT fires. The same wait is used
     * for a requested disconnect to be confirmed.
     */
    private static final long CONNECTION_TIMEOUT = 10 * 1000; //10s
    /**
     * Armed only when discoverServices accepts the request, and cancelled by onServicesDiscovered
     * whatever its status.
     */
    private static final long DISCOVER_SERVICE_TIMEOUT = 10 * 1000; //10s

    private static final String TAG = ConstUtil.TAG;

    private Context mContext;
    private BluetoothAdapter mBLEAdapter;
    /**
     * The current GATT client. It is replaced on each connect attempt and nulled by
     * closeBluetoothGatt or by a connect timeout retry.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mTargetDevice;

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs this object, and that thread must have one.
     */
    private Handler mBLEAdapterHandler;

    private static final String TAG_PREFIX = "[BluetoothLEConnection] ";

    /**
     * Message codes for mBLEAdapterHandler. The three timeout codes are posted with delays, and
     * the others are posted with a delay of 0.
     */
    private static final int MSG_BLE_CONNECT_GATT         = 501;
    private static final int MSG_BLE_GATT_CONNECTED       = 502;
    private static final int MSG_BLE_GATT_DISCONNECTED    = 503;
    private static final int MSG_BLE_SERVICE_DISCOVERED   = 504;
    private static final int MSG_BLE_DISCOVER_SERVICES_TIMEOUT   = 507;
    private static final int MSG_BLE_CONNECT_GATT_TIMEOUT = 508;
    private static final int MSG_BLE_DISCONNECT_GATT_TIMEOUT = 509;

    /**
     * Count reissues after failed callbacks. readCharacteristic and writeCharacteristic reset
     * them, and so do a success callback or giving up.
     */
    private int retryWrite = 0;
    private int retryRead = 0;
    private int retryConnect = 0;

    private final static int RETRY_LIMIT = 100;
    /**
     * The connect timeout check uses <=, so the counter values 0 to 3 each trigger a retry: one
     * first attempt plus four retries, five connectGatt calls in all, before onFailed.
     */
    private final static int CONNECT_RETRY_LIMIT = 3;


    /**
     * Returns one of the BLEConnectionState values.
     */
    public synchronized int getConnectionState() {
        return mConnectionState;
    }

    private int mConnectionState = BLEConnectionState.STATE_DISCONNECTED;

    /**
     * The normal path is DISCONNECTED, START_CONNECTING, CONNECTED, DISCOVER_SERVICE. The state
     * stays DISCOVER_SERVICE after discovery succeeds. CONNECTING_CLOSE means a disconnect has
     * been requested and is awaiting confirmation.
     */
    private class BLEConnectionState {
        public static final int STATE_DISCONNECTED = 0;
        public static final int STATE_START_CONNECTING = 1;
        public static final int STATE_CONNECTING_CLOSE = 2;
        public static final int STATE_CONNECTED = 3;
        public static final int STATE_DISCOVER_SERVICE = 4;
    }

    private static BluetoothLEConnection mInstance;

    /**
     * Lazily creates a shared instance. After the first call the context argument is ignored.
     * release clears the instance, so the next call builds a new one.
     */
    public static BluetoothLEConnection getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BluetoothLEConnection(context);
        }
        return mInstance;
    }

    /**
     * A direct call makes an independent instance with its own Handler, separate from the shared
     * one.
     */
    public BluetoothLEConnection(Context context) {
        mContext = context;
        initComponent();
    }

    private void initComponent() {
        mBLEAdapter = null;
        BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is only checked for null in readCharacteristic and writeCharacteristic. The
        // connect step calls isEnabled on it directly.
        mBLEAdapter = bluetoothManager.getAdapter();
        initWorkerThread();
    }

    public void setBleStatusListener(BleStatusListener bleStatusListener) {
        mBleStatusListener = bleStatusListener;
    }

    /**
     * Any pending message of an earlier connection is dropped first, including its timeouts. With
     * a null device the state stays unchanged and nothing is posted. Any existing GATT is closed
     * later by the connect step, not here.
     */
    public synchronized void startConnectRemoteDevice(BluetoothDevice mTargetDevice) {
        Log.v(TAG, TAG_PREFIX + "startConnectRemoteDevice, mBluetoothGatt : " + (mBluetoothGatt == null));
        cleanMsg();
        retryConnect = 0;
        this.mTargetDevice = mTargetDevice;
        if (this.mTargetDevice != null) {
            mConnectionState = BLEConnectionState.STATE_START_CONNECTING;
            sendBLEMessage(MSG_BLE_CONNECT_GATT, 0);
        }
    }

    /**
     * Only queues an asynchronous read: true means the stack accepted it, and the value arrives
     * through onCharacteristicRead. Any failure reports onFailed with a reason and then finishes
     * the whole connection. The do/while(false) serves as a block that break can leave.
     */
    public synchronized boolean readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        boolean result = false;
        String errorMsg = null;
        retryRead = 0;

        do {
            if (mBLEAdapter == null || mBluetoothGatt == null) {
                errorMsg = "readCharacteristic failed - lost connection!";
                break;
            }

            BluetoothGattService mBluetoothGattService = mBluetoothGatt.getService(serviceUuid);
            if (mBluetoothGattService != null) {
                BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(characteristicUuid);
                if (mBluetoothGattCharacteristic != null) {
                    // A refused request is not retried here. Retries happen only after a failed
                    // read callback.
                    result =  mBluetoothGatt.readCharacteristic(mBluetoothGattCharacteristic);
                    if (result == true) return result;
                    errorMsg =  "readCharacteristic failed - return false";
                } else {
                    errorMsg = "readCharacteristic failed - characteristic not found!";
                }
            } else {
                errorMsg = "readCharacteristic failed - service not found!";
            }
        } while (false);

        if (mBleStatusListener != null) mBleStatusListener.onFailed(errorMsg);
        finishCurrentConnection();
        return result;
    }

    /**
     * Works like readCharacteristic. The value arrives through onCharacteristicWrite, and a
     * refused request or a missing service, characteristic or GATT tears the connection down.
     */
    public synchronized boolean writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] characteristicBytes) {
        boolean result = false;
        String errorMsg = null;
        retryWrite = 0;

        do {
            if (mBLEAdapter == null || mBluetoothGatt == null) {
                errorMsg = "readCharacteristic failed - lost connection!";
                break;
            }

            BluetoothGattService mBluetoothGattService = mBluetoothGatt.getService(serviceUuid);
            if (mBluetoothGattService != null) {
                BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(characteristicUuid);
                if (mBluetoothGattCharacteristic != null) {
                    // The bytes are stored on the characteristic object itself. A write retry
                    // resends them, and the success log reads them back from there.
                    mBluetoothGattCharacteristic.setValue(characteristicBytes);
                    result =  mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
                    if (result == true) return result;
                    errorMsg =  "readCharacteristic failed - return false";
                } else {
                    errorMsg = "readCharacteristic failed - characteristic not found!";
                }
            } else {
                errorMsg = "readCharacteristic failed - service not found!";
            }
        } while (false);

        if (mBleStatusListener != null) mBleStatusListener.onFailed(errorMsg);
        finishCurrentConnection();
        return result;
    }

    /**
     * Handles three cases. If the state is already DISCONNECTED it closes any GATT and reports
     * onFinished at once. If it is CONNECTING_CLOSE it does nothing, because a disconnect is
     * already pending. In any other state it moves to CONNECTING_CLOSE, cancels the connect and
     * discovery steps, arms a 10 s disconnect timeout and asks the GATT to disconnect. The
     * disconnect callback is accepted in CONNECTING_CLOSE for any status.
     */
    public synchronized void finishCurrentConnection() {
        if (mConnectionState == BLEConnectionState.STATE_DISCONNECTED) {
            Log.w(TAG, TAG_PREFIX + "finishCurrentConnection - DISCONNECTED close GATT");
            if (mBluetoothGatt != null) {
                closeBluetoothGatt();
            }
            if (mBleStatusListener != null) mBleStatusListener.onFinished();

        } else if (mConnectionState != BLEConnectionState.STATE_CONNECTING_CLOSE) {
            Log.w(TAG, TAG_PREFIX + "finishCurrentConnection - disconnect");
            mConnectionState = BLEConnectionState.STATE_CONNECTING_CLOSE;
            removeConnectingMsg();
            // Keeps at most one disconnect timeout queued.
            mBLEAdapterHandler.removeMessages(MSG_BLE_DISCONNECT_GATT_TIMEOUT);
            sendBLEMessage(MSG_BLE_DISCONNECT_GATT_TIMEOUT, CONNECTION_TIMEOUT);
            // without a GATT the disconnect timeout finishes the connection
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            }
        }
    }

    /**
     * Cancels every message except the disconnect timeout. This stops a stale connect, discovery
     * or timeout step from running during a teardown, while the teardown keeps its deadline.
     */
    private void removeConnectingMsg() {
        mBLEAdapterHandler.removeMessages(MSG_BLE_CONNECT_GATT);
        mBLEAdapterHandler.removeMessages(MSG_BLE_GATT_CONNECTED);
        mBLEAdapterHandler.removeMessages(MSG_BLE_GATT_DISCONNECTED);
        mBLEAdapterHandler.removeMessages(MSG_BLE_SERVICE_DISCOVERED);
        mBLEAdapterHandler.removeMessages(MSG_BLE_DISCOVER_SERVICES_TIMEOUT);
        mBLEAdapterHandler.removeMessages(MSG_BLE_CONNECT_GATT_TIMEOUT);
    }

    private void cleanMsg(){
        // A null token removes every callback and message on this Handler.
        mBLEAdapterHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Closes the GATT without disconnecting first and without calling onFinished. The instance
     * must not be used afterwards, because every path that posts a message dereferences the nulled
     * Handler.
     */
    public synchronized void release() {
        Log.v(TAG, TAG_PREFIX + "release");
        mInstance = null;
        cleanMsg();
        closeBluetoothGatt();
        mBLEAdapterHandler = null;
    }

    private void closeBluetoothGatt() {
        Log.w(TAG, TAG_PREFIX + "closeBluetoothGatt : " + (mBluetoothGatt == null) + ", connect status : " + mConnectionState);
        // The state becomes DISCONNECTED even when there is no GATT to close.
        mConnectionState = BLEConnectionState.STATE_DISCONNECTED;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * GATT events arrive here. Connection and discovery events take the instance monitor. Read,
     * write, notification and descriptor events are forwarded without it.
     */
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.v(TAG, TAG_PREFIX + "onConnectionStateChange device name : " + gatt.getDevice().getName() +
                    ", GATT status : " + status + ", newState " + newState + ", logic state: " + mConnectionState);

            // Sent for every reported change, before any status check, with newState as an int
            // extra.
            Intent intent = new Intent(ConstUtil.ACTION_GATT_CONNECTION_STAETE);
            intent.putExtra("connection_state", newState);
            mContext.sendBroadcast(intent);


            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, TAG_PREFIX + "[error state] " + status);
            }
            synchronized (BluetoothLEConnection.this) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.w(TAG, TAG_PREFIX + "onConnectionStateChange STATE_CONNECTED " + mConnectionState);
                    // Any connected report cancels the connect timeout, even one that is ignored
                    // below.
                    mBLEAdapterHandler.removeMessages(MSG_BLE_CONNECT_GATT_TIMEOUT);
                    // Only a connect this object started moves forward. A connected report during
                    // CONNECTING_CLOSE, for example, changes nothing else.
                    if (mConnectionState == BLEConnectionState.STATE_START_CONNECTING) {
                        mConnectionState = BLEConnectionState.STATE_CONNECTED;
                        // Service discovery is started by the Handler rather than from inside this
                        // callback.
                        sendBLEMessage(MSG_BLE_GATT_CONNECTED, 0);
                        if (mBleStatusListener != null) mBleStatusListener.onConnected(gatt);
                    }

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.w(TAG, TAG_PREFIX +  "onConnectionStateChange STATE_DISCONNECTED");
                    // An error disconnect before service discovery starts is ignored here. The
                    // pending connect timeout or the discovery step then retries or tears down.
                    if (mConnectionState == BLEConnectionState.STATE_CONNECTING_CLOSE ||
                            mConnectionState == BLEConnectionState.STATE_DISCOVER_SERVICE ||
                            status == BluetoothGatt.GATT_SUCCESS) {
                        mConnectionState = BLEConnectionState.STATE_DISCONNECTED;
                        // This also drops an earlier queued MSG_BLE_GATT_DISCONNECTED, so repeated
                        // reports collapse into the single message posted next.
                        removeConnectingMsg();
                        mBLEAdapterHandler.removeMessages(MSG_BLE_DISCONNECT_GATT_TIMEOUT);
                        // The Handler closes the GATT and reports onFinished.
                        sendBLEMessage(MSG_BLE_GATT_DISCONNECTED, 0);
                    } else {
                        Log.w(TAG, TAG_PREFIX + "onConnectionStateChange STATE_DISCONNECTED with error state");
                    }

                } else {
                    Log.w(TAG, TAG_PREFIX + "onConnectionStateChange failed - " + newState);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            synchronized (BluetoothLEConnection.this) {

                Log.w(TAG, TAG_PREFIX + "onServicesDiscovered status : " + status);
                mBLEAdapterHandler.removeMessages(MSG_BLE_DISCOVER_SERVICES_TIMEOUT);

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.w(TAG, TAG_PREFIX + "onServicesDiscovered received gatt");
                    // Records the GATT delivered by the callback. The listener hears of discovery
                    // before the follow-up message is queued.
                    mBluetoothGatt = gatt;
                    if (mBleStatusListener != null) mBleStatusListener.onServiceDiscovered(gatt, status);

                    sendBLEMessage(MSG_BLE_SERVICE_DISCOVERED, 0);
                } else {
                    if (mBleStatusListener != null) mBleStatusListener.onFailed("Services failed - " + status);
                    finishCurrentConnection();
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // On failure, onFailed is reported and the read is reissued up to RETRY_LIMIT times.
            // With 100, the reads reissued while retryRead runs from 0 to 99 end at 100, and the
            // 101st failed callback finishes the connection.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, TAG_PREFIX + "onCharacteristicRead SUCCESS");

                if (mBleStatusListener != null) mBleStatusListener.onCharacteristicRead(gatt, characteristic, status);
                retryRead = 0;
            } else {
                if (mBleStatusListener != null) mBleStatusListener.onFailed("讀取失敗 - " + status);

                if (retryRead < RETRY_LIMIT) {
                    Log.w(TAG, TAG_PREFIX + "onCharacteristicRead received failed retry : " + status);
                    gatt.readCharacteristic(characteristic);
                    retryRead++;

                } else {
                    Log.w(TAG, TAG_PREFIX + "onCharacteristicRead failed : " + status);
                    finishCurrentConnection();
                    retryRead = 0;
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Follows the same retry rule as onCharacteristicRead. Each failed callback reports
            // onFailed, up to 100 reissues are made, and the next failure finishes the connection.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ADLog.d(TAG, TAG_PREFIX + "onCharacteristicWrite - SUCCESS " + Arrays.toString(characteristic.getValue()));

                if (mBleStatusListener != null) mBleStatusListener.onCharacteristicWrite(gatt, characteristic, status);
                retryWrite = 0;
            } else {
                if (mBleStatusListener != null) mBleStatusListener.onFailed("寫入失敗 - " + status);

                if (retryWrite < RETRY_LIMIT) {
                    Log.w(TAG, TAG_PREFIX + "onCharacteristicWrite received failed retry: " + status);
                    // Resends the value still held by the characteristic.
                    gatt.writeCharacteristic(characteristic);
                    retryWrite++;
                } else {
                    finishCurrentConnection();
                    retryWrite = 0;
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every notification is forwarded unchanged, and connection state is not touched.
            if (mBleStatusListener != null) mBleStatusListener.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (mBleStatusListener != null) mBleStatusListener.onDescriptorWrite(gatt, descriptor);
        }
    };

    /**
     * Creates the Handler once. Its messages run on the constructing thread's Looper, not on a
     * thread of their own.
     */
    private void initWorkerThread() {
        if (mBLEAdapterHandler  == null) {
            mBLEAdapterHandler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    synchronized (BluetoothLEConnection.this) {
                        super.dispatchMessage(msg);
                    }
                }

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_BLE_CONNECT_GATT:
                            Log.i(TAG, TAG_PREFIX + "MSG_BLE_CONNECT_GATT - " + mConnectionState
                                    + ", Gatt = null - " + (mBluetoothGatt == null) + " retry : " + retryConnect);

                            // A teardown or a new start may have changed the state after this
                            // message was queued, and then the attempt is abandoned.
                            if (mTargetDevice != null && mConnectionState == BLEConnectionState.STATE_START_CONNECTING) {
                                if (mBleStatusListener != null)
                                    mBleStatusListener.onStartToConnect(mTargetDevice.getName());

                                if (!mBLEAdapter.isEnabled()) {
                                    // Connecting proceeds even when the adapter was off.
                                    mBLEAdapter.enable();
                                }

                                if (mBluetoothGatt != null) {
                                    // Closes the client from an earlier attempt before the
                                    // reference is replaced.
                                    mBluetoothGatt.close();
                                }

                                Log.w(TAG, TAG_PREFIX + "[connect GATT]");
                                // The timeout is armed before connectGatt, so even a connect that
                                // never calls back is retried.
                                sendBLEMessage(MSG_BLE_CONNECT_GATT_TIMEOUT, CONNECTION_TIMEOUT);
                                // autoConnect false makes a direct connection attempt. All
                                // callbacks go to mBluetoothGattCallback.
                                mBluetoothGatt = mTargetDevice.connectGatt(mContext, false, mBluetoothGattCallback);
                            } else {
                                Log.w(TAG, TAG_PREFIX + "error target devices size = 0");
                                finishCurrentConnection();
                            }
                            break;

                        case MSG_BLE_GATT_CONNECTED:
                            retryConnect = 0;
                            Log.i(TAG, TAG_PREFIX + "MSG_BLE_GATT_CONNECTED");

                            // Discovery starts only if the state is still CONNECTED. A teardown
                            // begun meanwhile skips it.
                            if (mBluetoothGatt != null &&  mConnectionState == BLEConnectionState.STATE_CONNECTED) {
                                mConnectionState = BLEConnectionState.STATE_DISCOVER_SERVICE;

                                Log.i(TAG, TAG_PREFIX + "Attempting to start service discovery");
                                if (mBluetoothGatt.discoverServices()) {
                                    sendBLEMessage(MSG_BLE_DISCOVER_SERVICES_TIMEOUT, DISCOVER_SERVICE_TIMEOUT);
                                } else {
                                    Log.i(TAG, TAG_PREFIX + "Attempting to start service discovery: failed");
                                    finishCurrentConnection();
                                }
                            }
                            break;

                        case MSG_BLE_GATT_DISCONNECTED:
                            // The state is set again by closeBluetoothGatt. onFinished ends this
                            // connection for the listener.
                            retryConnect = 0;
                            mConnectionState = BLEConnectionState.STATE_DISCONNECTED;

                            Log.i(TAG, TAG_PREFIX + "MSG_BLE_GATT_DISCONNECTED");

                            closeBluetoothGatt();
                            if (mBleStatusListener != null) mBleStatusListener.onFinished();

                            break;

                        case MSG_BLE_DISCOVER_SERVICES_TIMEOUT:
                            Log.i(TAG, TAG_PREFIX + "MSG_BLE_DISCOVER_SERVICES_TIMEOUT");

                            if (mBleStatusListener != null) mBleStatusListener.onFailed("Service 逾時");
                            // The state is now DISCOVER_SERVICE, so this disconnects. The
                            // resulting callback finds CONNECTING_CLOSE and completes the
                            // teardown.
                            finishCurrentConnection();

                            break;

                        case MSG_BLE_CONNECT_GATT_TIMEOUT:
                            Log.i(TAG, TAG_PREFIX + "MSG_BLE_CONNECT_GATT_TIMEOUT ");

                            // Counter values 0 to 3 retry. For example, the timeout seen with
                            // retryConnect 3 raises it to 4 and makes the fifth attempt, and the
                            // next timeout fails.
                            if (retryConnect <= CONNECT_RETRY_LIMIT) {
                                retryConnect++;

                                // The state stays START_CONNECTING, so the reposted connect passes
                                // its check with no client left over.
                                if (mBluetoothGatt != null) {
                                    mBluetoothGatt.close();
                                    mBluetoothGatt = null;
                                }

                                Log.i(TAG, TAG_PREFIX + "Connect timeout - retry " + retryConnect);

                                if (mTargetDevice != null)
                                    sendBLEMessage(MSG_BLE_CONNECT_GATT, 0);

                            } else {
                                retryConnect = 0;
                                if (mBleStatusListener != null) mBleStatusListener.onFailed("連線逾時");
                                // From START_CONNECTING this disconnects the GATT of the last
                                // attempt, which is still open, and waits for confirmation.
                                finishCurrentConnection();
                            }

                            break;

                        case MSG_BLE_DISCONNECT_GATT_TIMEOUT:
                            // Reached when no disconnect callback came within CONNECTION_TIMEOUT,
                            // or when there was no GATT to disconnect. It forces the close and
                            // still reports onFinished.
                            Log.i(TAG, TAG_PREFIX + "MSG_BLE_DISCONNECT_GATT_TIMEOUT");

                            if (mBleStatusListener != null) mBleStatusListener.onFailed("斷線逾時 gatt");
                            closeBluetoothGatt();
                            if (mBleStatusListener != null) mBleStatusListener.onFinished();
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Even with a delay of 0 the message is queued behind pending ones, so it runs later on the
     * Handler's thread and never inline in the caller.
     */
    private void sendBLEMessage(int messageWhat, long delayMillis) {

        Message msg = mBLEAdapterHandler.obtainMessage(messageWhat);
        mBLEAdapterHandler.sendMessageDelayed(msg, delayMillis);
    }
}
