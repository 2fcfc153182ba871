/*
 * Flags a record as abnormal only when its afib flag is non-null and true.
 */
package com.quadalia.freescan.page.recordfilter;

import com.quadalia.freescan.models.MeasureRecord;

public class AFibRecordFilter implements DataTypeFilter {
    @Override
    public boolean isAbnormalRecord(MeasureRecord record) {
        return (record.afib != null && record.afib);
    }
}
