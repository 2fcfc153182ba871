/*
 * Holds one measurement for display: pressure and heart-rate results, raw and processed waveform
 * samples with their string forms, the user's profile values, and device and analysis details. It
 * has no constructor or methods of its own.
 */
package com.quadalia.freescan.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DisplayRecord {

    String TAG = "MeasureRecord";

    String mName;
    String mNote;
    int mID;

    int mSbp = 0;
    int mDbp = 0;
    int mHr = 0;
    Date mDate = null;

    String mOriginalDate = null;
    boolean mIsRecordSynced = false;

    /**
     * The waveform lists start empty, never null.
     */
    List<Integer> mProcessedEcgData = new ArrayList<>();
    List<Integer> mProcessedPulsewaveData = new ArrayList<>();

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
     * afib, arrhythmia and the pulse window fields are boxed, so they can be null. The primitive
     * fields default to 0 instead.
     */
    public Boolean afib;

    public Integer pwvPulseStartPoint;

    public Integer pwvPulseLength;

    String ecgPlotVersion;

    public Integer arrhythmia;

    /**
     * pwv is a primitive float here, so it cannot be null the way MeasureRecord's Double pwv can.
     */
    public float pwv;

    public String arterialAgeSmoothed;

}
