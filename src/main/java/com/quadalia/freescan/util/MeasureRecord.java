/*
 * Holds one measurement: sbp, dbp and hr values, status codes, person details, and raw and
 * processed waveform sample lists with string forms of each. A record is built empty, with a given
 * id, or copied from an ADRecord. The ADRecord constructor also turns each waveform list into a
 * string through IntArrayUtil, so the record can be kept as text. The raw waveform getters work
 * the other way: when the list is null or empty, they rebuild it from its string on first use and
 * cache it. The setters change only the field they name, so a list and its string can drift apart
 * unless the caller sets both.
 */
package com.quadalia.freescan.util;

import com.cynovia.api.bluetooth.ADLog;
import com.cynovia.vitascan.api.ADRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MeasureRecord {
	/**
	 * A single formatter shared by all instances, used only to fill mOriginalDate; it keeps
	 * minutes, so seconds in the source Date are dropped from the string.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm", Locale.getDefault());
	/**
	 * Set to -1 by the no-argument and ADRecord constructors, marking a record that has no id yet.
	 */
	int mID;
	int mDataSource = 0;
	long mServerSideID = 0;
	int mSbp = 0;
	int mDbp = 0;
	int mHr = 0;
	Date mDate = null;
	String mOriginalDate = null;
	boolean mIsRecordSynced = false;
	String mName;
	String mNote;
	int mErrorCode;
	int mEventId;
	int mHrvLevel;
	int mBpStatus;
	int mPtt;
	int mArteryAge;
	int gender;
	int age;
	int height;
	int weight;

	/**
	 * The lists start empty, not null, so callers reading them before any data arrives get no
	 * NullPointerException.
	 */
	List<Integer> mProcessedEcgData = new ArrayList<Integer>();
	List<Integer> mProcessedPulsewaveData = new ArrayList<Integer>();
	List<Integer> mEcgData = new ArrayList<Integer>();
	List<Integer> mPulsewaveData = new ArrayList<Integer>();
	List<Integer> mPulsewaveData2 = new ArrayList<Integer>();
	String mSynchedId = null;
	String mSynchedAt = null;
	String pulseIndicatorFrom;
	String bpResultFrom;
	String deviceSN;
	String ecgPlotVersion;
	int isCalibrated;
	String TAG = "MeasureRecord";
	int ecgStartPoint;

	/**
	 * Serialized forms of the raw lists; the raw getters fall back to these when the matching list
	 * is null or empty.
	 */
	String ecgDataString;
	String pulsewaveDataString;
	String pulsewaveData2String;

	String ecgProcessedDataString;
	String pulsewaveProcessedDataString;
	String fw_version;

	public MeasureRecord() {
		// -1 is the marker for "no id assigned"; setID replaces it.
		this.mID = -1;
	}

	public MeasureRecord(int id) {
		this.mID = id;
	}

	/**
	 * Copies every field the ADRecord provides, then derives the string forms; mID stays -1 and
	 * mDataSource and mServerSideID keep their zero defaults.
	 */
	public MeasureRecord(ADRecord record) {
		this.mID = -1;
		this.mSbp = record.getSbp();
		this.mDbp = record.getDbp();
		this.mHr = record.getHr();
		this.mDate = record.getDate();
		// Derived from mDate, so it must run after the date is copied; later setDate calls do not
		// update it.
		this.mOriginalDate = mDateFormat.format(this.mDate);
		this.mIsRecordSynced = record.getRecordSynced();
		this.mErrorCode = record.getErrorCode();
		this.mEventId = record.getEventId();
		this.mHrvLevel = record.getHrvLevel();
		this.mBpStatus = record.getBpStatus();
		this.mPtt = record.getPtt();
		this.mArteryAge = record.getArteryAge();

		// Each field holds whatever list the ADRecord getter returns; the string forms below are
		// built from those same lists.
		this.mEcgData = record.getEcgData();
		this.mPulsewaveData = record.getPulsewaveData();
		setEcgDataString(IntArrayUtil.stringFromIntegerArrayList(mEcgData));
		setPulsewaveDataString(IntArrayUtil.stringFromIntegerArrayList(mPulsewaveData));

		// The second pulsewave list is read only when the error code is nonzero. With code 0 the
		// field keeps its initial empty list and its string stays null, so getPulsewaveData2 then
		// returns a fresh empty list.
		if (this.mErrorCode != 0) {
			this.mPulsewaveData2 = record.getPulsewaveData2();
			setPulsewaveData2String(IntArrayUtil.stringFromIntegerArrayList(mPulsewaveData2));
		}

		this.gender = record.getGender();
		this.age = record.getAge();
		this.height = record.getHeight();
		this.weight = record.getWeight();
		this.isCalibrated = record.getIsCalibrated();
		this.bpResultFrom = record.getBpResultFrom();
		this.pulseIndicatorFrom = record.getPulseIndicatorFrom();
		this.deviceSN = record.getDeviceSN();

		this.mProcessedEcgData = record.getmProcessedEcgData();
		// Debug log of the processed ECG list as given by the ADRecord.
		ADLog.d(TAG, "record.getmProcessedEcgData() = "+ record.getmProcessedEcgData());
		this.mProcessedPulsewaveData = record.getmProcessedPulsewaveData();

		// These setters write the same fields as setEcgProcessedDataString and
		// setPulsewaveProcessedDataString.
		setProcessedEcgDataString(IntArrayUtil.stringFromIntegerArrayList(mProcessedEcgData));
		setProcessedPulsewaveDataString(IntArrayUtil.stringFromIntegerArrayList(mProcessedPulsewaveData));

		this.ecgStartPoint = record.getEcgStartPoint();
	}

	public int getID() {
		return this.mID;
	}

	public void setID(int id) {
		this.mID = id;
	}

	public int getDataSource() {
		return this.mDataSource;
	}

	public void setDataSource(int dataSource) {
		this.mDataSource = dataSource;
	}

	public long getServerSideID() {
		return this.mServerSideID;
	}

	public void setServerSideID(long serverSideID) {
		this.mServerSideID = serverSideID;
	}

	public String getNote() {
		return this.mNote;
	}

	public void setNote(String note) {
		this.mNote = note;
	}

	public String getName() {
		return this.mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getSbp() {
		return this.mSbp;
	}

	public int getDbp() {
		return this.mDbp;
	}

	public int getHr() {
		return this.mHr;
	}

	public Date getDate() {
		return this.mDate;
	}

	public String getOriginalDate() {
		return this.mOriginalDate;
	}

	public boolean isRecordSynced() {
		return this.mIsRecordSynced;
	}

	public int getErrorCode() {
		return this.mErrorCode;
	}

	public int getEventId() {
		return this.mEventId;
	}

	public int getHrvLevel() {
		return this.mHrvLevel;
	}

	public int getBpStatus() {
		return this.mBpStatus;
	}

	public int getPtt() {
		return this.mPtt;
	}

	public int getArteryAge() {
		return this.mArteryAge;
	}

	/**
	 * Lazy rebuild: a non-empty list is returned as is and the string is ignored. If the list is
	 * null or empty and the string is null, a new empty list is returned and the field is left
	 * unchanged. Otherwise the string is parsed, cached in mEcgData and returned. The cached list
	 * comes back as a read-only view, so callers must use setEcgData to change it.
	 */
	public List<Integer> getEcgData() {
		if (mEcgData == null || mEcgData.size() == 0) {
			if (getEcgDataString() == null)
				return new ArrayList<Integer>();
			mEcgData = IntArrayUtil.integerArrayListFromString(getEcgDataString());
		}
		return Collections.unmodifiableList(this.mEcgData);
	}

	/**
	 * Same null-or-empty fallback to the string form as getEcgData, for the first pulsewave list.
	 */
	public List<Integer> getPulsewaveData() {
		if (mPulsewaveData == null || mPulsewaveData.size() == 0) {
			if (getPulsewaveDataString() == null)
				return new ArrayList<Integer>();
			mPulsewaveData = IntArrayUtil.integerArrayListFromString(getPulsewaveDataString());
		}
		return Collections.unmodifiableList(this.mPulsewaveData);
	}

	/**
	 * Same fallback as getEcgData; for ADRecord-built records with error code 0, the string is
	 * null, so this returns an empty list.
	 */
	public List<Integer> getPulsewaveData2() {
		if (mPulsewaveData2 == null || mPulsewaveData2.size() == 0) {
			if (getPulsewaveData2String() == null)
				return new ArrayList<Integer>();
			mPulsewaveData2 = IntArrayUtil.integerArrayListFromString(getPulsewaveData2String());
		}
		return Collections.unmodifiableList(this.mPulsewaveData2);
	}

	public void setSbp(int sbp) {
		this.mSbp = sbp;
	}

	public void setDbp(int dbp) {
		this.mDbp = dbp;
	}

	public void setHr(int hr) {
		this.mHr = hr;
	}

	public void setDate(Date date) {
		this.mDate = date;
	}

	public void setOriginalDate(String originalDate) {
		this.mOriginalDate = originalDate;
	}

	public void setIsRecordSynced(boolean isRecordSynced) {
		this.mIsRecordSynced = isRecordSynced;
	}

	public void setErrorCode(int errorCode) {
		this.mErrorCode = errorCode;
	}

	public void setEventId(int eventId) {
		this.mEventId = eventId;
	}

	public void setHrvLevel(int hrvLevel) {
		this.mHrvLevel = hrvLevel;
	}

	public void setBpStatus(int bpStatus) {
		this.mBpStatus = bpStatus;
	}

	public void setPtt(int ptt) {
		this.mPtt = ptt;
	}

	/**
	 * The ECG string is not updated. Because the getter prefers a non-empty list, a list set here
	 * wins over any string set with setEcgDataString.
	 */
	public void setEcgData(List<Integer> ecgData) {
		this.mEcgData = ecgData;
	}

	public void setPulsewaveData(List<Integer> pulsewaveData) {
		this.mPulsewaveData = pulsewaveData;
	}

	public void setPulsewaveData2(List<Integer> pulsewaveData2) {
		this.mPulsewaveData2 = pulsewaveData2;
	}

	public void setArteryAge(int arteryAge) {
		this.mArteryAge = arteryAge;
	}

	/**
	 * Stores a cloud-side id; mIsRecordSynced is not changed, so callers set it on their own.
	 */
	public void setSynchedId(String cloudId) {
		this.mSynchedId = cloudId;
	}

	public void setSynchedAt(String synchedAt) {
		this.mSynchedAt = synchedAt;
	}

	public String getSynchedId() {
		return this.mSynchedId;
	}

	public String getSynchedAt() {
		return this.mSynchedAt;
	}

	public String getEcgDataString() {
		return ecgDataString;
	}

	public void setEcgDataString(String ecgDataString) {
		this.ecgDataString = ecgDataString;
	}

	public String getPulsewaveDataString() {
		return pulsewaveDataString;
	}

	public void setPulsewaveDataString(String pulsewaveDataString) {
		this.pulsewaveDataString = pulsewaveDataString;
	}

	public String getPulsewaveData2String() {
		return pulsewaveData2String;
	}

	public void setPulsewaveData2String(String pulsewaveData2String) {
		this.pulsewaveData2String = pulsewaveData2String;
	}

	public int getGender() {
		return this.gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return this.age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return this.weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getFw_version() {
		return fw_version;
	}

	public void setFw_version(String fw_version) {
		this.fw_version = fw_version;
	}

	public int getIsCalibrated() {
		return isCalibrated;
	}

	public void setIsCalibrated(int isCalibrated) {
		this.isCalibrated = isCalibrated;
	}

	public String getPulseIndicatorFrom() {
		return pulseIndicatorFrom;
	}

	public void setPulseIndicatorFrom(String pulseIndicatorFrom) {
		this.pulseIndicatorFrom = pulseIndicatorFrom;
	}

	public String getBpResultFrom() {
		return bpResultFrom;
	}

	public void setBpResultFrom(String bpResultFrom) {
		this.bpResultFrom = bpResultFrom;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}

	/**
	 * Reads the same field as getEcgProcessedDataString; the two pairs of accessors are
	 * interchangeable.
	 */
	public String getProcessedEcgDataString() {
		return ecgProcessedDataString;
	}

	public void setProcessedEcgDataString(String ecgProcessedDataString) {
		this.ecgProcessedDataString = ecgProcessedDataString;
	}

	/**
	 * Reads the same field as getPulsewaveProcessedDataString.
	 */
	public String getProcessedPulsewaveDataString() {
		return pulsewaveProcessedDataString;
	}

	public void setProcessedPulsewaveDataString(String pulsewaveProcessedDataString) {
		this.pulsewaveProcessedDataString = pulsewaveProcessedDataString;
	}

	/**
	 * Unlike the raw getters, this returns the field itself, with no read-only view and no rebuild
	 * from the string; it may be null or empty.
	 */
	public List<Integer> getmProcessedPulsewaveData() {
		return mProcessedPulsewaveData;
	}

	/**
	 * Takes an ArrayList though the field is a List; the processed string is not updated.
	 */
	public void setmProcessedPulsewaveData(ArrayList<Integer> mProcessedPulsewaveData) {
		this.mProcessedPulsewaveData = mProcessedPulsewaveData;
	}

	public String getPulsewaveProcessedDataString() {
		return pulsewaveProcessedDataString;
	}

	public void setPulsewaveProcessedDataString(String pulsewaveProcessedDataString) {
		this.pulsewaveProcessedDataString = pulsewaveProcessedDataString;
	}

	public String getEcgProcessedDataString() {
		return ecgProcessedDataString;
	}

	public void setEcgProcessedDataString(String ecgProcessedDataString) {
		this.ecgProcessedDataString = ecgProcessedDataString;
	}

	/**
	 * Returns the field directly with no fallback to ecgProcessedDataString, so it stays empty if
	 * only the string was set.
	 */
	public List<Integer> getmProcessedEcgData() {
		return mProcessedEcgData;
	}

	/**
	 * Replaces only the list; the processed ECG string keeps its old value.
	 */
	public void setmProcessedEcgData(ArrayList<Integer> mProcessedEcgData) {
		this.mProcessedEcgData = mProcessedEcgData;
	}

	public String getEcgPlotVersion() {
		return ecgPlotVersion;
	}

	public void setEcgPlotVersion(String ecgPlotVersion) {
		this.ecgPlotVersion = ecgPlotVersion;
	}

	public int getEcgStartPoint() {
		return ecgStartPoint;
	}

	public void setEcgStartPoint(int ecgStartPoint) {
		this.ecgStartPoint = ecgStartPoint;
	}

}
