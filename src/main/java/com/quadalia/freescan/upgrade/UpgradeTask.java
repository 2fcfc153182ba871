/*
 * Runs an UpgradeRunnable in doInBackground on a background thread. Then, in onPostExecute on the
 * main thread, it calls the listener's onSuccess when the runnable's response is 0, and onFailed
 * with that response otherwise. Like any AsyncTask, an instance can be executed only once.
 */
package com.quadalia.freescan.upgrade;

import android.os.AsyncTask;

public class UpgradeTask extends AsyncTask<Void, Void, Void> {

    private UpgradeRunnable upgradeRunnable;
    private UpgradeTaskListener upgradeTaskListener;

    public UpgradeTask(UpgradeRunnable upgradeRunnable, UpgradeTaskListener upgradeTaskListener) {
        this.upgradeRunnable = upgradeRunnable;
        this.upgradeTaskListener = upgradeTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        upgradeRunnable.run();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (upgradeRunnable.isSuccess()) {
            upgradeTaskListener.onSuccess();
        }
        else
            upgradeTaskListener.onFailed(upgradeRunnable.getResponse());
    }
}
