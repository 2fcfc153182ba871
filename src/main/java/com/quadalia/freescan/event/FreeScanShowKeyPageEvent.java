/*
 * Marker event with no fields; its type alone is the signal.
 */
package com.quadalia.freescan.event;

public class FreeScanShowKeyPageEvent {
    public FreeScanShowKeyPageEvent() {

    }
}
