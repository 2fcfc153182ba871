/*
 * Bluetooth LE controller built on BluetoothLEConnection. connect starts a GATT connection and at
 * once posts service status 1. The listener then enables notifications on the TX characteristic
 * once connected, and posts service status 2 when that descriptor write completes. Each TX
 * notification is posted as an ADBluetoothReceiveEvent, and outgoing bytes are written to the RX
 * characteristic. Service status 0 is posted when the connection finishes. The connection status
 * itself is set from outside through setBluetoothConnectionStatus, and setting 0 ends the GATT
 * connection.
 */
package com.cynovia.api.bluetooth.controller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.cynovia.api.bluetooth.ADBluetoothConnectionStatusChangedEvent;
import com.cynovia.api.bluetooth.ADBluetoothReceiveEvent;
import com.cynovia.api.bluetooth.ADBluetoothServiceStatusChangedEvent;
import com.cynovia.api.bluetooth.ADLog;
import com.cynovia.api.bluetooth.controller.ble.BluetoothLEConnection;
import com.cynovia.api.bluetooth.controller.ble.ConstUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.UUID;

public class BluetoothLEController extends BluetoothControllerBase {
    private final static String TAG = "BluetoothLEController";

    private BluetoothLEConnection bluetoothLEConnection;

    public BluetoothLEController(Context context) {
        super(context);
        bluetoothLEConnection = new BluetoothLEConnection(context);
        // Field initializers run before the constructor body, so bleStatusListener is already
        // assigned when it is passed here.
        bluetoothLEConnection.setBleStatusListener(bleStatusListener);
    }

    @Override
    public void connect(BluetoothDevice device) {
        Log.v(TAG, "connect " + device.getName());
        bluetoothLEConnection.startConnectRemoteDevice(device);
        // Status 1 is posted as soon as the attempt starts, not when the link is up.
        EventBus.getDefault().post(new ADBluetoothServiceStatusChangedEvent(1));
    }

    @Override
    public boolean sendData(byte[] data) {
        boolean result = false;
        // Returns true as soon as the write is issued; the outcome is only logged in
        // onCharacteristicWrite and never reported back.
        if (mBluetoothConnectionStatus == 2) {
            result = true;
            // Outgoing data goes to the RX characteristic, while incoming data comes from
            // notifications on TX.
            bluetoothLEConnection.writeCharacteristic(ConstUtil.UUID_SERVICE, ConstUtil.UUID_CHARACTERISTIC_TRANS_RX, data);
        }
        return result;
    }

    @Override
    public void setBluetoothConnectionStatus(int status) {
        Log.v(TAG, "setBluetoothConnectionStatus "+status);
        if (mBluetoothConnectionStatus != status) {
            ADLog.d(TAG, "setBluetoothConnectionStatus() " + mBluetoothConnectionStatus + " -> " + status);
            mBluetoothConnectionStatus = status;
            if (status == 0) {
                // Only the change to 0 tears down the GATT connection; onFinished later reports
                // service status 0.
                bluetoothLEConnection.finishCurrentConnection();
            }
            ADLog.d(TAG, "mBluetoothConnectionStatus after try = " + mBluetoothConnectionStatus);
            EventBus.getDefault().post(new ADBluetoothConnectionStatusChangedEvent(mBluetoothConnectionStatus));
        }
    }

    private BluetoothLEConnection.BleStatusListener bleStatusListener = new BluetoothLEConnection.BleStatusListener() {
        @Override
        public void onFinished() {
            Log.v(TAG, "onFinished");
            // Subscribers learn of the end through this event; onFailed posts nothing.
            EventBus.getDefault().post(new ADBluetoothServiceStatusChangedEvent(0));
        }

        @Override
        public void onFailed(String errorMsg) {
            Log.v(TAG, "onFailed " + errorMsg);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.v(TAG, "onCharacteristicWrite " + characteristic.getValue());
        }

        @Override
        public void onStartToConnect(String btAddress) {
            Log.v(TAG, "onStartToConnect");
        }

        @Override
        public void onConnected(BluetoothGatt mBluetoothGatt) {
            Log.v(TAG, "onConnected");
            BluetoothGattService Service = mBluetoothGatt.getService(ConstUtil.UUID_SERVICE);
            BluetoothGattCharacteristic characteristic = Service.getCharacteristic(ConstUtil.UUID_CHARACTERISTIC_TRANS_TX);
            // This call only enables local delivery of notifications. Writing
            // ENABLE_NOTIFICATION_VALUE to the descriptor below asks the remote device to start
            // sending them.
            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The write completes asynchronously; onDescriptorWrite is where the link is treated
            // as ready.
            boolean statusDescriptor = mBluetoothGatt.writeDescriptor(descriptor);
            Log.v(TAG, "write descriptor " + statusDescriptor);
        }

        @Override
        public void onServiceDiscovered(BluetoothGatt gatt, int status) {
            Log.v(TAG, "onServiceDiscovered");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.v(TAG, "onCharacteristicRead");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.v(TAG, "onCharacteristicChanged " + Arrays.toString(characteristic.getValue()));
            // Each notification's current value becomes one received chunk, so the bytes arrive in
            // whatever chunk sizes the device notifies.
            EventBus.getDefault().post(new ADBluetoothReceiveEvent(characteristic.getValue()));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
            Log.v(TAG, "onDescriptorWrite");
            // Status 2 is posted on completion of the write, and this callback receives no write
            // status to check.
            EventBus.getDefault().post(new ADBluetoothServiceStatusChangedEvent(2));
        }
    };
}
