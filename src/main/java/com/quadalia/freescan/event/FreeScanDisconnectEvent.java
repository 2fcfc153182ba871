package com.quadalia.freescan.event;

/**
 * This means the BT connection has been disconnected.
 */
public class FreeScanDisconnectEvent {

    /**
     * Carries no fields; receivers react to the event type alone.
     */
    public FreeScanDisconnectEvent() {

    }

}
