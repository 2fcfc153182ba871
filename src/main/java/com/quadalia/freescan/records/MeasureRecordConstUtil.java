/*
 * Holds the action string that marks the end of record data loading.
 */
package com.quadalia.freescan.records;

public class MeasureRecordConstUtil {
	public static final String ACTION_DATA_LOADED_FINISHED = "com.quadalia.freescan.ACTION_DATA_LOADED_FINISHED";
}
