/*
 * Classic-Bluetooth controller that drives ADBluetoothService. connect binds the service with the
 * device in the intent extras, and the service's onBind opens the socket. sendData posts an
 * ADBluetoothSendEvent, which the service writes to the socket. Status is pushed in from outside
 * through setBluetoothConnectionStatus, which unbinds on 0 and reposts the value as
 * ADBluetoothConnectionStatusChangedEvent.
 */
package com.cynovia.api.bluetooth.controller;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.cynovia.api.bluetooth.ADBluetoothConnectionStatusChangedEvent;
import com.cynovia.api.bluetooth.ADBluetoothSendEvent;
import com.cynovia.api.bluetooth.ADBluetoothService;
import com.cynovia.api.bluetooth.ADConverter;
import com.cynovia.api.bluetooth.ADLog;

import de.greenrobot.event.EventBus;

public class BluetoothDualModeController extends BluetoothControllerBase {

    private final static String TAG = "BluetoothDualModeController";

    /**
     * Both callbacks only log and the binder is never kept; the binding serves to create the
     * service and hand it the device.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ADLog.d(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ADLog.d(TAG, "onServiceDisconnected");
        }
    };


    public BluetoothDualModeController(Context context) {
        super(context);
    }

    @Override
    public void connect(BluetoothDevice device) {
        ADLog.d(TAG, "connect " + device.getAddress());
        // An unbonded device is refused with only a log line, and no status event is posted.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            ADLog.d(TAG, "the bondstatus is not BONDED");
        } else {
            // Binding happens only from status 0, so a second call while connected does not bind
            // again.
            if (mBluetoothConnectionStatus == 0 && device != null) {
                ADLog.d(TAG, "bindService mApplicationContext " + context.getClass().getName());
                Intent intent = new Intent(context, ADBluetoothService.class);
                Bundle mBundle = new Bundle();
                // The key must match the one ADBluetoothService looks up in onBind.
                mBundle.putParcelable("BluetoothDevice", device);
                intent.putExtras(mBundle);
                // BIND_AUTO_CREATE creates the service if needed, and its onBind then starts the
                // connect thread.
                context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public boolean sendData(byte[] data) {
        boolean result = false;
        // Returns false and sends nothing unless the status is 2; true means only that the request
        // was posted, not that the bytes were written.
        if (mBluetoothConnectionStatus == 2) {
            if (ADLog.isLoggable) {
                String txString = ADConverter.byteArrayToHexString(data);
                ADLog.v(TAG, String.format("SND %s", txString));
            }
            EventBus.getDefault().post(new ADBluetoothSendEvent(data));
            result = true;
        }
        return result;
    }

    @Override
    public void setBluetoothConnectionStatus(int status) {
        // Setting the same status does nothing. For example, 2 then 0 unbinds and posts one event
        // with 0, and a second 0 posts nothing.
        if (mBluetoothConnectionStatus != status) {
            ADLog.d(TAG, "setBluetoothConnectionStatus() " + mBluetoothConnectionStatus + " -> " + status);
            mBluetoothConnectionStatus = status;
            if (status == 0) {
                try {
                    if (mServiceConnection != null) {
                        ADLog.d(TAG, "before  before unbind");
                        context.unbindService(mServiceConnection);
                    }
                } catch (Exception ex) {
                    ADLog.d(TAG, "unbind mServiceConnection fail");
                    ex.printStackTrace();
                }
            }
            ADLog.d(TAG, "mBluetoothConnectionStatus after try = " + mBluetoothConnectionStatus);
            EventBus.getDefault().post(new ADBluetoothConnectionStatusChangedEvent(mBluetoothConnectionStatus));
        }
    }

}
