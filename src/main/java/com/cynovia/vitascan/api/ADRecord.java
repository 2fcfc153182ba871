/*
 * Mutable value holder for one measurement record. It holds integer measures, a date, raw and
 * processed sample lists, user profile values, source and calibration labels, and a synced flag.
 * The raw measures have only public getters, while the profile, source, processed-list and
 * ecgStartPoint fields also have public setters. pwv, precision and isAdvancedECG are public
 * fields.
 */
package com.cynovia.vitascan.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ADRecord implements Cloneable {
    int mSbp;
    int mDbp;
    int mHr;
    int mEventId;
    int mHrvLevel;
    int mBpStatus;
    int mPtt;
    int mArteryAge;
    int mErrorCode;
    Date mDate;
    /**
     * Every list starts empty, so getters on a fresh record return empty views rather than
     * throwing.
     */
    List<Integer> mEcgData = new ArrayList<>();
    List<Integer> mPulsewaveData = new ArrayList<>();
    List<Integer> mPulsewaveData2 = new ArrayList<>();
    List<Integer> mProcessedEcgData = new ArrayList<>();
    List<Integer> mProcessedPulsewaveData = new ArrayList<>();

    int gender;
    int age;
    int weight;
    int height;

    String bpResultFrom;
    int isCalibrated;
    String deviceSN;

    String pulseIndicatorFrom;
    /**
     * These public fields default to 0 and are read and written directly, with no accessor.
     */
    public int pwv=0;
    public int precision=0;
    public int isAdvancedECG=0;

    boolean mRecordSynced;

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

    public boolean getRecordSynced() {
        return mRecordSynced;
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
     * Returns an unmodifiable view backed by the record's list. Mutating the view throws
     * UnsupportedOperationException, while changes made to the underlying list stay visible.
     */
    public List<Integer> getEcgData() {
        List<Integer> immutableEcgData = Collections.unmodifiableList(mEcgData);
        return immutableEcgData;
    }

    public List<Integer> getPulsewaveData() {
        List<Integer> immutablePulsewaveData = Collections.unmodifiableList(mPulsewaveData);
        return immutablePulsewaveData;
    }

    public List<Integer> getPulsewaveData2() {
        List<Integer> immutablePulsewaveData = Collections.unmodifiableList(mPulsewaveData2);
        return immutablePulsewaveData;
    }

    /**
     * Shallow copy: the clone shares the Date and all five lists with the original. Only the field
     * values are duplicated, not the objects they point to.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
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

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBpResultFrom() {
        return bpResultFrom;
    }

    public void setBpResultFrom(String bpResultFrom) {
        this.bpResultFrom = bpResultFrom;
    }

    public int getIsCalibrated() {
        return isCalibrated;
    }

    public void setIsCalibrated(int isCalibrated) {
        this.isCalibrated = isCalibrated;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getPulseIndicatorFrom() {
        return pulseIndicatorFrom;
    }

    public void setPulseIndicatorFrom(String pulseIndicatorFrom) {
        this.pulseIndicatorFrom = pulseIndicatorFrom;
    }

    /**
     * Returns a view over whatever list the setter last stored. If the setter was given null,
     * Collections.unmodifiableList throws NullPointerException here.
     */
    public List<Integer> getmProcessedPulsewaveData() {
        List<Integer> immutableEcgData = Collections.unmodifiableList(mProcessedPulsewaveData);
        return immutableEcgData;
    }

    /**
     * Stores the caller's list itself, so the caller's later edits show through the getter's view
     * and in clones made while it is stored.
     */
    public void setmProcessedPulsewaveData(List<Integer> mProcessedPulsewaveData) {
        this.mProcessedPulsewaveData = mProcessedPulsewaveData;
    }

    public List<Integer> getmProcessedEcgData() {
        List<Integer> immutableEcgData = Collections.unmodifiableList(mProcessedEcgData);
        return immutableEcgData;
    }

    public void setmProcessedEcgData(List<Integer> mProcessedEcgData) {
        this.mProcessedEcgData = mProcessedEcgData;
    }

    /**
     * Defaults to 0 until setEcgStartPoint is called.
     */
    int ecgStartPoint;

    public int getEcgStartPoint() {
        return ecgStartPoint;
    }

    public void setEcgStartPoint(int ecgStartPoint) {
        this.ecgStartPoint = ecgStartPoint;
    }
}
