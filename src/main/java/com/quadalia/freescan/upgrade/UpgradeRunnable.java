/*
 * Holds the result code of a Runnable for UpgradeTask; the code is -1 until setResponse is called,
 * and only 0 counts as success.
 */
package com.quadalia.freescan.upgrade;

public abstract class UpgradeRunnable implements Runnable {

    private int response = -1;

    public void setResponse(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
