package com.quadalia.freescan.page.detail;

import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.AFibRecordFilter;
import com.quadalia.freescan.page.recordfilter.ArrhythmiaRecordFilter;
import com.quadalia.freescan.page.recordfilter.BpRecordFilter;
import com.quadalia.freescan.page.recordfilter.DataTypeFilter;
import com.quadalia.freescan.page.recordfilter.PwvRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;

import java.util.ArrayList;

/**
 * The records of a detail pager: the list the opening screen showed, filtered again the same way
 * (record filter plus data type 1 blood pressure, 2 PWV, 3 arrhythmia, 4 AFib), so a list index
 * names the same record here.
 */
public class DetailMeasureRecordManager {
    private ArrayList<MeasureRecord> filterRecords;

    public DetailMeasureRecordManager(ArrayList<MeasureRecord> records, RecordFilter recordFilter, int dataTypeFilter, boolean includeAfib) {
        filterRecords = MeasureRecordFilterUtil.getRecordsByFilter(records, recordFilter,
                getDataTypeFilter(records, dataTypeFilter, includeAfib));
    }

    private static DataTypeFilter getDataTypeFilter(ArrayList<MeasureRecord> records, int dataTypeFilter, boolean includeAfib) {
        switch (dataTypeFilter) {
            case 2:
                return new PwvRecordFilter(records.isEmpty() || records.get(0).isMale());
            case 3:
                return new ArrhythmiaRecordFilter(includeAfib);
            case 4:
                return new AFibRecordFilter();
            default:
                return new BpRecordFilter();
        }
    }

    public ArrayList<MeasureRecord> getFilterRecords() {
        return filterRecords;
    }
}
