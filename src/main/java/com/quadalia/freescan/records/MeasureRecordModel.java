/*
 * Keeps in-memory pools of normal and error measurement records copied from the database, behind a
 * shared instance created on first use. The constructor starts an AsyncTask that fills both pools
 * off the main thread, then posts MeasureRecordLoadCompletedEvent on EventBus, so reads before
 * that event see empty or partial pools. Only the normal pool is kept sorted by date. The DbOnly
 * methods write to DatabaseHandler without touching the pools, which stay behind until reloadDb or
 * updateRecord reloads them. The waveform loaders expand stored data into int arrays of a fixed
 * length.
 */
package com.quadalia.freescan.records;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.MeasureRecordLoadCompletedEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.IntArrayUtil;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.vo.BpRecordSimpleVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MeasureRecordModel {
	public static final String ACTION_UPDATE_RECORDS = "com.quadalia.freescan.ACTION_UPDATE_RECORDS";

	private static final String TAG_PREFIX = "[MeasureRecordModel] ";
	
	private static final int MSG_LOAD_MEASUREMENT_RECORDS_LIST = 20001;
	
	private static final int MSG_ADD_MEASUREMENT_RECORDS = 20002; 
	private static final int MSG_DELETE_MEASUREMENT_RECORDS = 20003; 
	private static final int MSG_EDIT_MEASUREMENT_RECORDS = 20004; 
	private static final int MSG_CLEAR_ALL_MEASUREMENT_RECORDS = 20005; 
	
	
	/**
	 * Shared instance returned by getInstance.
	 */
	private static MeasureRecordModel mMeasureRecordModelInstance = null;

	/**
	 * Re-sorted by record date after every load and every setRecords call.
	 */
	private ArrayList<MeasureRecord> mRecordPool;

	/**
	 * Error records are never sorted, unlike the normal pool.
	 */
	private ArrayList<MeasureRecord> mErrRecordPool;

	/**
	 * One Calendar reused by isAmRecord, so each call overwrites its time.
	 */
	Calendar mCalendarInstance;
	
	/**
	 * Fixed length, 2560, of every ECG and pulse array returned by the wave loaders.
	 */
	private final int DATA_LENGTH = 2000 + 560;
	private final int PROCESSED_DATA_LENGTH = 1000;
	
	private HandlerThread  measurerRecordDataModelThread;
	private Handler measurerRecordDataModelHandler;
	
	/**
	 * The first call builds the instance, which also starts the background load and the worker
	 * thread.
	 */
	public static MeasureRecordModel getInstance(){
		if(mMeasureRecordModelInstance == null){
			if(mMeasureRecordModelInstance == null) {
				mMeasureRecordModelInstance = new MeasureRecordModel();
			}
		}
		return mMeasureRecordModelInstance;
	}

	/**
	 * Both pools must exist before the AsyncTask starts, because doInBackground fills them.
	 */
	public MeasureRecordModel(){
		mRecordPool = new ArrayList<MeasureRecord>();
		mErrRecordPool = new ArrayList<MeasureRecord>();
		mCalendarInstance = Calendar.getInstance();
		new LoadRecordsAsyncTask().execute();
		
		initWorkerThread();
	}
		
	/**
	 * Both lists are fetched before either pool is cleared. This runs on whatever thread calls it:
	 * the AsyncTask's background thread, or the caller's thread for updateRecord and reloadDb.
	 */
	public void loadRecordsFromDB(){
		List<MeasureRecord> all_records = new DatabaseHandler().getAllMeasureRecords();

		List<MeasureRecord> all_ERrecords = new DatabaseHandler().getAllErrorRecords();
		
		mRecordPool.clear();
		mRecordPool.addAll(all_records);

		mErrRecordPool.clear();
		mErrRecordPool.addAll(all_ERrecords);
		// Only the normal pool is sorted here.
		sortRecordPoolByDate();
	}
	
	private void sortRecordPoolByDate() {
		MeasureRecordFilterUtil.sortRecordListByRecordDate(mRecordPool);
	}

	class LoadRecordsAsyncTask extends AsyncTask<Void, String, Void> {
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(final Void... v) {
			// Raises the priority of the thread doing the initial load.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            loadRecordsFromDB();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
		}
		
		@Override    
        protected void onPostExecute(Void result){
			// onPostExecute runs on the main thread after loadRecordsFromDB returns, so
			// subscribers can read the filled pools.
			EventBus.getDefault().post(new MeasureRecordLoadCompletedEvent());
		}
	}
	
	/**
	 * Returns a new list, so adding or removing on it leaves the pool unchanged, but the record
	 * objects themselves are shared.
	 */
	public ArrayList<MeasureRecord> getAllRecords(){
		ArrayList<MeasureRecord> out_records = new ArrayList<MeasureRecord>();
		out_records.addAll(mRecordPool);
		return out_records;
	}


	// get records at AM 3:00~15:00
	private boolean isAmRecord(MeasureRecord measureRecord){
		Date pDate = measureRecord.getDate();
		mCalendarInstance.setTime(pDate);
		int hourOfDay = mCalendarInstance.get(Calendar.HOUR_OF_DAY);
		// For example, 3:00 and 14:59 count as AM, while 15:00 and 2:59 do not.
		if (hourOfDay >= 3 && hourOfDay < 15 ) {
			return true;
		}
		return false;
	}

	/**
	 * Results keep pool order, which is ascending or descending by date as set by the sort util.
	 */
	public List<MeasureRecord> getAmRecords(){
		ArrayList<MeasureRecord> amRecords = new ArrayList<MeasureRecord>();
		for(MeasureRecord mr : mRecordPool){
			if(isAmRecord(mr)){
				amRecords.add(mr);
			}
		}
		return amRecords;
	}

	// check first data insert
	public void addRecorDbOnly(MeasureRecord measureRecord, boolean isFisrtData) {
		// The first data goes through the check-exist insert; later records use the plain insert.
		// The pool is not updated either way.
		if (isFisrtData) {
			new DatabaseHandler().addMeasureRecordCheckExist(measureRecord);
		}
		else {
			new DatabaseHandler().addMeasureRecord(measureRecord);
		}
	}
	/**
	 * Batch insert to the database only; the pool stays as it was until a reload.
	 */
	public void addRecordsDbOnly(List<MeasureRecord> measureRecords) {
		new DatabaseHandler().addMeasureRecords(measureRecords);
	}

	/**
	 * Same first-data split as addRecorDbOnly, but for the error record table. mErrRecordPool is
	 * not updated.
	 */
	public void addERRecorDbOnly(MeasureRecord measureRecord, boolean isFisrtData) {
		if (isFisrtData) {
			new DatabaseHandler().addErrorRecordCheckExist(measureRecord);
		}
		else {
			new DatabaseHandler().addErrorRecord(measureRecord);
		}
	}


	/**
	 * Looks up the stored wave text by record ID and converts it to DATA_LENGTH ints.
	 */
	public int[] loadEcgWaveDataForRecord(MeasureRecord measureRecord) {
		return IntArrayUtil.intArrayFromStringLength(new DatabaseHandler().loadEcgWaveDataForRecord(measureRecord.getID()), DATA_LENGTH);
    }

	public int[] loadPulseWaveDataForRecord(MeasureRecord measureRecord) {
		return IntArrayUtil.intArrayFromStringLength(new DatabaseHandler().loadPulseWaveDataForRecord(measureRecord.getID()), DATA_LENGTH);
	}

    public int loadStartPoint(MeasureRecord measureRecord) {
        return new DatabaseHandler().loadStartPoint(measureRecord.getID());
    }

    public boolean isRecordSynched(String synched_id){
    	return new DatabaseHandler().isRecordSynched(synched_id);
    }

	// removes the record from the pool only, not from the DB
	public void deletePoolRecord(MeasureRecord object) {
		mRecordPool.remove(object);
	}
	
	/**
	 * Removes the record from the pool first (matched by equals), then from the database.
	 */
	public void deleteRecord(MeasureRecord object) {
		mRecordPool.remove(object);
		new DatabaseHandler().deleteMeasureRecord(object);
	}
	public void deleteAllRecord() {
		deleteAllNormalRecord();
		deleteAllErrorRecord();
	}

	public void deleteAllNormalRecord() {
		// removeAll called with the list itself empties it.
		mRecordPool.removeAll(mRecordPool);
		new DatabaseHandler().deleteAllMeasureRecord();
	}
	public void deleteAllErrorRecord() {
		mErrRecordPool.removeAll(mErrRecordPool);
		new DatabaseHandler().deleteAllErrorRecord();
	}


	/**
	 * After writing, both pools are reloaded from the database. The sort that follows repeats the
	 * one loadRecordsFromDB already did.
	 */
	public void updateRecord(MeasureRecord object){
		new DatabaseHandler().updateMeasureRecord(object);
		loadRecordsFromDB();
		sortRecordPoolByDate();
	}
	
	/**
	 * Replaces only the normal pool. The database and error pool are untouched.
	 */
	public void setRecords(List<MeasureRecord> records){
		mRecordPool.clear();
		mRecordPool.addAll(records);
		sortRecordPoolByDate();
	}
	
	public void reloadDb(){
		loadRecordsFromDB();
	}

	// copy sync data onto the pooled records with the matching synched id
	public void setRecordSynced(BpRecordSimpleVo bpRecordSimpleVo, boolean isNormalRec) {
		// The flag picks which pool to search.
		ArrayList<MeasureRecord> records = isNormalRec ? mRecordPool : mErrRecordPool;
		String synced_id = bpRecordSimpleVo.getSynched_id();
		for(MeasureRecord measureRecord : records ) {
			// The loop does not stop at the first hit, so every record with the same synched id is
			// updated.
			if( measureRecord.getSynchedId().equals(synced_id) ) {
				measureRecord.setSynchedAt( bpRecordSimpleVo.getSynched_at());
				measureRecord.setArterialAgeNotSmoothed(bpRecordSimpleVo.getArterialAgeNotSmoothed());
				measureRecord.setArterialAgeSmoothed(bpRecordSimpleVo.getArterialAgeSmoothed());
			}
		}
	}
	
	/**
	 * Creates and starts the named HandlerThread only once, even if called again.
	 */
	private void initWorkerThread() {
		if(measurerRecordDataModelThread==null){
			measurerRecordDataModelThread = new HandlerThread("RecordDataModelThread");
			if (measurerRecordDataModelThread != null) {
				measurerRecordDataModelThread.start();
			}
		}
		
		if(measurerRecordDataModelHandler==null && measurerRecordDataModelHandler !=null)
		{
			measurerRecordDataModelHandler = new Handler(measurerRecordDataModelHandler.getLooper()) 
			{
				@Override
				public void handleMessage(Message msg) 
				{
					switch (msg.what) {
						
						default:
							break;
					}
				}
			};
		}
	}
	
}
