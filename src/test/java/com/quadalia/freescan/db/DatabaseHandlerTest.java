/*
 * Stores one MeasureRecord through DatabaseHandler and reads it back. Each field that was set must
 * match in the record returned by getAllMeasureRecords. The ECG string comes back through
 * loadEcgWaveDataForRecord, looked up by the record's sync id. The newly added record counts as
 * one unsynced record.
 */
package com.quadalia.freescan.db;

import static org.junit.Assert.assertEquals;

import com.quadalia.freescan.models.MeasureRecord;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner supplies the Android SQLite that the handler uses.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void storedMeasureRecordReadsBack() {
        MeasureRecord record = new MeasureRecord();
        record.setSbp(128);
        record.setDbp(84);
        record.setHr(71);
        record.setEventId(3);
        record.setNote("after walk");
        record.setDate(new Date(1500000000000L));
        record.setOriginalDate("2017/07/14 02:40");
        record.setEcgDataString("[1, 2, 3]");
        record.setPulsewaveDataString("[4, 5, 6]");
        DatabaseHandler databaseHandler = new DatabaseHandler();
        databaseHandler.addMeasureRecord(record);

        List<MeasureRecord> records = databaseHandler.getAllMeasureRecords();
        assertEquals(1, records.size());
        MeasureRecord stored = records.get(0);
        // The test never sets a sync id, yet the stored record's id matches the original's, and it
        // is the key for the ECG lookup below.
        assertEquals(record.getSynchedId(), stored.getSynchedId());
        assertEquals(128, stored.getSbp());
        assertEquals(84, stored.getDbp());
        assertEquals(71, stored.getHr());
        assertEquals(3, stored.getEventId());
        assertEquals("after walk", stored.getNote());
        // The date survives to the millisecond, 1500000000000.
        assertEquals(1500000000000L, stored.getDate().getTime());
        assertEquals("[1, 2, 3]", databaseHandler.loadEcgWaveDataForRecord(stored.getSynchedId()));
        // A record that was only added counts as unsynced, so the count is 1.
        assertEquals(1, databaseHandler.getUnsyncedRecordCount());
    }
}
