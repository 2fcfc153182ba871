/*
 * Result callback for upgrade steps; onFailed carries the failing result code.
 */
package com.quadalia.freescan.upgrade;

public interface UpgradeTaskListener {
    void onFailed(int rc);

    void onSuccess();
}
