/*
 * Keeps an in-memory cache of measurement records, split into a normal pool and an error pool,
 * alongside the SQLite tables reached through DatabaseHandler. The single instance fills both
 * pools on a background AsyncTask and posts MeasureRecordLoadCompletedEvent when the load ends.
 * Synchronized methods read, filter, edit or replace the pools. Some methods write to both the
 * pool and the database, others to only one of them, so the two can differ until loadRecordsFromDB
 * runs again. Utilities read stored waveforms, split records into AM and PM, group them into
 * 20-day windows for artery-age entries, and copy server results onto cached records.
 */
package com.quadalia.freescan.util;

import android.os.AsyncTask;

import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.api.vo.ProcessedRecordVo;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.MeasureRecordLoadCompletedEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.vo.BpRecordSimpleVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MeasureRecordManager {
    private String TAG = SystemData.TAG;

    /**
     * Created lazily by getInstance, which checks for null twice so that the lock is taken only
     * while the instance does not yet exist.
     */
    private static MeasureRecordManager mMeasureRecordManagerInstance = null;

    private final int DATA_LENGTH = 2560;
    private final int PROCESSED_DATA_LENGTH = 1000;

    /**
     * Normal records, re-sorted by record date whenever loadRecordsFromDB, addRecord or setRecords
     * changes it. Other writers leave its order unchanged.
     */
    ArrayList<MeasureRecord> mRecordPool;
    /**
     * Error records. Nothing here sorts this pool, so it keeps the order in which records were
     * added.
     */
    ArrayList<MeasureRecord> mErrRecordPool;

    /**
     * Shared by isAmRecord, which changes its time on every call. It is reached only through
     * synchronized methods, so calls do not overwrite each other's time.
     */
    Calendar mCalendarInstance;

    public static MeasureRecordManager getInstance() {
        if (mMeasureRecordManagerInstance == null) {
            synchronized (MeasureRecordManager.class) {
                if (mMeasureRecordManagerInstance == null) {
                    mMeasureRecordManagerInstance = new MeasureRecordManager();
                }
            }
        }

        return mMeasureRecordManagerInstance;
    }

    /**
     * The pools stay empty until the background load finishes, so callers that need data should
     * wait for MeasureRecordLoadCompletedEvent.
     */
    public MeasureRecordManager() {
        mRecordPool = new ArrayList<MeasureRecord>();
        mErrRecordPool = new ArrayList<MeasureRecord>();
        mCalendarInstance = Calendar.getInstance();
        LoadRecordsAsyncTask loadRecordsAsyncTask = new LoadRecordsAsyncTask();
        loadRecordsAsyncTask.execute();
    }

    /**
     * Reads both tables before clearing either pool. Because the method is synchronized, other
     * synchronized readers block until the load is done and never see a half-filled pool.
     */
    public synchronized void loadRecordsFromDB() {
        List<MeasureRecord> all_records = new DatabaseHandler().getAllMeasureRecords();
        List<MeasureRecord> all_ERrecords = new DatabaseHandler().getAllErrorRecords();
        mRecordPool.clear();
        mRecordPool.addAll(all_records);
        mErrRecordPool.clear();
        mErrRecordPool.addAll(all_ERrecords);

        sortRecordPoolByDate();
    }

    private void sortRecordPoolByDate() {
        MeasureRecordFilterUtil.sortRecordListByRecordDate(mRecordPool);
    }

    /**
     * Sorts by descending ID: for IDs 5 and 9 the diff is -4, so compare returns 1 and 9 comes
     * first. Comparing the sign of the long difference, instead of casting it to int, keeps large
     * IDs from wrapping.
     */
    public void sortRecordListByRecordId(List<MeasureRecord> list) {
        Collections.sort(list, new Comparator<MeasureRecord>() {
            @Override
            public int compare(MeasureRecord record_a, MeasureRecord record_b) {
                long diff = record_a.getID() - record_b.getID();
                return diff > 0 ? -1 : diff < 0 ? 1 : 0;
            }
        });
    }

    /**
     * Returns the pool itself rather than a copy, and without taking the lock, so changes made
     * through the returned list reach the shared pool.
     */
    public ArrayList<MeasureRecord> getNormalRecords() {
        return mRecordPool;
    }

    /**
     * Returns a new list holding the pool's records, so the caller can add to it or remove from it
     * without changing the pool.
     */
    public synchronized ArrayList<MeasureRecord> getAllRecords() {
        ArrayList<MeasureRecord> list = new ArrayList<MeasureRecord>();
        list.addAll(mRecordPool);
        return list;
    }

    public synchronized List<MeasureRecord> getAllErrRecords() {
        ArrayList<MeasureRecord> ERlist = new ArrayList<MeasureRecord>();
        ERlist.addAll(mErrRecordPool);
        return ERlist;
    }

    /**
     * Replaces the contents without sorting, unlike setRecords, so the caller's order is kept. The
     * list is untyped, so its elements are not checked to be MeasureRecord here.
     */
    public synchronized void setRecordPool(List list) {
        mRecordPool.clear();
        mRecordPool.addAll(list);
    }

    public synchronized void setERRecordPool(List ERlist) {
        mErrRecordPool.clear();
        mErrRecordPool.addAll(ERlist);
    }

    /**
     * A record counts as AM when its local hour is 3 through 14. For example, 02:59 and 15:00
     * count as PM, while 14:59 counts as AM.
     */
    private boolean isAmRecord(MeasureRecord record) {
        Date date = record.getDate();
        mCalendarInstance.setTime(date);
        int hour_of_day = mCalendarInstance.get(Calendar.HOUR_OF_DAY);
        return hour_of_day >= 3 && hour_of_day < 15 ? true : false;
    }

    public synchronized List<MeasureRecord> getAmRecords() {
        ArrayList<MeasureRecord> list = new ArrayList<MeasureRecord>();

        for (MeasureRecord record : mRecordPool) {
            if (isAmRecord(record)) {
                list.add(record);
            }
        }

        return list;
    }

    public synchronized List<MeasureRecord> getPmRecords() {
        ArrayList<MeasureRecord> list = new ArrayList<MeasureRecord>();

        for (MeasureRecord record : mRecordPool) {
            if (!isAmRecord(record)) {
                list.add(record);
            }
        }

        return list;
    }

    /**
     * Compares IDs by value and returns null when no error record matches.
     */
    public synchronized MeasureRecord getERRecordById(int ERrecord_id) {
        MeasureRecord record = null;
        for (MeasureRecord rec : mErrRecordPool) {
            if (rec.getID() == ERrecord_id) {
                return rec;
            }
        }
        return record;
    }

    /**
     * Both bounds are exclusive: a record dated exactly at from or at to is left out. A null bound
     * gives an empty list.
     */
    public synchronized List<MeasureRecord> getRecordByTimeRange(Date from, Date to) {
        ArrayList<MeasureRecord> ret = new ArrayList<MeasureRecord>();
        if (from == null || to == null) {
            return ret;
        }

        for (MeasureRecord record : mRecordPool) {
            Date date = record.getDate();
            if (from.before(record.getDate()) && to.after(date)) {
                ret.add(record);
            }
        }

        return ret;
    }

    /**
     * Adds the record to the pool and the table, then re-sorts so the pool keeps its date order.
     */
    public synchronized void addRecord(MeasureRecord record) {
        //add to memory pool
        mRecordPool.add(record);

        //add to sqlite
        DatabaseHandler databaseHandler = new DatabaseHandler();
        databaseHandler.addMeasureRecord(record);
        sortRecordPoolByDate();
    }

    /**
     * Error records are not re-sorted after being added.
     */
    public synchronized void addERRecord(MeasureRecord record) {
        mErrRecordPool.add(record);
        DatabaseHandler databaseHandler = new DatabaseHandler();
        databaseHandler.addErrorRecord(record);
    }

    /**
     * Writes only to the database, so the pool does not show the record until loadRecordsFromDB
     * runs. When isFirstData is true, the insert that checks for an existing row is used.
     */
    public void addRecorDbOnly(MeasureRecord record, boolean isFirstData) {
        DatabaseHandler databaseHandler = new DatabaseHandler();
        if (isFirstData) {
            //first data: check whether the record already exists before adding
            databaseHandler.addMeasureRecordCheckExist(record);
        } else {
            databaseHandler.addMeasureRecord(record);
        }
    }

    /**
     * Writes the whole list to the database in one handler call and leaves the pool untouched.
     */
    public void addRecordsDbOnly(List<MeasureRecord> records) {
        DatabaseHandler databaseHandler = new DatabaseHandler();
        databaseHandler.addMeasureRecords(records);
    }

    public void addERRecorDbOnly(MeasureRecord record, boolean isFirstData) {
        DatabaseHandler databaseHandler = new DatabaseHandler();
        if (isFirstData) {
            //first data: check whether the record already exists before adding
            databaseHandler.addErrorRecordCheckExist(record);
        } else {
            databaseHandler.addErrorRecord(record);
        }
    }

    /**
     * Loads the stored ECG string by record ID and converts it with IntArrayUtil to an int array,
     * using DATA_LENGTH as the length.
     */
    public int[] loadEcgWaveDataForRecord(MeasureRecord record) {
        DatabaseHandler databaseHandler = new DatabaseHandler();
        String ecg_lstr = databaseHandler.loadEcgWaveDataForRecord(record.getID());
        int[] data = IntArrayUtil.intArrayFromStringLength(ecg_lstr, DATA_LENGTH);
        return data;
    }

    /**
     * Same conversion as the record overload, but the row is looked up by sync ID.
     */
    public int[] loadEcgWaveDataForRecord(String syncID) {
        DatabaseHandler databaseHandler = new DatabaseHandler();
        String ecg = databaseHandler.loadEcgWaveDataForRecord(syncID);
        int[] data = IntArrayUtil.intArrayFromStringLength(ecg, DATA_LENGTH);
        return data;
    }

    public int[] loadPulseWaveDataForRecord(MeasureRecord record) {
        DatabaseHandler databaseHandler = new DatabaseHandler();
        String pulse_lstr = databaseHandler.loadPulseWaveDataForRecord(record.getID());
        int[] data = IntArrayUtil.intArrayFromStringLength(pulse_lstr, DATA_LENGTH);
        return data;
    }

    /**
     * Reads the stored start point for the record ID straight from the database.
     */
    public int loadStartPoint(MeasureRecord record) {
        DatabaseHandler databaseHandler = new DatabaseHandler();
        int stratPoint = databaseHandler.loadStartPoint(record.getID());
        return stratPoint;
    }

    public boolean isRecordSynched(String synchedId) {
        return new DatabaseHandler().isRecordSynched(synchedId);
    }

    public synchronized void deletePoolRecord(MeasureRecord record) {
        mRecordPool.remove(record);
    }


    /**
     * Only the first match is removed. Stopping at the break matters, because the for-each loop
     * would fail with ConcurrentModificationException if it went on after the list changed.
     */
    public synchronized void deletePoolRecordBySyncId(String syncId) {
        for (MeasureRecord record : mRecordPool) {
            if (record.getSynchedId().equals(syncId)) {
                mRecordPool.remove(record);
                break;
            }
        }
    }

    public void deleteDatabaseRecord(MeasureRecord record) {
        new DatabaseHandler().deleteMeasureRecord(record);
    }

    public synchronized void deleteRecord(MeasureRecord record) {
        mRecordPool.remove(record);
        new DatabaseHandler().deleteMeasureRecord(record);
    }

    /**
     * The match accepts reference equality as well as equals, so a null syncId matches a record
     * whose sync ID is also null. The database delete runs whether or not a pool record matched.
     */
    public synchronized void deleteRecord(String syncId) {
        for (MeasureRecord record : mRecordPool) {
            if (record.getSynchedId() == syncId
                    || (syncId != null && syncId.equals(record.getSynchedId()))) {
                mRecordPool.remove(record);
                break;
            }
        }

        new DatabaseHandler().deleteMeasureRecord(syncId);
    }

    /**
     * Each of the two calls takes the lock by itself, so another thread can run between clearing
     * normal and error records.
     */
    public void deleteAllRecord() {
        deleteAllNormalRecord();
        deleteAllErrorRecord();
    }

    public synchronized void deleteAllNormalRecord() {
        // Passing the list to its own removeAll empties it.
        mRecordPool.removeAll(mRecordPool);
        new DatabaseHandler().deleteAllMeasureRecord();
    }

    public synchronized void deleteAllErrorRecord() {
        mErrRecordPool.removeAll(mErrRecordPool);
        new DatabaseHandler().deleteAllErrorRecord();
    }

    /**
     * Empties the whole normal pool, while the database delete is limited to rows for the given
     * name.
     */
    public synchronized void deleteAllRecordByName(String name) {
        mRecordPool.removeAll(mRecordPool);
        new DatabaseHandler().deleteAllMeasureRecordByName(name);
    }

    public int getRecordCountByName(String name) {
        DatabaseHandler databaseHandler = new DatabaseHandler();
        return databaseHandler.getRecordCountByName(name);
    }

    public int getERRecordCountByName(String name) {
        DatabaseHandler databaseHandler = new DatabaseHandler();
        return databaseHandler.getErrorCountByName(name);
    }

    public int getRecordCount() {
        return new DatabaseHandler().getRecordCount();
    }

    public int getERRecordCount() {
        return new DatabaseHandler().getErrorCount();
    }

    /**
     * After the update, the pool is rebuilt from the database, so the pool shows the stored row
     * instead of only the edited object.
     */
    public synchronized void updateRecord(MeasureRecord record) {
        new DatabaseHandler().updateMeasureRecord(record);
        loadRecordsFromDB();
        sortRecordPoolByDate();
    }

    //for event edit
    public synchronized void editRecord(String syncId, int event, String note) {
        // Has no break, so every pool record with this sync ID is updated, and the database update
        // runs once per match.
        for (MeasureRecord record : mRecordPool) {
            if (record.getSynchedId().equals(syncId)) {
                record.setEventId(event);
                record.setNote(note);
                new DatabaseHandler().updateMeasureRecordEdit(syncId, event, note);
            }
        }
    }

    /**
     * Updates only the database. The error pool keeps its current object until the next load.
     */
    public void updateERRecord(MeasureRecord record) {
        new DatabaseHandler().updateErrorRecord(record);
    }

    /**
     * Walks a reversed copy of the pool in windows. A window closes at the first record whose
     * whole-day distance from the window start is over 20. For records at days 0, 5, 21 and 30,
     * day 21 closes the window that ended on day 5 and opens a new one. That new window is then
     * added after the loop with end date day 30. A gap of exactly 20 days, or 20 days and 23
     * hours, does not close a window, because the division truncates.
     */
    public synchronized List<ArteryAge> calcArteryAge() {
        ArrayList<ArteryAge> ret = new ArrayList<ArteryAge>();

        ArrayList<MeasureRecord> pool = new ArrayList<MeasureRecord>(mRecordPool);
        Collections.reverse(pool);


        PreferenceHelper ph = PreferenceHelper.getInstance();

        Calendar calendar = Calendar.getInstance();
        final int NUM_OF_DAY = 20;
        Date start_date = null;
        Date end_date = null;
        double ptt_sum = 0.0d;
        int counter = 0;
        for (MeasureRecord rec : pool) {
            if (start_date == null) {
                start_date = rec.getDate();
            }

            long diff = rec.getDate().getTime() - start_date.getTime();
            long days = diff / (24 * 60 * 60 * 1000);
            // A window closes on the first record more than 20 days after its start, and that
            // record opens the next window.
            if (days > NUM_OF_DAY) {
                //process data
                calendar.setTime(end_date);
                // An entry is added only at a window close; the entry takes the date of the
                // window's last record.
                double avg_ptt = ptt_sum / counter;
                int age = 20;
                try {
                    // Age is the end date's calendar year minus the birthday preference parsed as
                    // a whole number. If parsing fails, for example on a full date string or an
                    // empty value, age keeps its default of 20.
                    age = calendar.get(Calendar.YEAR) - Integer.parseInt(ph.getBirthday());
                } catch (Exception ex) {

                }
                double height = ph.getHeight();
                if (!ph.isMetric()) {
                    // Convert inches to centimeters
                    height = height * 2.54d;
                }

                // The artery age recorded here is always the computed age plus 6.
                int artery_age = age + 6;

                ArteryAge aa = new ArteryAge();
                aa.setDate(end_date);
                aa.setAge(age);
                aa.setArteryAge(artery_age);
                ret.add(aa);

                start_date = rec.getDate();
                ptt_sum = 0.0d;
                counter = 0;
            }

            end_date = rec.getDate();
            ptt_sum += rec.getPtt();
            counter++;
        }

        // The last window has no later record to close it, so it is added here.
        if (counter > 0) {
            int age = 20;
            calendar.setTime(end_date);
            try {
                age = calendar.get(Calendar.YEAR) - Integer.parseInt(ph.getBirthday());
            } catch (Exception e) {
            }

            ArteryAge aa = new ArteryAge();
            aa.setDate(end_date);
            aa.setAge(age);
            aa.setArteryAge(age + 6);
            ret.add(aa);
        }

        return ret;
    }

    /**
     * Replaces the pool and re-sorts it by date. This differs from setRecordPool, which keeps the
     * given order.
     */
    public synchronized void setRecords(List<MeasureRecord> records) {
        mRecordPool.clear();
        mRecordPool.addAll(records);
        sortRecordPoolByDate();
    }

    public synchronized void setERRecords(List<MeasureRecord> records) {
        mErrRecordPool.clear();
        mErrRecordPool.addAll(records);
    }

    /**
     * Loads on the calling thread and posts no completion event, unlike the load started by the
     * constructor.
     */
    public void reloadDb() {
        loadRecordsFromDB();
    }

    /**
     * The flag chooses which pool to search. Server results are copied onto every record with a
     * matching sync ID, in memory only. No database call is made here.
     */
    public synchronized void setRecordSynced(BpRecordSimpleVo bpRecordSimpleVo, boolean isNormalRecord) {
        ArrayList<MeasureRecord> records;
        if (isNormalRecord) {
            records = mRecordPool;
        } else {
            records = mErrRecordPool;
        }

        String syncedId = bpRecordSimpleVo.getSynched_id();

        for (MeasureRecord measureRecord : records) {
            if (measureRecord.getSynchedId().equals(syncedId)) {
                measureRecord.setSynchedAt(bpRecordSimpleVo.getSynched_at());
                measureRecord.setArterialAgeNotSmoothed(bpRecordSimpleVo.getArterialAgeNotSmoothed());
                measureRecord.setArterialAgeSmoothed(bpRecordSimpleVo.getArterialAgeSmoothed());
                measureRecord.afib = bpRecordSimpleVo.getAfib();
                measureRecord.arrhythmia = bpRecordSimpleVo.getArrhythmia();
                measureRecord.pwvPulseLength = bpRecordSimpleVo.pwvPulseLength;
                measureRecord.pwvPulseStartPoint = bpRecordSimpleVo.pwvPulseStartPoint;
                measureRecord.setProcessedEcgDataString(bpRecordSimpleVo.getProcessedEcg());
                measureRecord.setProcessedPulsewaveDataString(bpRecordSimpleVo.getProcessedPulse());
            }
        }
    }

    /**
     * Only the normal pool is searched, so error records with the same sync ID are not updated.
     */
    public synchronized void updateProcessedData(ProcessedRecordVo processedRecordVo) {
        String syncedId = processedRecordVo.synched_id;
        for (MeasureRecord measureRecord : mRecordPool) {
            if (measureRecord.getSynchedId().equals(syncedId)) {

                measureRecord.updateProcessedRecord(processedRecordVo);

            }
        }
    }


    /**
     * This inner class uses the outer instance's loadRecordsFromDB, so it fills the pools of the
     * manager that started it.
     */
    class LoadRecordsAsyncTask extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Raises the priority of the worker thread so the initial load competes less with
            // other background work.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            loadRecordsFromDB();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread after doInBackground returns, so subscribers
            // get the event only once both pools are filled.
            EventBus.getDefault().post(new MeasureRecordLoadCompletedEvent());
        }
    }

    /**
     * Despite the name, this returns a MeasureRecord chosen from the pool by
     * MeasureRecordFilterUtil.getLatestSyncAt, not a time value.
     */
    public synchronized MeasureRecord getLatestSyncTime() {
        return MeasureRecordFilterUtil.getLatestSyncAt(mRecordPool);
    }
}
