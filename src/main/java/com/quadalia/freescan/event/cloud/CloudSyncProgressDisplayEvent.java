/*
 * Holds one int percentage given at construction; with no setter, the value read back is the one
 * passed in.
 */
package com.quadalia.freescan.event.cloud;

public class CloudSyncProgressDisplayEvent {
    private int percentageUpdate;

    public CloudSyncProgressDisplayEvent(int percentageUpdate) {
        this.percentageUpdate = percentageUpdate;
    }

    public int getPercentageUpdate() {
        return percentageUpdate;
    }
}
