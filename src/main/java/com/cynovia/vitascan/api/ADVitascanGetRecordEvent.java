/*
 * Pairs an ADRecord with its number, holding the record reference itself rather than a copy.
 */
package com.cynovia.vitascan.api;

public class ADVitascanGetRecordEvent {
	ADVitascanGetRecordEvent(ADRecord record, int _recordNum) {
		mRecord = record;
		recordNum = _recordNum;
	}

	private final ADRecord mRecord;
	private final int recordNum;

	public ADRecord getRecord() {
		return mRecord;
	}

	public int getRecordNum() {
		return recordNum;
	}

}
