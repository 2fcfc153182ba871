/*
 * Flags a record as abnormal when its arrhythmia count is non-null and above zero. When
 * isCalculateAfib is set, a true afib flag also counts. The no-argument constructor leaves
 * arrhythmia-only mode.
 */
package com.quadalia.freescan.page.recordfilter;

import com.quadalia.freescan.models.MeasureRecord;

public class ArrhythmiaRecordFilter implements DataTypeFilter {
    public boolean isCalculateAfib = false;

    public ArrhythmiaRecordFilter(){}

    public ArrhythmiaRecordFilter(boolean isCalculateAfib){
        this.isCalculateAfib = isCalculateAfib;
    }

    @Override
    public boolean isAbnormalRecord(MeasureRecord record) {
        boolean isAbnormal = false;
        if(isCalculateAfib){
            // && binds tighter than ||, so each null check guards only its own comparison.
            isAbnormal = (record.arrhythmia != null && record.arrhythmia > 0 ||
                    record.afib != null && record.afib);
        }else{
            isAbnormal = (record.arrhythmia != null && record.arrhythmia > 0 );
        }
        return isAbnormal;
    }
}
