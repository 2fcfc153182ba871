/*
 * Event object carrying one int alert value, which stays 0 with the no-arg constructor and can be
 * replaced through the setter.
 */
package com.quadalia.freescan.event;

public class FreeScanPairedEvent {

    private int alertText;

    public FreeScanPairedEvent() {

    }

    public FreeScanPairedEvent(int alertText) {
        this.alertText = alertText;
    }

    public int getAlertText() {
        return alertText;
    }

    public void setAlertText(int alertText) {
        this.alertText = alertText;
    }
}
