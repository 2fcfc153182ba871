/*
 * Entry point that picks a Bluetooth transport for each device and relays traffic through it.
 * connect builds an LE or dual-mode controller and gives it a listener that logs each received
 * byte array as hex and forwards it to ADVitascanManager. Later send, cancelConnect and onEvent
 * calls all go to that current controller. A single shared instance subscribes to the default
 * EventBus, so service-status events posted by the controllers come back through onEvent and are
 * applied to the controller.
 */
package com.cynovia.api.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.cynovia.api.bluetooth.controller.connection.BluetoothControllerBase;
import com.cynovia.api.bluetooth.controller.connection.BluetoothControllerListener;
import com.cynovia.api.bluetooth.controller.connection.BluetoothDualModeController;
import com.cynovia.api.bluetooth.controller.connection.BluetoothLEController;
import com.cynovia.vitascan.api.ADVitascanManager;

import de.greenrobot.event.EventBus;

public class ADBluetoothManager {

    private String TAG = "BT_ADBluetoothServiceManager";

    private static ADBluetoothManager mInstance = null;

    private BluetoothControllerBase bluetoothControllerBase;

    protected ADBluetoothManager() {
        // Registering with priority 10 delivers service-status events here ahead of lower-priority
        // subscribers on the same thread.
        EventBus.getDefault().register(this, 10);
    }

    public static ADBluetoothManager getInstance() {
        if (mInstance == null) {
            synchronized (ADBluetoothManager.class) {
                if (mInstance == null) {
                    mInstance = new ADBluetoothManager();
                }
            }
        }
        return mInstance;
    }

    private BluetoothControllerListener bluetoothControllerListener =new BluetoothControllerListener() {
        @Override
        public void onReceiveData(byte[] data) {
            String string = ADConverter.byteArrayToHexString(data);
            ADLog.v(TAG, String.format(
                    "[%s] RCV: %s", "FW", string));
            ADVitascanManager.getInstance().processReceiveData(data);
        }
    };

    /**
     * DEVICE_TYPE_LE gets BluetoothLEController and btType 50, while every other type (classic,
     * dual or unknown) gets BluetoothDualModeController and btType 51. Each call builds a fresh
     * controller, and the listener is attached before connect so data arriving early has a
     * receiver.
     */
    public void connect(Context context, BluetoothDevice device) {
        Log.v(TAG,"connect "+device.getAddress()+", "+device.getType());
        if(device.getType()== BluetoothDevice.DEVICE_TYPE_LE){
            ADVitascanManager.getInstance().btType =50;
            bluetoothControllerBase =new BluetoothLEController(context);
        }else{
            ADVitascanManager.getInstance().btType =51;
            bluetoothControllerBase =new BluetoothDualModeController(context);
        }
        bluetoothControllerBase.setBluetoothControllerListener(bluetoothControllerListener);
        bluetoothControllerBase.connect(device);
    }

    /**
     * Needs a prior connect; it only sets the status, and the controller's setter does the
     * teardown.
     */
    public void cancelConnect() {
        ADLog.d(TAG, "cancel connection");
        bluetoothControllerBase.setBluetoothConnectionStatus(ADBluetoothConnectionStatus.DISCONNECTED);

    }

    public boolean send(byte[] data) {
        return bluetoothControllerBase.sendData(data);
    }


    /**
     * Status loop: controllers broadcast service status, this feeds it into the current
     * controller, which then posts ADBluetoothConnectionStatusChangedEvent.
     */
    public void onEvent(ADBluetoothServiceStatusChangedEvent event) {
        int status = event.getStatus();
        bluetoothControllerBase.setBluetoothConnectionStatus(status);
    }

}
