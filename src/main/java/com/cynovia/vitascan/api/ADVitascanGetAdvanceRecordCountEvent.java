/*
 * Immutable pair of a record count and an ER record count, with a public constructor so any
 * package can create it.
 */
package com.cynovia.vitascan.api;

public class ADVitascanGetAdvanceRecordCountEvent {
    public ADVitascanGetAdvanceRecordCountEvent(int recordCount, int ERrecordCount) {
        mRecordCount = recordCount;
        mERRecordCount = ERrecordCount;
    }

    private final int mRecordCount;
    private final int mERRecordCount;

    public int getRecordCount() {
        return mRecordCount;
    }

    public int getERRecordCount() {
        return mERRecordCount;
    }
}
