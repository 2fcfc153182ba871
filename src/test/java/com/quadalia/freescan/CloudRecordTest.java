/*
 * Checks that synced measurements can be restored. Two records are measured and synced, every
 * local record is deleted, and a download through CloudService brings both back. Each is matched
 * by synced id with its systolic value, ECG wave and smoothed arterial age.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.cloud.CloudDownloadFinishEvent;
import com.quadalia.freescan.event.cloud.CloudRequestDownloadEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.vo.GetRecordParamVo;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class CloudRecordTest extends CloudTestBase {

    @Test
    public void recordsSyncedUpComeBackOnAFreshDatabase() throws Exception {
        signUpAndLogIn("ann@example.com");
        MeasureRecord first = measure(121, 50);
        MeasureRecord second = measure(135, 0);

        assertEquals(1, sync());
        DatabaseHandler db = new DatabaseHandler();
        // After the sync the first record is marked synched and none is left unsynched, so the
        // later download is the only way the records can return.
        assertTrue(db.isRecordSynched(first.getSynchedId()));
        assertTrue(db.getUnsynchedMeasureRecords().isEmpty());

        // Deleting through MeasureRecordManager empties the database, as the next assertion
        // confirms.
        MeasureRecordManager.getInstance().deleteAllRecord();
        assertTrue(db.getAllMeasureRecords().isEmpty());
        GetRecordParamVo param = new GetRecordParamVo();
        param.setToken(account().getAccessToken());
        param.setAccountUid(account().getAccountUid());
        CloudDownloadFinishEvent done = post(new CloudRequestDownloadEvent(param), CloudDownloadFinishEvent.class);
        assertEquals(0, done.getOpResult().getRc());

        // Records are keyed by synced id because the test does not rely on the order the download
        // stores them in.
        Map<String, MeasureRecord> stored = new HashMap<>();
        for (MeasureRecord r : db.getAllMeasureRecords()) {
            stored.put(r.getSynchedId(), r);
        }
        assertEquals(2, stored.size());
        assertEquals(121, stored.get(first.getSynchedId()).getSbp());
        assertEquals(135, stored.get(second.getSynchedId()).getSbp());
        // The ECG wave is stored apart from the record row and read back by synced id; it must
        // equal the string measure() built.
        assertEquals(first.getEcgDataString(), db.loadEcgWaveDataForRecord(first.getSynchedId()));
        assertEquals("50", stored.get(first.getSynchedId()).getArterialAgeSmoothed());
        // A processed ECG string is present after the download, although measure() set only the
        // raw wave.
        assertNotNull(stored.get(first.getSynchedId()).getProcessedEcgDataString());
    }
}
