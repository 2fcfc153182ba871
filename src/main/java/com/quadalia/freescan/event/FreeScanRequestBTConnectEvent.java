package com.quadalia.freescan.event;

import com.cynovia.api.bluetooth.model.FreescanDevice;

/***
 * This event requests the BT module to start the connection process
 */
public class FreeScanRequestBTConnectEvent {

    /**
     * Final, so the target device cannot change after the event is created.
     */
    public final FreescanDevice freescanDevice;

    public FreeScanRequestBTConnectEvent(FreescanDevice freescanDevice) {
        this.freescanDevice = freescanDevice;
    }

}
