/*
 * Averages blood pressure records over a period chosen by a BpAverageFilter code. getBpAvg narrows
 * the list with MeasureRecordFilterUtil, and calAvgBp averages what remains through
 * calcAverageValues. The result holds systolic, diastolic, pulse and PWV averages, or is null when
 * no record remains.
 */
package com.quadalia.freescan.util;

import com.quadalia.freescan.models.MeasureRecord;

import java.util.ArrayList;
import java.util.List;

public class BpAvgUtil {

    public static class BpAverageObject {
        public final int AVG_SBP;
        public final int AVG_DBP;
        public final int AVG_PULSE;
        public final double AVG_PWV;

        public BpAverageObject(int sbp, int dbp, int pulse, double pwv) {
            this.AVG_SBP = sbp;
            this.AVG_DBP = dbp;
            this.AVG_PULSE = pulse;
            this.AVG_PWV = pwv;
        }
    }

    /**
     * Codes 1 to 5 are read by getBpAvg; any other value is treated like AVG_ALL.
     */
    public interface BpAverageFilter {
        int AVG_MORNING = 1;
        int AVG_7_DAYS = 2;
        int AVG_30DAYS = 3;
        int AVG_90DAYS = 4;
        int AVG_ALL = 5;
    }

    /**
     * AVG_ALL and unknown codes average the caller's list as given, with no filtering. The 90-day
     * option uses get90DaysRecords, while the other periods use the getAverage filters.
     */
    public static BpAverageObject getBpAvg(int option, ArrayList<MeasureRecord> list) {
        List<MeasureRecord> measureRecordList;

        switch (option) {
            case BpAverageFilter.AVG_MORNING:
                measureRecordList = MeasureRecordFilterUtil.getAverageMorning(list);
                break;
            case BpAverageFilter.AVG_7_DAYS:
                measureRecordList = MeasureRecordFilterUtil.getAverage7Days(list);
                break;
            case BpAverageFilter.AVG_30DAYS:
                measureRecordList = MeasureRecordFilterUtil.getAverage30Days(list);
                break;
            case BpAverageFilter.AVG_90DAYS:
                measureRecordList = MeasureRecordFilterUtil.get90DaysRecords(list);
                break;
            case BpAverageFilter.AVG_ALL:
                measureRecordList = list;
                break;
            default:
                measureRecordList = list;
                break;
        }
        return calAvgBp(measureRecordList);
    }

    private static BpAverageObject calAvgBp(List<MeasureRecord> measureRecordList) {

        BpAverageObject bpAverage;

        // An empty selection, whether from an empty list or a filter that keeps nothing, gives
        // null rather than an object, so callers must check for null.
        if (measureRecordList.isEmpty())
            bpAverage = null;
        else {
            MeasureRecord averageRecord = MeasureRecordFilterUtil.calcAverageValues(measureRecordList);
            // The averaged heart rate fills AVG_PULSE.
            bpAverage = new BpAverageObject(averageRecord.getSbp(), averageRecord.getDbp(), averageRecord.getHr(), averageRecord.getPwv());
        }

        return bpAverage;
    }
}
