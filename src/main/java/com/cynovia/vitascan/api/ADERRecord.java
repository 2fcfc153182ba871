/*
 * Read-only value holder for one ER reading: a date, several integer measures, three sample lists
 * and a synced flag. The fields are package-private with only getters, so code outside the package
 * cannot change them.
 */
package com.cynovia.vitascan.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ADERRecord implements Cloneable {
    Date mERDate;
    int mERSbp;
    int mERDbp;
    int mERHr;
    int mEREventId;
    int mERHrvLevel;
    int mERBpStatus;
    int mERPtt;
    int mERErrorCode;
    /**
     * The lists start empty rather than null, so a record whose lists were never filled still
     * returns empty views.
     */
    List<Integer> mEREcgData = new ArrayList<>();
    List<Integer> mERPulsewaveDataTop = new ArrayList<>();
    List<Integer> mERPulsewaveDataBottom = new ArrayList<>();
    boolean mERRecordSynced;

    public int getERSbp() {
        return mERSbp;
    }

    public int getERDbp() {
        return mERDbp;
    }

    public int getERHr() {
        return mERHr;
    }

    public Date getERDate() {
        return mERDate;
    }

    public boolean getERRecordSynced() {
        return mERRecordSynced;
    }

    public int getERErrorCode() {
        return mERErrorCode;
    }

    public int getEREventId() {
        return mEREventId;
    }

    public int getERHrvLevel() {
        return mERHrvLevel;
    }

    public int getERBpStatus() {
        return mERBpStatus;
    }

    public int getERPtt() {
        return mERPtt;
    }

    /**
     * Returns an unmodifiable view, not a copy: callers cannot add or remove samples, but later
     * changes made by package code show through.
     */
    public List<Integer> getEREcgData() {
        List<Integer> immutableEREcgData = Collections.unmodifiableList(mEREcgData);
        return immutableEREcgData;
    }

    public List<Integer> getERPulsewaveDataBottom() {
        List<Integer> immutableERPulsewaveDataBottom = Collections.unmodifiableList(mERPulsewaveDataBottom);
        return immutableERPulsewaveDataBottom;
    }

    public List<Integer> getERPulsewaveDataTop() {
        List<Integer> immutableERPulsewaveDataTop = Collections.unmodifiableList(mERPulsewaveDataTop);
        return immutableERPulsewaveDataTop;
    }

    /**
     * Shallow copy by Object.clone: the clone shares the same Date and lists, so changing a list
     * through package code affects both records.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
