/*
 * Builds the arrhythmia summary over the last 30 days of records and combines it with an AFib
 * result. calculateStatistics first runs a fresh AFibStatistics on the 30-day records, then builds
 * the arrhythmia model. The AFib status decides whether an afib flag also counts as a symptom, so
 * aFibStatistics must exist before getCalculateModel runs. getDisplay reads this state to derive a
 * status level, smoothed against a previous level, and the share of each arrhythmia type among the
 * symptom records.
 */
package com.quadalia.freescan.statistics;

import android.content.Context;

import com.quadalia.freescan.R;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.RangeColorUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ArrhythmiaStatistics extends StatisticsBase {
    /**
     * Replaced on each calculateStatistics call. getCalculateModel,
     * calculateRecordModelStatusLevel and getDisplay all dereference it, so calculateStatistics
     * must run before any of them.
     */
    private AFibStatistics aFibStatistics;
    /**
     * The unfiltered list from the last calculateStatistics call. getPreviousStatusLevel falls
     * back to it.
     */
    private ArrayList<MeasureRecord> officialRecords = new ArrayList<>();

    public ArrhythmiaStatistics.StatisticsDisplay getDisplay(Context context) {
        ArrhythmiaStatistics.StatisticsDisplay display = new ArrhythmiaStatistics.StatisticsDisplay();
        if (statusStatistics == VALID_RESULT) {
            display.occurrence = String.valueOf(analyzedRecordModel.numSymptom);
            display.statusLevel = calculateStatusLevel();

            ArrayList<MeasureRecord> symptomRecords = getSymptomRecords();
            int tachycardia = 0;
            int bradycardia = 0;
            int af = 0;
            int others = 0;
            for (MeasureRecord record : symptomRecords) {
                // Codes 1, 2 and 3 count as bradycardia, tachycardia and others. A record that is
                // a symptom only through its afib flag, with code 0, adds to none of them.
                switch (record.arrhythmia) {
                    case 1:
                        bradycardia++;
                        break;
                    case 2:
                        tachycardia++;
                        break;
                    case 3:
                        others++;
                        break;
                }
            }
            // The AFib count is that statistic's own symptom count over its analyzed records, not
            // a count taken from symptomRecords.
            af = aFibStatistics.getDisplay(context).numSymptoms;
            if (symptomRecords.size() > 0) {
                // Each share is the count divided by the symptom total at 5 decimals rounded down,
                // times 100, truncated to one decimal. For example, 1 of 3 gives 0.33333, then
                // 33.333, then 33.3.
                float floatTachycardia = new BigDecimal(tachycardia).
                        divide(new BigDecimal(symptomRecords.size()), 5, BigDecimal.ROUND_DOWN).
                        multiply(new BigDecimal(100)).setScale(1, BigDecimal.ROUND_DOWN).floatValue();
                float floatBradycardia = new BigDecimal(bradycardia).
                        divide(new BigDecimal(symptomRecords.size()), 5, BigDecimal.ROUND_DOWN).
                        multiply(new BigDecimal(100)).setScale(1, BigDecimal.ROUND_DOWN).floatValue();
                float floatAFib = new BigDecimal(af).
                        divide(new BigDecimal(symptomRecords.size()), 5, BigDecimal.ROUND_DOWN).
                        multiply(new BigDecimal(100)).setScale(1, BigDecimal.ROUND_DOWN).floatValue();
                float floatOther = new BigDecimal(others).
                        divide(new BigDecimal(symptomRecords.size()), 5, BigDecimal.ROUND_DOWN).
                        multiply(new BigDecimal(100)).setScale(1, BigDecimal.ROUND_DOWN).floatValue();

                // String.format uses the default locale, so the decimal separator follows the
                // device settings.
                display.percentageBradycardia = String.format("%.1f", floatBradycardia) + "%";
                display.percentageTachycardia = String.format("%.1f", floatTachycardia) + "%";
                display.percentageAfib = String.format("%.1f", floatAFib) + "%";
                display.percentageOthers = String.format("%.1f", floatOther) + "%";
                display.percentageList[0] = floatBradycardia;
                display.percentageList[1] = floatTachycardia;
                display.percentageList[2] = floatAFib;
                display.percentageList[3] = floatOther;
            } else {
                display.percentageTachycardia = "0%";
                display.percentageBradycardia = "0%";
                display.percentageAfib = "0%";
                display.percentageOthers = "0%";
            }
        } else {
            display.occurrence = "--";
            display.percentageTachycardia = "--";
            display.percentageBradycardia = "--";
            display.percentageAfib = "--";
            display.percentageOthers = "--";
            display.statusLevel = 0;
        }
        // calculateStatistics returns only NO_RECORDS, NO_SYNC_DATA or VALID_RESULT, and each of
        // these gets its advice here.
        switch (statusStatistics) {
            case NO_RECORDS:
                display.advice = context.getString(R.string.msg_start_measure);
                break;
            case NO_SYNC_DATA:
                display.advice = context.getString(R.string.msg_uplaod_records);
                break;
            case VALID_RESULT:
                display.advice = RangeColorUtil.getLevelArrhyAdviceString(display.statusLevel, display.occurrence, context);
                break;
        }
        return display;
    }

    @STATUS_STATISTICS
    public int calculateStatistics(ArrayList<MeasureRecord> records) {
        int status;

        // AFib runs first because getCalculateModel below reads its status to decide whether afib
        // counts.
        aFibStatistics = new AFibStatistics();
        aFibStatistics.calculatePercentageStatistics(MeasureRecordFilterUtil.get30DaysRecords(records));

        ArrayList<MeasureRecord> arrhyRecords = MeasureRecordFilterUtil.get30DaysRecords(records);
        // The full list is kept so getPreviousStatusLevel can take its own 30-day window.
        officialRecords = records;
        analyzedRecordModel = getCalculateModel(arrhyRecords);

        // Unlike AFib there is no minimum count: a single synced record with an arrhythmia value
        // gives a valid result.
        if (arrhyRecords.isEmpty()) {
            status = NO_RECORDS;
            statusStatistics = NO_RECORDS;
        } else if (analyzedRecordModel.analyzedRecords.isEmpty()) {
            status = NO_SYNC_DATA;
            statusStatistics = NO_SYNC_DATA;
        } else {
            status = VALID_RESULT;
            statusStatistics = VALID_RESULT;
        }

        return status;
    }

    /**
     * When useAfib is true, a record with afib set also counts as a symptom alongside a positive
     * arrhythmia code.
     */
    protected boolean isSymptomRecord(MeasureRecord measureRecord, boolean useAfib) {
        if (useAfib)
            return (measureRecord.arrhythmia > 0 || measureRecord.afib);
        else
            return (measureRecord.arrhythmia > 0);
    }

    @Override
    protected ArrhythmiaStatistics.AnalyzedRecordModel getCalculateModel(List<MeasureRecord> records) {
        ArrayList<MeasureRecord> symptomRecords = new ArrayList<>();
        ArrayList<MeasureRecord> analyzedRecords = new ArrayList<>();

        for (MeasureRecord record : records) {
            if (record.getSynchedAt() != null && isMeetConstraint(record)) {
                analyzedRecords.add(record);
                if (isSymptomRecord(record, (aFibStatistics.statusStatistics == VALID_RESULT) ? true : false))
                    symptomRecords.add(record);
            }
        }

        return new ArrhythmiaStatistics.AnalyzedRecordModel(symptomRecords, analyzedRecords);
    }

    /**
     * The single-argument form ignores afib. The overridden getCalculateModel here uses the
     * two-argument overload instead.
     */
    @Override
    protected boolean isSymptomRecord(MeasureRecord measureRecord) {
        return (measureRecord.arrhythmia > 0);
    }

    @Override
    protected boolean isMeetConstraint(MeasureRecord measureRecord) {
        // Records without an arrhythmia value are left out of the analyzed list.
        return (measureRecord.arrhythmia != null);
    }

    @RecordAlgorithmUtil.STATUS_LEVEL
    protected int calculateStatusLevel() {
        int statusLevel = calculateRecordModelStatusLevel(analyzedRecordModel);
        int prevStatusLevel = getPreviousStatusLevel();

        // A jump between level 1 and level 3 compared with the previous state is shown as level 2
        if ((statusLevel == 1 && prevStatusLevel == 3) ||
            (statusLevel == 3 && prevStatusLevel == 1))
            statusLevel = 2;
        return statusLevel;
    }

    @RecordAlgorithmUtil.STATUS_LEVEL
    private int calculateRecordModelStatusLevel(AnalyzedRecordModel analyzedRecordModel) {
        int usingRecords = 20;
        int numberSymptom = analyzedRecordModel.numSymptom;

        int tmpAfibLevel = 0;
        if (aFibStatistics.statusStatistics == VALID_RESULT) {
            int numOfAfibOccurances = aFibStatistics.analyzedRecordModel.numSymptom;
            if (numOfAfibOccurances >= 0) {
                tmpAfibLevel = aFibStatistics.calculateStatusLevel(numOfAfibOccurances);
            }
        }

        int tmpArrhyStatusLevel;
        int numAnalyzedRecords = analyzedRecordModel.analyzedRecords.size();
        if (numberSymptom >= 10) {
            tmpArrhyStatusLevel = 3;
        } else {
            boolean hasOccurances = false;
            // Only the first min(size, 20) analyzed records are checked, in list order.
            usingRecords = numAnalyzedRecords < 20 ? numAnalyzedRecords : 20;
            for (int i = 0; i < usingRecords; i++)
                if (isSymptomRecord(analyzedRecordModel.analyzedRecords.get(i), (aFibStatistics.statusStatistics == VALID_RESULT) ? true : false))
                    hasOccurances = true;
            if (hasOccurances)
                tmpArrhyStatusLevel = 2;
            else
                tmpArrhyStatusLevel = 1;
        }

        if (tmpAfibLevel > tmpArrhyStatusLevel)
            tmpArrhyStatusLevel = tmpAfibLevel;

        return tmpArrhyStatusLevel;
    }

    @RecordAlgorithmUtil.STATUS_LEVEL
    protected int getPreviousStatusLevel() {
        ArrayList<MeasureRecord> analyzedRecords = new ArrayList<MeasureRecord>();

        Calendar prev = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        // Compares the record at index 1 with today by year and day of year, using the default
        // time zone.
        if (analyzedRecordModel.numAnalyze > 1) {
            MeasureRecord lastRecord = analyzedRecordModel.analyzedRecords.get(1);
            prev.setTime(lastRecord.getDate());
            if (prev.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                    now.get(Calendar.DAY_OF_YEAR) == prev.get(Calendar.DAY_OF_YEAR)) {
                // When that record is from today, the previous state is the current analyzed list
                // without its index-0 entry.
                analyzedRecords.addAll(analyzedRecordModel.analyzedRecords);
                analyzedRecords.remove(0);
            } else
                analyzedRecords = MeasureRecordFilterUtil.getDurationRecords(officialRecords, -30, 0);
        } else
            analyzedRecords = MeasureRecordFilterUtil.getDurationRecords(officialRecords, -30, 0);


        // The model is rebuilt here, reusing the current AFib status for the afib symptom rule.
        return calculateRecordModelStatusLevel(getCalculateModel(analyzedRecords));
    }

    public static class StatisticsDisplay {
        public String occurrence;
        public String percentageBradycardia;
        public String percentageTachycardia;
        public String percentageAfib;
        public String percentageOthers;
        /**
         * The order is bradycardia, tachycardia, AFib, others, matching how getDisplay fills it.
         */
        public float[] percentageList = {0.0f, 0.0f, 0.0f, 0.0f};
        public String advice;
        @RecordAlgorithmUtil.STATUS_LEVEL
        public int statusLevel;
    }
}
