/*
 * Holds one blood-pressure and waveform measurement, built from a device ADRecord or filled
 * through setters, and later updated with server-side analysis through updateProcessedRecord. Each
 * waveform is kept both as an Integer list and as a string. The constructor fills both, and the
 * raw-data getters rebuild a list from its string when the cached list is null or empty. PWV is
 * taken from the device when it supplies one, and otherwise computed from PTT and height by
 * RecordAlgorithmUtil. The same computation runs lazily in getPwv when pwv is null. A few helpers
 * reformat the sync timestamp and cap PWV for display.
 */
package com.quadalia.freescan.models;

import com.cynovia.api.bluetooth.ADLog;
import com.cynovia.vitascan.api.ADRecord;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.api.vo.ProcessedRecordVo;
import com.quadalia.freescan.util.IntArrayUtil;
import com.quadalia.freescan.util.MathUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MeasureRecord {

    /**
     * Log tag for the ADLog call in the ADRecord constructor.
     */
    String TAG = "MeasureRecord";

    String mName;
    int mID;
    int mDataSource = 0;
    long mServerSideID = 0;
    String mNote = null;
    int mSbp = 0;
    int mDbp = 0;
    int mHr = 0;
    Date mDate = null;

    /**
     * Set by the ADRecord constructor to mDate formatted as "yyyy/MM/dd HH:mm".
     */
    String mOriginalDate = null;
    boolean mIsRecordSynced = false;

    List<Integer> mProcessedEcgData = new ArrayList<>();
    List<Integer> mProcessedPulsewaveData = new ArrayList<>();

    /**
     * Cache of the parsed raw samples. The matching ...String field below is the serialized form
     * that the getters fall back to.
     */
    List<Integer> mEcgData = new ArrayList<>();
    List<Integer> mPulsewaveData = new ArrayList<>();
    List<Integer> mPulsewaveData2 = new ArrayList<>();
    String mSynchedId = null;
    String mSynchedAt = null;

    String ecgDataString;
    String pulsewaveDataString;
    String pulsewaveData2String;
    String ecgProcessedDataString;
    String pulsewaveProcessedDataString;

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
    int isCalibrated;

    String fw_version;
    String bpResultFrom;
    String pulseIndicatorFrom;
    String deviceSN;

    int ecgStartPoint;

    /**
     * Boxed so null can mean not yet known. getPwv computes and stores a value when it is null.
     */
    public Double pwv;

    public Double arterialAgeNotSmoothed;

    public String arterialAgeSmoothed;

    public Boolean afib;

    public Integer pwvPulseStartPoint;

    public Integer pwvPulseLength;

    String ecgPlotVersion;

    public Integer arrhythmia;

    public int isAdvancedECG = 0;

    /**
     * Named blood-pressure status codes. This class stores mBpStatus as given and never checks it
     * against them.
     */
    public static final int BP_STATUS_NORMAL = 0;
    public static final int BP_STATUS_WARNING = 1;
    public static final int BP_STATUS_IRREGULAR = 2;

    /**
     * Shared by all instances and built with the default locale when the class loads.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

    public MeasureRecord() {
        // Both the no-argument and the ADRecord constructors leave mID at -1. Only the int
        // constructor sets a real id.
        mID = -1;
    }

    public MeasureRecord(int id) {
        this.mID = id;
    }

    /**
     * Copies every result from the device record, serializing the raw and processed sample lists
     * with IntArrayUtil so the list and string forms start out equal.
     */
    public MeasureRecord(ADRecord r) {
        mID = -1;
        mSbp = r.getSbp();
        mDbp = r.getDbp();
        mHr = r.getHr();
        mDate = r.getDate();
        mOriginalDate = mDateFormat.format(mDate);
        mIsRecordSynced = r.getRecordSynced();
        mErrorCode = r.getErrorCode();
        mEventId = r.getEventId();
        mHrvLevel = r.getHrvLevel();
        mBpStatus = r.getBpStatus();
        mPtt = r.getPtt();
        mArteryAge = r.getArteryAge();

        mEcgData = r.getEcgData();
        mPulsewaveData = r.getPulsewaveData();
        setEcgDataString(IntArrayUtil.stringFromIntegerArrayList(mEcgData));
        setPulsewaveDataString(IntArrayUtil.stringFromIntegerArrayList(mPulsewaveData));

        // The second pulse waveform is copied only when the record has a nonzero error code.
        // Otherwise mPulsewaveData2 stays empty, its string stays null, and getPulsewaveData2
        // returns an empty list.
        if (mErrorCode != 0) {
            mPulsewaveData2 = r.getPulsewaveData2();
            setPulsewaveData2String(IntArrayUtil.stringFromIntegerArrayList(mPulsewaveData2));
        }

        gender = r.getGender();
        age = r.getAge();
        height = r.getHeight();
        weight = r.getWeight();
        isCalibrated = r.getIsCalibrated();
        bpResultFrom = r.getBpResultFrom();
        pulseIndicatorFrom = r.getPulseIndicatorFrom();
        deviceSN = r.getDeviceSN();

        mProcessedEcgData = r.getmProcessedEcgData();
        ADLog.d(TAG, "record.getmProcessedEcgData() = " + r.getmProcessedEcgData());
        mProcessedPulsewaveData = r.getmProcessedPulsewaveData();
        setProcessedEcgDataString(IntArrayUtil.stringFromIntegerArrayList(mProcessedEcgData));
        setProcessedPulsewaveDataString(IntArrayUtil.stringFromIntegerArrayList(mProcessedPulsewaveData));

        ecgStartPoint = r.getEcgStartPoint();

        // The device sends PWV as a fixed-point pair. For example, pwv 725 with precision 100
        // gives 7.25. If either value is 0, the code falls back to the PTT and height formula,
        // which also avoids dividing by a zero precision.
        if (r.pwv != 0 && r.precision != 0){
            pwv = (double) r.pwv / (double) r.precision;
        }else {
            pwv = RecordAlgorithmUtil.calculatePWV(mPtt, height);
        }

        isAdvancedECG = r.isAdvancedECG;
    }

    /**
     * Overwrites the record with server-side results. The cached mEcgData is cleared so getEcgData
     * rebuilds it from the new string, and the processed lists are re-parsed.
     */
    public void updateProcessedRecord(ProcessedRecordVo processedRecordVo){
        // Only the fields named here change. Blood pressure, heart rate and the pulse waveforms
        // keep their values.
        setEcgStartPoint(processedRecordVo.ecgStartPoint);
        setEcgPlotVersion(processedRecordVo.ecgPlotVersion);
        afib = processedRecordVo.afib;
        arrhythmia = processedRecordVo.arrhythmia;
        pwvPulseStartPoint = processedRecordVo.pwvPulseStartPoint;
        pwvPulseLength = processedRecordVo.pwvPulseLength;
        // A null ecgData from the server leaves getEcgData returning a fresh empty list on every
        // call.
        ecgDataString = processedRecordVo.ecgData;
        mEcgData = new ArrayList<>();
        // The processed strings are stored as they arrive, including null.
        setProcessedEcgDataString(processedRecordVo.processedEcg);
        setProcessedPulsewaveDataString(processedRecordVo.processedPulse);
        // The processed lists are re-parsed from the same strings. A null string gives an empty
        // list rather than null.
        mProcessedEcgData = processedRecordVo.processedEcg == null
                ? new ArrayList<Integer>() : IntArrayUtil.integerArrayListFromString(processedRecordVo.processedEcg);
        mProcessedPulsewaveData = processedRecordVo.processedPulse == null
                ? new ArrayList<Integer>() : IntArrayUtil.integerArrayListFromString(processedRecordVo.processedPulse);
    }

    public int getID() {
        return mID;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public int getDataSource() {
        return mDataSource;
    }

    public void setDataSource(int mDataSource) {
        this.mDataSource = mDataSource;
    }

    public long getServerSideID() {
        return mServerSideID;
    }

    public void setServerSideID(long mServerSideID) {
        this.mServerSideID = mServerSideID;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getSbp() {
        return mSbp;
    }

    public int getDbp() {
        return mDbp;
    }

    public int getHr() {
        return mHr;
    }

    public Date getDate() {
        return mDate;
    }

    public String getOriginalDate() {
        return mOriginalDate;
    }

    public boolean isRecordSynced() {
        return mIsRecordSynced;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getEventId() {
        return mEventId;
    }

    public int getHrvLevel() {
        return mHrvLevel;
    }

    public int getBpStatus() {
        return mBpStatus;
    }

    public int getPtt() {
        return mPtt;
    }

    public int getArteryAge() {
        return mArteryAge;
    }

    /**
     * The list is parsed once from ecgDataString and cached. A null or empty cache triggers a
     * parse, so a record whose data parses to an empty list re-parses on every call. The cached
     * list is returned as an unmodifiable view. The no-string case returns a new, modifiable empty
     * list that is not cached.
     */
    public List<Integer> getEcgData() {

        if (mEcgData == null || mEcgData.size() == 0) {
            if (getEcgDataString() == null) {
                return new ArrayList<Integer>();
            } else {
                mEcgData = IntArrayUtil.integerArrayListFromString(getEcgDataString());
            }
        }
        return Collections.unmodifiableList(mEcgData);

    }

    /**
     * Same lazy parse and cache as getEcgData, using pulsewaveDataString.
     */
    public List<Integer> getPulsewaveData() {
        if (mPulsewaveData == null || mPulsewaveData.size() == 0) {
            if (getPulsewaveDataString() == null) {
                return new ArrayList<Integer>();
            } else {
                mPulsewaveData = IntArrayUtil.integerArrayListFromString(getPulsewaveDataString());
            }
        }
        return Collections.unmodifiableList(mPulsewaveData);
    }

    /**
     * Same lazy parse and cache as getEcgData, using pulsewaveData2String.
     */
    public List<Integer> getPulsewaveData2() {
        if (mPulsewaveData2 == null || mPulsewaveData2.size() == 0) {
            if (getPulsewaveData2String() == null) {
                return new ArrayList<Integer>();
            } else {
                mPulsewaveData2 = IntArrayUtil.integerArrayListFromString(getPulsewaveData2String());
            }
        }
        return Collections.unmodifiableList(mPulsewaveData2);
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
     * Replaces only the cached list. ecgDataString is not updated, and getEcgData prefers any
     * non-empty list over the string.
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

    public void setSynchedId(String id) {
        mSynchedId = id;
    }

    public void setSynchedAt(String at) {
        mSynchedAt = at;
    }

    public String getSynchedId() {
        return mSynchedId;
    }

    public String getSynchedAt() {
        return mSynchedAt;
    }

    public String getEcgDataString() {
        return ecgDataString;
    }

    /**
     * A new string is only picked up by getEcgData once mEcgData is null or empty.
     * updateProcessedRecord clears the list for this reason.
     */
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
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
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
     * getProcessedEcgDataString and getEcgProcessedDataString, with their setters, read and write
     * the same ecgProcessedDataString field.
     */
    public String getProcessedEcgDataString() {
        return ecgProcessedDataString;
    }

    public void setProcessedEcgDataString(String ecgProcessedDataString) {
        this.ecgProcessedDataString = ecgProcessedDataString;
    }

    /**
     * getProcessedPulsewaveDataString and getPulsewaveProcessedDataString, with their setters,
     * share the pulsewaveProcessedDataString field.
     */
    public String getProcessedPulsewaveDataString() {
        return pulsewaveProcessedDataString;
    }

    public void setProcessedPulsewaveDataString(String pulsewaveProcessedDataString) {
        this.pulsewaveProcessedDataString = pulsewaveProcessedDataString;
    }

    /**
     * Unlike the raw-data getters, this returns the field as it is, with no parse from the string
     * and no unmodifiable wrapper.
     */
    public List<Integer> getProcessedPulsewaveData() {
        return mProcessedPulsewaveData;
    }

    public void setProcessedPulsewaveData(ArrayList<Integer> mProcessedPulsewaveData) {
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
     * Returns the stored processed ECG list directly, without parsing it from
     * ecgProcessedDataString.
     */
    public List<Integer> getmProcessedEcgData() {
        return mProcessedEcgData;
    }

    public void setProcessedEcgData(ArrayList<Integer> mProcessedEcgData) {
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

    /**
     * The ADRecord constructor always sets pwv, so the computed path runs for records built
     * otherwise or after setPwv(null). The result is cached for later calls.
     */
    public Double getPwv() {
        if( pwv == null ) {
            pwv = RecordAlgorithmUtil.calculatePWV(mPtt, height);
        }
        return pwv;
    }

    public void setPwv(Double pwv) {
        this.pwv = pwv;
    }

    public Double getArterialAgeNotSmoothed(){
        return arterialAgeNotSmoothed;
    }

    public void setArterialAgeNotSmoothed(Double arterialAgeNotSmoothed){
        this.arterialAgeNotSmoothed = arterialAgeNotSmoothed;
    }

    public String getArterialAgeSmoothed() {
        return arterialAgeSmoothed;
    }

    public void setArterialAgeSmoothed(String arterialAgeSmoothed) {
        this.arterialAgeSmoothed = arterialAgeSmoothed;
    }

    //region Utils{{

    public boolean isMale() {
        // Only gender 0 counts as male. Any other value returns false.
        return gender == 0;
    }

    /**
     * Reads the first 12 characters of mSynchedAt as four, two, two, two and two digit groups. For
     * example, "123456789012" becomes "1234/56/78 90:12". Anything past the 12th character is
     * ignored, and null or a shorter string gives null.
     */
    public String parsingSyncAt() {
        if (mSynchedAt == null || mSynchedAt.length() < 12) return null;

        return new StringBuilder("")
                .append(mSynchedAt.substring(0, 4)).append("/")
                .append(mSynchedAt.substring(4, 6)).append("/")
                .append(mSynchedAt.substring(6, 8)).append(" ")
                .append(mSynchedAt.substring(8, 10)).append(":")
                .append(mSynchedAt.substring(10, 12)).toString();
    }

    /**
     * 進位原則
     X=0.0，顯示爲0.0
     0.0≦X<9.9，顯示實際數值
     X≧9.9，顯示爲9.9
     */
    public float getRoundedPWV() {
        // getPwv may compute PWV on this call. The MathUtils value at one decimal place is then
        // capped from above only. For example, 12.34 becomes 9.9.
        float pwv = MathUtils.getFloatRoundingValue(getPwv().doubleValue(), 1);
        if (pwv >= 9.9f) {
            pwv = 9.9f;
        }
        return pwv;
    }

    //endregion }}
}
