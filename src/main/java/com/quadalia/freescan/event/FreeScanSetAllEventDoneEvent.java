package com.quadalia.freescan.event;

/**
 * All the set events are done.
 */
public class FreeScanSetAllEventDoneEvent {

    /**
     * Has no fields; the event type alone is the signal.
     */
    public FreeScanSetAllEventDoneEvent(){}

}
