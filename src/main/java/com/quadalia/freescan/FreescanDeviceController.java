/*
 * Keeps the process-wide state for fetching records from the scanner in a singleton that is
 * created on first use. It stores which record mode is being retrieved, plus total and fetched
 * counters for normal and error records. The connect and sync methods set retrievingRecordMode and
 * then post a FreeScanRequestBTConnectEvent for the device. Disconnecting, finishing a connection
 * and the connection check call the ADVitascanManager singleton directly.
 */
package com.quadalia.freescan;

import com.cynovia.api.bluetooth.model.FreescanDevice;
import com.cynovia.vitascan.api.ADVitascanManager;
import com.quadalia.freescan.event.FreeScanRequestBTConnectEvent;
import com.quadalia.freescan.util.PreferenceHelper;

import de.greenrobot.event.EventBus;

public class FreescanDeviceController {
    private static FreescanDeviceController instance = null;
    private boolean isRecordFetching = false;
    private FetchStatus fetchStatus = new FetchStatus();
    /**
     * Public so other code can read which GetRecordMode value applies; each request method sets it
     * just before posting its connect event.
     */
    public int retrievingRecordMode = GetRecordMode.RECORD;

    public static class GetRecordMode {
        public static final int RECORD = 0x00;
        public static final int ADVANCED_RECORD = 0x01;
    }

    private FreescanDeviceController() {
    }

    public static FreescanDeviceController getInstance() {
        if (instance == null) {
            instance = new FreescanDeviceController();
        }
        return instance;
    }

    /**
     * Sets both totals together, while fetch indices are updated one side at a time through
     * setFetchIndex.
     */
    public void setTotalCount(int recordCount, int errRecordCount) {
        this.fetchStatus.recordTotalCount = recordCount;
        this.fetchStatus.errRecordTotalCount = errRecordCount;
    }

    /**
     * The isNormal flag picks the counter the same way here and in both getters: true means normal
     * records, false means error records.
     */
    public void setFetchIndex(boolean isNormal, int fetchIndex) {
        if (isNormal)
            this.fetchStatus.recordFetchingCount = fetchIndex;
        else
            this.fetchStatus.errRecordFetchingCount = fetchIndex;
    }

    public int getFetchIndex(boolean isNormal) {
        return isNormal ? fetchStatus.recordFetchingCount : fetchStatus.errRecordFetchingCount;
    }

    public int getTotalCount(boolean isNormal) {
        return isNormal ? fetchStatus.recordTotalCount : fetchStatus.errRecordTotalCount;
    }

    public void resetFetchStatus() {
        this.fetchStatus.reset();
    }

    /**
     * Has the same effect as syncData: both put the mode back to RECORD before asking for a
     * connection.
     */
    public void setDeviceKey(FreescanDevice freescanDevice) {
        retrievingRecordMode = GetRecordMode.RECORD;
        FreeScanRequestBTConnectEvent event = new FreeScanRequestBTConnectEvent(freescanDevice);
        EventBus.getDefault().post(event);
    }

    public void syncData(FreescanDevice freescanDevice) {
        retrievingRecordMode = GetRecordMode.RECORD;
        FreeScanRequestBTConnectEvent event = new FreeScanRequestBTConnectEvent(freescanDevice);
        EventBus.getDefault().post(event);

    }

    /**
     * Besides cancelling the connection, it sets the stored pass key, scanner user name and
     * address to empty strings, so the saved pairing details are blank afterwards.
     */
    public void unpairDevice() {
        ADVitascanManager.getInstance().cancelConnectVitascan();
        PreferenceHelper ph = PreferenceHelper.getInstance();
        ph.setPassKey("");
        ph.setFreescanUserName("");
        ph.setAddress("");
    }

    public void disconnectDevice() {
        ADVitascanManager.getInstance().cancelConnectVitascan();
    }

    public void finishConnectingDevice() {
        ADVitascanManager.getInstance().finishConnectVitascan();
    }

    public boolean isConnected() {
        // 2 is the SDK's "connected" state
        if (ADVitascanManager.getInstance().getVitascanConnectionStatus() == 2) {
            return true;

        }
        return false;
    }

    private class FetchStatus {
        public int recordTotalCount = 0;
        public int errRecordTotalCount = 0;
        public int recordFetchingCount = 0;
        public int errRecordFetchingCount = 0;

        public void reset() {
            recordTotalCount = 0;
            errRecordTotalCount = 0;
            recordFetchingCount = 0;
            errRecordFetchingCount = 0;

        }

    }

    /**
     * Only this method selects ADVANCED_RECORD, and the mode stays there until setDeviceKey or
     * syncData sets it back to RECORD.
     */
    public void syncAdvancedData(FreescanDevice freescanDevice) {
        retrievingRecordMode = GetRecordMode.ADVANCED_RECORD;
        FreeScanRequestBTConnectEvent event = new FreeScanRequestBTConnectEvent(freescanDevice);
        EventBus.getDefault().post(event);
    }
}
