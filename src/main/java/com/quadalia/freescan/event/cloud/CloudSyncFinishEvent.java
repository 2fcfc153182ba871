package com.quadalia.freescan.event.cloud;

/**
 * Posted when a cloud sync ends: rc is the last step's result code (>= 0 success, -2 token
 * expired, -25 no network) and msg its server message.
 */
public class CloudSyncFinishEvent {
    private int rc;
    private String errMsg;

    public CloudSyncFinishEvent(int rc, String msg) {
        this.rc = rc;
        this.errMsg = msg;
    }

    public int getRc() {
        return rc;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
