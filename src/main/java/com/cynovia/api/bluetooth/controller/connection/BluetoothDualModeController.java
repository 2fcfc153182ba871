/*
 * Classic SPP transport: connect either starts pairing through reflected BluetoothDevice methods
 * or, once bonded, starts a ConnectThread that opens an RFCOMM socket, polls it and hands incoming
 * bytes to the listener. Two statuses are kept. broadcastStatus records the thread's progress and
 * posts service-status events, while setBluetoothConnectionStatus, called by ADBluetoothManager
 * from onEvent and cancelConnect, stores the status that gates sendData and posts
 * connection-status events. Setting DISCONNECTED interrupts the thread, whose finally block closes
 * the streams and socket.
 */
package com.cynovia.api.bluetooth.controller.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;

import com.cynovia.api.bluetooth.ADBluetoothConnectionStatus;
import com.cynovia.api.bluetooth.ADBluetoothConnectionStatusChangedEvent;
import com.cynovia.api.bluetooth.ADBluetoothServiceStatusChangedEvent;
import com.cynovia.api.bluetooth.ADConverter;
import com.cynovia.api.bluetooth.ADLog;
import com.cynovia.vitascan.api.ADVitascanErrorEvent;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothDualModeController extends BluetoothControllerBase{

    private static final String TAG = "BT_DualModeController";

    private ConnectThread mConnectThread= null;

    /// Bluetooth original special UUID
    private static UUID SPP_UUID=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Last value sent by broadcastStatus; it starts at 0, equal to DISCONNECTED, so a DISCONNECTED
     * broadcast before any other status posts nothing.
     */
    private int mBluetoothServiceStatus = 0;

    public BluetoothDualModeController(Context context) {
        super(context);
    }

    @Override
    public void connect(BluetoothDevice device) {
        ADLog.d(TAG, "connect "+ device.getAddress());
        // An unbonded device only gets a bonding attempt here; no socket is opened, so connect
        // must be called again once the bond state is BONDED.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            ADLog.d(TAG, "the bondstatus is not BONDED");
            this.bondDevice(device);
        } else {
            // Ignored unless the status is DISCONNECTED and no thread is alive. mConnectThread is
            // cleared only by setBluetoothConnectionStatus(DISCONNECTED), so a new connect works
            // only after that runs.
            if (mBluetoothConnectionStatus != ADBluetoothConnectionStatus.DISCONNECTED ||
                    mConnectThread != null
                    || device == null)
                return;
            ADLog.d(TAG, "start connect");
            mConnectThread =new ConnectThread(device);
            mConnectThread.start();
            broadcastStatus(ADBluetoothConnectionStatus.CONNECTING);
        }
    }

    /**
     * Calls createBond, then setPin with the bytes of "0000", then setPairingConfirmation(true);
     * the first exception, such as a missing method, stops the sequence and is only logged.
     */
    private void bondDevice(BluetoothDevice device) {
        try {
            ADLog.d(TAG, "bondDevice");
            Method createBondMethod = device.getClass().getMethod("createBond");
            createBondMethod.invoke(device);
            ADLog.d(TAG, "createBond");

            Method setPinMethod = device.getClass().getMethod("setPin", byte[].class);
            setPinMethod.invoke(device, new String("0000").getBytes());
            ADLog.d(TAG, "setPairingConfirmation");

            Method setPairingConfirmationMethod = device.getClass().getMethod("setPairingConfirmation", boolean.class);
            setPairingConfirmationMethod.invoke(device, true);

        } catch (Exception e) {
            ADLog.e(TAG, "bond device failed");
        }
    }

    /**
     * 送指令方法
     */
    @Override
    public boolean sendData(final byte[] data) {
        // true means the status was CONNECTED, even for null data or a write that then fails
        // inside ConnectThread.write; false means the status blocked the send.
        boolean result = false;
        if (mBluetoothConnectionStatus == ADBluetoothConnectionStatus.CONNECTED) {
            if(ADLog.isLoggable) {
                String string = ADConverter.byteArrayToHexString(data);
                ADLog.v(TAG,
                        String.format("[FW] SND %s", string));
            }
            if (data != null) {
                ADLog.d(TAG, "write data");
                mConnectThread.write(data);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void setBluetoothConnectionStatus(int status) {
        // Equal values are ignored. The field is assigned before broadcastStatus runs, so when the
        // manager feeds the resulting service event back in, the status already matches and
        // nothing repeats.
        if(mBluetoothConnectionStatus != status) {
            ADLog.d(TAG, "setBluetoothConnectionStatus() "+mBluetoothConnectionStatus+" -> "+status);
            mBluetoothConnectionStatus =status;
            if (mBluetoothConnectionStatus == ADBluetoothConnectionStatus.DISCONNECTED) {
                try {
                    //將與藍芽通訊相關的active和thread都終止
                    if(mConnectThread!=null) {
                        Thread.sleep(50);
                        ADLog.d(TAG, "cancel connect thread");
                        mConnectThread.cancel();
                        mConnectThread =null;
                    }else{
                        broadcastStatus(ADBluetoothConnectionStatus.DISCONNECTED);
                    }
                } catch (Exception e) {
                    ADLog.d(TAG, "unbind mServiceConnection fail");
                    e.printStackTrace();
                }
            }
            ADLog.d(TAG, "mBluetoothConnectionStatus after try = "+mBluetoothConnectionStatus);
            EventBus.getDefault().post(new ADBluetoothConnectionStatusChangedEvent(mBluetoothConnectionStatus));
        }
    }

    /**
     * Posts only on change, so DISCONNECTED reports from the constructor, the finally block and
     * the setter collapse into one event.
     */
    private void broadcastStatus(int status) {
        if (mBluetoothServiceStatus != status) {
            mBluetoothServiceStatus =status;
            // Post to global event bus
            EventBus.getDefault().post(new ADBluetoothServiceStatusChangedEvent(status));
            if (status == 0) {
                EventBus.getDefault().unregister(BluetoothDualModeController.this);
            }
        }
    }

    /**
     * 與目標裝置連接的Thread
     */
    private class ConnectThread extends Thread {
        private InputStream mInStream;
        private OutputStream mOutStream;
        private BluetoothDevice device;

        private final BluetoothSocket mSocket;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
            BluetoothSocket tmp = null;
            try {
                int sdkVersion = Build.VERSION.SDK_INT;
                ADLog.d(TAG, "start socket");
                ADLog.d(TAG, "not link back connect, create new channel directly");
                // API 10 (GINGERBREAD_MR1) and later use an insecure RFCOMM socket; older releases
                // use the secure variant.
                if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ADLog.d(TAG, "create socket fail");
                tmp = null;
                broadcastStatus(ADBluetoothConnectionStatus.DISCONNECTED);
            }

            mSocket = tmp;
        }

        @Override
        public void run() {
            try {

                // Returning here still runs the finally block, which broadcasts DISCONNECTED and
                // attempts the release.
                if (mSocket == null) {
                    ADLog.d(TAG, "mSocket is null");
                    return;
                }

                // Discovery slows a connection, so it is cancelled first; this then spins without
                // sleeping until the adapter stops discovering.
                if(BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    while(BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                        ADLog.d(TAG,"Thread sleep.");
                    }
                }
                // mSocket.connect blocks until the link is up or throws, which lands in the catch
                // and then the finally.
                if (!isInterrupted() && !mSocket.isConnected()) {
                    ADLog.d(TAG, "socket connect : bond state - (" + device.getBondState() + "), is connect - (" + mSocket.isConnected() + ")");
                    mSocket.connect();
                }
                ADLog.d(TAG, "onConnect(), change to Connected");

                mInStream = mSocket.getInputStream();
                mOutStream = mSocket.getOutputStream();

                // A cancel that arrives during connect suppresses CONNECTED, and the loop below is
                // then skipped.
                if (!isInterrupted()) {
                    broadcastStatus(ADBluetoothConnectionStatus.CONNECTED);
                    ADLog.d(TAG, "Status changed to "+ADBluetoothConnectionStatus.CONNECTED);
                }
                byte[] buffer = new byte[1024];
                int bytes;

                // Each read asks for at most available() bytes, so the loop does not wait for data
                // that has not arrived and keeps rechecking isInterrupted; this is how cancel
                // stops it.
                while (!isInterrupted()) {
                    // never read more than the buffer can hold
                    bytes = mInStream.read(buffer, 0, Math.min(mInStream.available(), buffer.length));
                    if (bytes > 0) {
                        // The listener gets its own exact-length copy because buffer is reused on
                        // the next pass.
                        final byte[] newBytes = new byte[bytes];
                        System.arraycopy(buffer, 0, newBytes, 0, bytes);
                        if(bluetoothControllerListener !=null)
                            bluetoothControllerListener.onReceiveData(newBytes);
                    }
                }
            } catch (Exception e) {
                ADLog.d(TAG, "exception "+e.getMessage());
                e.printStackTrace();
                // Any failure, such as a refused connect or a broken stream, posts
                // ADVitascanErrorEvent with code 3 before cleanup.
                EventBus.getDefault().post(new ADVitascanErrorEvent(3));

            } finally {
                // Through the manager's onEvent this reaches
                // setBluetoothConnectionStatus(DISCONNECTED), which clears mConnectThread so a
                // later connect can start.
                ADLog.d(TAG, "finish, change to Disconnected");
                broadcastStatus(ADBluetoothConnectionStatus.DISCONNECTED);

                releaseResource(mInStream);
                releaseResource(mOutStream);
                releaseResource(mSocket);
            }
        }

        /**
         * Close errors are printed and swallowed so that every remaining close still runs.
         */
        private void releaseResource(Closeable closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only sets the interrupt flag; the loop notices it and the finally block cleans up.
         */
        public void cancel() {
            ADLog.d(TAG, "cancel connect");
            interrupt();
        }

        /**
         * Data sent before the streams exist is dropped; an IOException interrupts the thread,
         * ending the session.
         */
        public void write(byte[] buffer) {
            if (mOutStream != null) {
                try {
                    mOutStream.write(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    cancel();
                }
            }
        }

    }
}
