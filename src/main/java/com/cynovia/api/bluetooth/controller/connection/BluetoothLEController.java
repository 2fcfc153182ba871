/*
 * BLE transport built on BluetoothLEConnection: connect starts the GATT connection and announces
 * CONNECTING, and the status callbacks finish setup by enabling notifications on the TX
 * characteristic after service discovery. Status reports travel as service-status events to
 * ADBluetoothManager, which feeds them into setBluetoothConnectionStatus. Only that setter changes
 * the gating status, so sendData writes to the RX characteristic only after the descriptor write
 * completes. Notifications go straight to the listener, and DISCONNECTED, onFailed or a missing
 * service finishes the connection.
 */
package com.cynovia.api.bluetooth.controller.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.cynovia.api.bluetooth.ADBluetoothConnectionStatus;
import com.cynovia.api.bluetooth.ADBluetoothConnectionStatusChangedEvent;
import com.cynovia.api.bluetooth.ADBluetoothServiceStatusChangedEvent;
import com.cynovia.api.bluetooth.controller.connection.ble.BluetoothLEConnection;
import com.cynovia.api.bluetooth.controller.connection.ble.ConstUtil;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class BluetoothLEController extends BluetoothControllerBase {

    private static final String TAG="BLEController";
    private BluetoothLEConnection bluetoothLEConnection;


    public BluetoothLEController(Context context) {
        super(context);
        // One connection object per controller reports back through bleStatusListener; the manager
        // builds a new controller for each connect.
        bluetoothLEConnection=new BluetoothLEConnection(context);
        bluetoothLEConnection.setBleStatusListener(bleStatusListener);
    }

    @Override
    public void connect(BluetoothDevice btDevice) {
        Log.v(TAG, "connect "+btDevice.getName());
        bluetoothLEConnection.startConnectRemoteDevice(btDevice);
        // Posted directly rather than set, so the status changes only when the manager's onEvent
        // feeds it back.
        EventBus.getDefault().post(new ADBluetoothServiceStatusChangedEvent(ADBluetoothConnectionStatus.CONNECTING));
    }

    @Override
    public boolean sendData(byte[] bytes) {
        boolean result = false;
        // true means the write was handed to BluetoothLEConnection, not that it reached the
        // device.
        if (mBluetoothConnectionStatus != ADBluetoothConnectionStatus.CONNECTED)  {
            return result;
        }

        bluetoothLEConnection.writeCharacteristic(ConstUtil.UUID_SERVICE,ConstUtil.UUID_CHARACTERISTIC_TRANS_RX,bytes);
        result = true;
        return result;
    }

    @Override
    public void setBluetoothConnectionStatus(int status) {
        // Equal values are ignored; a change to DISCONNECTED also calls finishCurrentConnection
        // before the event is posted.
        if(mBluetoothConnectionStatus != status) {
            Log.v(TAG, "setBluetoothConnectionStatus() "+mBluetoothConnectionStatus+" -> "+status);
            mBluetoothConnectionStatus =status;
            if (mBluetoothConnectionStatus == ADBluetoothConnectionStatus.DISCONNECTED) {
                //將與藍芽通訊相關的active和thread都終止
                bluetoothLEConnection.finishCurrentConnection();
            }
            EventBus.getDefault().post(new ADBluetoothConnectionStatusChangedEvent(mBluetoothConnectionStatus));
        }
    }

    private BluetoothLEConnection.BleStatusListener bleStatusListener =new BluetoothLEConnection.BleStatusListener() {
        @Override
        public void onStartToConnect(String address) {
            Log.v(TAG, "onStartToConnect");
        }

        @Override
        public void onConnected(BluetoothGatt bluetoothGatt) {
            Log.v(TAG, "onConnected");
        }

        @Override
        public void onServiceDiscovered(BluetoothGatt bluetoothGatt, int result) {
            // Precondition: the device exposes UUID_SERVICE with TRANS_TX and its 0x2902
            // descriptor. A missing service ends the connection; without the others, this throws.
            BluetoothGattService service = bluetoothGatt.getService(ConstUtil.UUID_SERVICE);
            if (service == null) {
                Log.v(TAG, "onServiceDiscovered service not found");
                bluetoothLEConnection.finishCurrentConnection();
                return;
            }

            BluetoothGattCharacteristic characteristic = service.getCharacteristic(
                    ConstUtil.UUID_CHARACTERISTIC_TRANS_TX);
            // The device only starts sending once the Client Characteristic Configuration
            // descriptor below is written.
            bluetoothGatt.setCharacteristicNotification(characteristic, true);

            UUID uuid = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            // The result only says whether the write started; completion arrives in
            // onDescriptorWrite.
            boolean result2 = bluetoothGatt.writeDescriptor(descriptor);
            Log.v(TAG,"write descriptor "+result2);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if(bluetoothControllerListener !=null) {
                // Each notification value is passed on unchanged, with no copying or framing.
                bluetoothControllerListener.onReceiveData(characteristic.getValue());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
            Log.v(TAG,"onDescriptorWrite");
            // Completion of the descriptor write counts as ready, so CONNECTED comes only after
            // notifications are set up.
            EventBus.getDefault().post(new ADBluetoothServiceStatusChangedEvent(ADBluetoothConnectionStatus.CONNECTED));
        }

        @Override
        public void onFailed(String type) {
            Log.v(TAG, "onFailed "+type);
            // Changes no status here; DISCONNECTED is set in onFinished.
            bluetoothLEConnection.finishCurrentConnection();

        }

        @Override
        public void onFinished() {
            Log.v(TAG, "onFinished");
            // Assigns directly instead of calling setBluetoothConnectionStatus, so
            // finishCurrentConnection is not called again, and the event is posted even when the
            // status was already DISCONNECTED.
            mBluetoothConnectionStatus = ADBluetoothConnectionStatus.DISCONNECTED;
            EventBus.getDefault().post(new ADBluetoothConnectionStatusChangedEvent(mBluetoothConnectionStatus));
        }
    };


}
