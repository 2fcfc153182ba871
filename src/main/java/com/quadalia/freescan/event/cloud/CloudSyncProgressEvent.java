/*
 * Holds an int named as a percentage per update, which can be changed after construction. Neither
 * the constructor nor the setter checks its range, so any int passes through.
 */
package com.quadalia.freescan.event.cloud;

public class CloudSyncProgressEvent {
    private int percentagePerUpdate;

    public CloudSyncProgressEvent(int percentagePerUpdate) {
        this.percentagePerUpdate = percentagePerUpdate;
    }

    public int getPercentagePerUpdate() {
        return percentagePerUpdate;
    }

    public void setPercentagePerUpdate(int percentagePerUpdate) {
        this.percentagePerUpdate = percentagePerUpdate;
    }
}
