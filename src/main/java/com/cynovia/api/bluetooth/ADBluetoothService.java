/*
 * Android service that opens an RFCOMM socket to one remote device and relays bytes both ways over
 * the EventBus. A bind or start intent with a BluetoothDevice extra under the key
 * "BluetoothDevice" creates a ConnectThread. That thread connects, then polls the input stream and
 * posts each chunk it reads as an ADBluetoothReceiveEvent. Outgoing bytes arrive as
 * ADBluetoothSendEvent and are written through the same thread's output stream. Status values 0, 1
 * and 2 are posted as ADBluetoothServiceStatusChangedEvent, and reaching 0 also unregisters the
 * service from the bus.
 */
package com.cynovia.api.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Connect to remote Bluetooth device.
 * Listen data if connection success.
 */
public class ADBluetoothService extends Service {

    /**
     * Hands the running instance to an in-process client; BluetoothDualModeController ignores the
     * binder and binds only to create the service and pass it the device.
     */
    public class LocalBinder extends Binder {
        ADBluetoothService getService() {
            return ADBluetoothService.this;
        }
    }

    private static final String TAG = "BT_ADBluetoothService";
    private static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");// SerialPortService ID
    private ConnectThread mConnectThread = null;
    /**
     * Last status posted: 0 disconnected, 1 bound, 2 connected. Only broadcastStatus changes it,
     * which is how repeated values are suppressed.
     */
    private int mBluetoothServiceStatus = 0;
    private LocalBinder mLocalBinder = new LocalBinder();

    @Override
    public void onCreate() {
        ADLog.d(TAG, "onCreate()");
        // Registration lets onEvent receive send requests; broadcastStatus(0) undoes it.
        EventBus.getDefault().register(this);

        /* Foreground services */
        startForeground(0, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        ADLog.d(TAG, "onBind()");
        // Reported before the device extra is checked, so subscribers see 1 even when no
        // connection attempt follows.
        broadcastStatus(1);
        // The field is cleared only in onDestroy, so each service instance creates at most one
        // ConnectThread, however often it is bound or started.
        if (null == mConnectThread && intent != null && intent.hasExtra("BluetoothDevice")) {
            BluetoothDevice device = intent.getParcelableExtra("BluetoothDevice");
            if (device != null) {
                mConnectThread = new ConnectThread(device);
                mConnectThread.start();
            }
        }
        return mLocalBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ADLog.d(TAG, "onStartCommand()");
        if (null == mConnectThread && intent != null && intent.hasExtra("BluetoothDevice")) {
            BluetoothDevice device = intent.getParcelableExtra("BluetoothDevice");
            if (device != null) {
                mConnectThread = new ConnectThread(device);
                mConnectThread.start();
            }
        }
        // If the process is killed, the system restarts the service with the last intent, so the
        // device extra is delivered again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        ADLog.d(TAG, "onDestroy()");
        // With a thread, the disconnected status comes from its finally block once it stops;
        // without one it is reported here.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        } else {
            broadcastStatus(0);
        }
        super.onDestroy();
    }

