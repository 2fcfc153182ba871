/*
 * Flags a record as abnormal when either systolic or diastolic pressure maps to a
 * RecordAlgorithmUtil level above 1. One side alone is enough.
 */
package com.quadalia.freescan.page.recordfilter;

import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.models.MeasureRecord;

public class BpRecordFilter implements DataTypeFilter {
    @Override
    public boolean isAbnormalRecord(MeasureRecord record) {
        return (
                RecordAlgorithmUtil.calculateSYSLevel(record.getSbp()) > 1 ||
                RecordAlgorithmUtil.calculateDIALevel(record.getDbp()) > 1
        );
    }
}
