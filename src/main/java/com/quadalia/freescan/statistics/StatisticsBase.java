/*
 * Provides the shared base for record statistics: status codes, a filtered record model and the
 * getters built on it. Subclasses decide which records qualify and which count as symptoms through
 * the two abstract checks. getCalculateModel applies both checks to synced records and wraps the
 * result in an AnalyzedRecordModel, which a subclass stores in analyzedRecordModel.
 */
package com.quadalia.freescan.statistics;

import com.quadalia.freescan.models.MeasureRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class StatisticsBase {
    /**
     * Status codes stored in statusStatistics, ordered from no input up to a usable result.
     */
    public static final int NO_RECORDS = 0;
    public static final int NO_SYNC_DATA = 1;
    public static final int INSUFFICIENT_MEASURE = 2;
    public static final int VALID_RESULT = 3;

    /**
     * Holds -1 until a subclass constructor assigns it. Being static, the value is shared by every
     * subclass.
     */
    public static int SUFFICIENT_MEASURE = -1;
    public @interface STATUS_STATISTICS {}

    /**
     * Null until a subclass calculation assigns it. The getters below dereference it, so they need
     * that call first.
     */
    protected AnalyzedRecordModel analyzedRecordModel;

    protected int statusStatistics;

    public ArrayList<MeasureRecord> getSymptomRecords() {
        return analyzedRecordModel.symptomRecords;
    }

    public int getStatusStatistics() {
        return statusStatistics;
    }

    public int getOccurrence() {
        return analyzedRecordModel.numSymptom;
    }

    public int getAnalyzedCount() {
        return analyzedRecordModel.numAnalyze;
    }

    protected AnalyzedRecordModel getCalculateModel(List<MeasureRecord> records) {
        ArrayList<MeasureRecord> symptomRecords = new ArrayList<>();
        ArrayList<MeasureRecord> analyzedRecords = new ArrayList<>();

        for (MeasureRecord record : records) {
            // A record is analyzed only if it has a sync time and passes the subclass constraint.
            // The symptom test runs only on those records, so symptomRecords is always a subset of
            // analyzedRecords.
            if (record.getSynchedAt() != null && isMeetConstraint(record)) {
                analyzedRecords.add(record);
                if (isSymptomRecord(record))
                    symptomRecords.add(record);
            }
        }

        return new AnalyzedRecordModel(symptomRecords, analyzedRecords);
    }

    /**
     * The counts are fixed at construction. For example, 12 analyzed records with 3 symptoms give
     * numAnalyze 12, numSymptom 3 and numNonSymptom 9.
     */
    protected class AnalyzedRecordModel {
        public int numSymptom;
        public int numNonSymptom;
        public int numAnalyze;
        public ArrayList<MeasureRecord> symptomRecords = new ArrayList<>();
        public ArrayList<MeasureRecord> analyzedRecords = new ArrayList<>();

        public AnalyzedRecordModel(ArrayList<MeasureRecord> symptomRecords, ArrayList<MeasureRecord> analyzedRecords) {
            this.symptomRecords = symptomRecords;
            this.analyzedRecords = analyzedRecords;
            numSymptom = symptomRecords.size();
            numAnalyze = analyzedRecords.size();
            numNonSymptom = analyzedRecords.size() - symptomRecords.size();
        }
    }

    protected abstract boolean isSymptomRecord(MeasureRecord measureRecord);
    protected abstract boolean isMeetConstraint(MeasureRecord measureRecord);
}
