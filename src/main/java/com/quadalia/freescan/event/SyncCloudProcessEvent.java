/*
 * Event carrying one public boolean, checkAutoSync, set at construction.
 */
package com.quadalia.freescan.event;

public class SyncCloudProcessEvent {

    public boolean checkAutoSync = false;

    public SyncCloudProcessEvent(boolean checkAutoSync) {
        this.checkAutoSync = checkAutoSync;
    }
}
