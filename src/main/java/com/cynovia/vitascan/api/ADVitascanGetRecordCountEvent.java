/*
 * Immutable pair of a record count and an ER record count; the constructor is package-private, so
 * only this package creates it.
 */
package com.cynovia.vitascan.api;

public class ADVitascanGetRecordCountEvent {
	ADVitascanGetRecordCountEvent(int recordCount,int ERrecordCount) {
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
