package com.quadalia.freescan.event;

import android.bluetooth.BluetoothDevice;

import com.cynovia.api.bluetooth.model.FreescanDevice;

/***
 * This event requests the BT module to start the connection process
 */
public class FreeScanRequestBTConnectEvent {

    public FreescanDevice freescanDevice;

    public FreeScanRequestBTConnectEvent(FreescanDevice freescanDevice) {
        this.freescanDevice = freescanDevice;
    }

    public FreeScanRequestBTConnectEvent() {
    }

    public void setDevice(BluetoothDevice device) {
        this.freescanDevice = new FreescanDevice(device, "", 0);
    }

}
