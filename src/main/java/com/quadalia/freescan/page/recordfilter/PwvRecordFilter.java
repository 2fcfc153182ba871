/*
 * Flags a record as abnormal when its rounded PWV maps to a RecordAlgorithmUtil level above 1. The
 * level also depends on the isMale value fixed at construction.
 */
package com.quadalia.freescan.page.recordfilter;

import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.models.MeasureRecord;

public class PwvRecordFilter implements DataTypeFilter {
    public boolean isMale = false;

    public PwvRecordFilter(boolean isMale){
        this.isMale = isMale;
    }

    @Override
    public boolean isAbnormalRecord(MeasureRecord record) {
        return (RecordAlgorithmUtil.calculatePwvLevel(record.getRoundedPWV(), isMale) > 1);
    }
}
