/*
 * Common check that each record filter implements to decide whether one measurement is abnormal.
 */
package com.quadalia.freescan.page.recordfilter;

import com.quadalia.freescan.models.MeasureRecord;

public interface DataTypeFilter {
    boolean isAbnormalRecord(MeasureRecord record);
}