    /* Methods */
    private void broadcastStatus(int status) {
        // Posts only on a real change: 1 followed by 1 posts once. A call with the current value
        // does nothing at all, not even the unregister for 0.
        if (mBluetoothServiceStatus != status) {
            mBluetoothServiceStatus = status;
            EventBus.getDefault().post(new ADBluetoothServiceStatusChangedEvent(status));
            if (status == 0) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * The event that requests to send data to the remote device.
     *
     * @param event ADBluetoothSendEvent
     */
    @SuppressWarnings("unused")
    public void onEvent(ADBluetoothSendEvent event) {
        // EventBus 2 calls onEvent on the posting thread, so the socket write below blocks the
        // sender.
        byte[] data = event.getData();

        // The field is read once into a local, so onDestroy clearing it between the null check and
        // the write cannot cause a NullPointerException.
        ConnectThread thread = mConnectThread;
        if (data != null && thread != null) {
            ADLog.d(TAG, "write data");
            // Before the socket connects, the thread has no output stream, and write drops the
            // data without any signal.
            thread.write(data);
        }
    }

    /* Classes & Interfaces */

    private class ConnectThread extends Thread {
        private BluetoothDevice device;
        private final BluetoothSocket mSocket;
        private InputStream mInStream;
        private OutputStream mOutStream;

        public ConnectThread(BluetoothDevice thisdevice) {
            device = thisdevice;
            BluetoothSocket tmp = null;
            try {
                final int sdk = Build.VERSION.SDK_INT;
                ADLog.d(TAG, "start socket");
                ADLog.d(TAG, "not link back connect, create new channel directly");
                // API 10 and later get an insecure RFCOMM socket; earlier versions only offer the
                // secure variant.
                if (sdk >= 10) {
                    tmp = thisdevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    tmp = thisdevice.createRfcommSocketToServiceRecord(SPP_UUID);
                }
            } catch (Exception e) {
                // A failure reports status 0 and leaves mSocket null, which run treats as an
                // immediate exit.
                e.printStackTrace();
                tmp = null;
                ADLog.d(TAG, "create socket fail");
                broadcastStatus(0);
            }
            mSocket = tmp;
        }

        @Override
        public void run() {
            try {
                if (mSocket == null) {
                    ADLog.d(TAG, "mSocket is null");
                    return;
                }
                // Discovery is cancelled and waited out before connect, because an ongoing
                // discovery slows the connection; the wait loop spins without sleeping.
                if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    while (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                        ADLog.d(TAG, "Thread sleep.");
                    }
                }

                // connect blocks until the link is up or throws; an exception skips to the catch,
                // and the finally then reports 0.
                if (!isInterrupted() && !mSocket.isConnected()) {
                    ADLog.d(TAG, "this.bondState()=" + device.getBondState());
                    ADLog.d(TAG, "is connect = " + mSocket.isConnected());
                    mSocket.connect();
                }

                ADLog.d(TAG, "onConnect(), change to Connected");
                mInStream = mSocket.getInputStream();
                mOutStream = mSocket.getOutputStream();
                // If cancel arrived during connect, status 2 is never posted and the read loop
                // below exits at once.
                if (!isInterrupted()) {
                    broadcastStatus(2);
                    ADLog.d(TAG, "Status changed to 2");
                }

                byte[] buffer = new byte[1024];  // buffer store for the stream
                int bytes; // bytes returned from read()

                // Keep listening to the InputStream until interrupted or an exception occurs
                while (!isInterrupted()) {
                    // Reading at most available() bytes, capped at 1024, makes read return 0 when
                    // nothing is pending instead of blocking, so the loop keeps checking
                    // isInterrupted. For example, 1500 pending bytes arrive as 1024 and then 476.
                    bytes = mInStream.read(buffer, 0, Math.min(mInStream.available(), buffer.length));

                    if (bytes > 0) {
                        // The buffer is reused on every pass, so each event gets its own array
                        // holding exactly the bytes read.
                        byte[] temp = new byte[bytes];
                        System.arraycopy(buffer, 0, temp, 0, bytes);

                        // Post the received data
                        EventBus.getDefault().post(new ADBluetoothReceiveEvent(temp));
                    }
                }
            } catch (Exception connectException) {
                ADLog.d(TAG, "exception");
                connectException.printStackTrace();
            } finally {
                // Runs on every exit, including the early return for a null socket; a null stream
                // makes close throw, and releaseResource catches that.
                ADLog.d(TAG, "finish, change to Disconnected");
                broadcastStatus(0);

                releaseResource(mInStream);
                releaseResource(mOutStream);
                releaseResource(mSocket);
            }
        }

        private void releaseResource(Closeable c) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /* Shut down the connection */
        public void cancel() {
            ADLog.d(TAG, "cancelconnect");
            // Only sets the interrupt flag; the read loop sees it on its next pass, and the
            // finally block closes the socket.
            interrupt();
        }

        /* Send data to the remote device */
        public void write(byte[] bytes) {
            if (null != mOutStream) {
                try {
                    mOutStream.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write interrupts the thread, so the connection is torn down and 0
                    // is reported.
                    cancel();
                }
            }
        }
    }
}
