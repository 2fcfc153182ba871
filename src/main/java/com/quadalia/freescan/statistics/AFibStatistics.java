/*
 * Turns a list of measurement records into an AFib status and a displayed percentage.
 * calculatePercentageStatistics must run first. It filters the records through the base model,
 * sets statusStatistics and, once there are at least SUFFICIENT_MEASURE analyzed records, stores
 * an AFibFactor from calculateLevelFactor. getDisplay then reads that stored state to fill a
 * StatisticsDisplay, mapping the factor to a percentage and the symptom count to a level and
 * advice text. The arithmetic runs in BigDecimal through the divide and multiply helpers with
 * half-up rounding.
 */
package com.quadalia.freescan.statistics;

import android.content.Context;
import android.util.Log;

import com.quadalia.freescan.R;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.RangeColorUtil;

import java.math.BigDecimal;
import java.util.List;

public class AFibStatistics extends StatisticsBase {
    private final String TAG = "AFibStatistics";

    private static final BigDecimal AFIB_SENSITIVITY = new BigDecimal("0.6");
    private static final BigDecimal AFIB_SPECIFICITY = new BigDecimal("0.99");
    private static final BigDecimal AFIB_TH1 = new BigDecimal("0.02");
    private static final BigDecimal AFIB_TH2 = new BigDecimal("0.05");

    protected AFibFactor factor;

    public AFibStatistics() {
        super();
        // A result counts as valid only with at least 10 analyzed records. SUFFICIENT_MEASURE is a
        // static field of StatisticsBase, so this assignment is made on the base class.
        SUFFICIENT_MEASURE = 10;
    }

    public AFibStatistics.StatisticsDisplay getDisplay(Context context) {
        AFibStatistics.StatisticsDisplay display = new AFibStatistics.StatisticsDisplay();
        // Numbers are filled in only for a valid result; every other status gets dashes and zeros.
        if (statusStatistics == VALID_RESULT) {
            display.percentageValue = calculatePercentage(factor);
            display.percentage = String.valueOf(display.percentageValue);
            display.statusLevel = calculateStatusLevel(analyzedRecordModel.numSymptom);
            display.numSymptoms = analyzedRecordModel.numSymptom;
            display.numSymptomsDisplay = String.valueOf(analyzedRecordModel.numSymptom);
        } else {
            display.percentage = "--";
            display.statusLevel = 0;
            display.percentageValue = 0;
            display.numSymptoms = 0;
            display.numSymptomsDisplay = "--";
        }
        switch (statusStatistics) {
            case NO_RECORDS:
                display.advice = context.getString(R.string.msg_start_measure);
                break;
            case NO_SYNC_DATA:
                display.advice = context.getString(R.string.msg_uplaod_records);
                break;
            case INSUFFICIENT_MEASURE:
                // Shows how many more analyzed records are needed. For example, 7 analyzed records
                // gives 10 - 7 = 3.
                display.advice = context.getString(R.string.msg_insufficient_measurement,
                        SUFFICIENT_MEASURE - analyzedRecordModel.analyzedRecords.size());
                break;
            case VALID_RESULT:
                display.advice = RangeColorUtil.getLevelAFibAdviceString(display.statusLevel, display.numSymptomsDisplay, context);
                break;
        }
        return display;
    }

    @STATUS_STATISTICS
    public int calculatePercentageStatistics(List<MeasureRecord> records) {
        int status;
        // The model is built before the empty check, so analyzedRecordModel is set after this call
        // even for an empty list. The INSUFFICIENT_MEASURE advice and the getters rely on that.
        analyzedRecordModel = getCalculateModel(records);

        // The checks run in this order: no input at all, then no synced record with an afib value,
        // then too few records. The chosen status is both stored and returned.
        if (records.isEmpty()) {
            status = NO_RECORDS;
            statusStatistics = NO_RECORDS;
        } else if (analyzedRecordModel.analyzedRecords.isEmpty()) {
            status = NO_SYNC_DATA;
            statusStatistics = NO_SYNC_DATA;
        } else if (analyzedRecordModel.analyzedRecords.size() < SUFFICIENT_MEASURE) {
            status = INSUFFICIENT_MEASURE;
            statusStatistics = INSUFFICIENT_MEASURE;
        } else {
            // The factor is replaced only on a valid result. getDisplay reads it only in that
            // case.
            factor = calculateLevelFactor();
            status = VALID_RESULT;
            statusStatistics = VALID_RESULT;
        }

        return status;
    }

    @Override
    protected boolean isSymptomRecord(MeasureRecord measureRecord) {
        // This unboxes afib. isMeetConstraint has already kept records with a null afib out of the
        // analyzed list before this check runs.
        return measureRecord.afib;
    }

    @Override
    protected boolean isMeetConstraint(MeasureRecord measureRecord) {
        return (measureRecord.afib != null);
    }

    @RecordAlgorithmUtil.STATUS_LEVEL
    protected int calculateStatusLevel(int numberSymptom) {
        return RecordAlgorithmUtil.calculateAFibLevel(numberSymptom);
    }

    /**
     * Builds the coefficients of m·P² + n·P + p = 0 from sensitivity, specificity and the symptom
     * and non-symptom counts, then takes the root (-n - sqrt(t)) / (2m). For example, 2 symptoms
     * and 8 non-symptoms give a = -0.59, b = 0.99, c = 1.2, d = 3.2 and N = 10. That yields m =
     * 3.481, n = -4.602, p = 1.121, t = 5.5696 and P ≈ 0.322.
     */
    protected AFibFactor calculateLevelFactor() {
        BigDecimal a = new BigDecimal("1").subtract(AFIB_SENSITIVITY.add(AFIB_SPECIFICITY));
        BigDecimal b = AFIB_SPECIFICITY;
        BigDecimal c = AFIB_SENSITIVITY.multiply(new BigDecimal(analyzedRecordModel.numSymptom));
        BigDecimal d = new BigDecimal(analyzedRecordModel.numNonSymptom).multiply((new BigDecimal("1").subtract(AFIB_SENSITIVITY)));
        BigDecimal N = (new BigDecimal(analyzedRecordModel.numSymptom).add(new BigDecimal(analyzedRecordModel.numNonSymptom)));
        Log.w(TAG, "numNonSymptom " + analyzedRecordModel.numNonSymptom + ", numSymptom " + analyzedRecordModel.numSymptom);
        Log.w(TAG, "a " + a.floatValue() + ", b " + b + ", c" + c + ", d " + d + ", N " + N);

        BigDecimal m = a.multiply(a).multiply(N);
        BigDecimal n = a.multiply(c).subtract(a.multiply(d)).subtract(a.multiply(N)).add(new BigDecimal("2.0").multiply(a).multiply(b).multiply(N));
        BigDecimal p = b.multiply(c).add(d).subtract(b.multiply(d)).subtract(b.multiply(N)).add(b.multiply(b).multiply(N));
        BigDecimal t = n.pow(2).subtract(new BigDecimal("4.0").multiply(m).multiply(p));
        // A negative discriminant is clamped to zero. Math.sqrt would otherwise return NaN, and
        // new BigDecimal(NaN) throws.
        if (t.floatValue() < 0) {
            Log.w(TAG, "AFib normal value t = " + t.floatValue());
            t = new BigDecimal("0");
        }
        Log.w(TAG, "n " + n + ", m " + m + ",p " + p + ", t " + t);
        // Halving first and then dividing by m equals dividing by 2m. m = a²·N is positive because
        // a valid status guarantees N ≥ 10.
        BigDecimal P = divide(new BigDecimal("0").subtract(n).subtract(new BigDecimal(Math.sqrt(t.doubleValue())).setScale(16, BigDecimal.ROUND_HALF_UP)).divide(new BigDecimal("2.0")), m, 20);

        if (P.doubleValue() < 0.0) {
            P = new BigDecimal("0");
        }
        Log.w(TAG, "n " + n + ", m " + m + ",p " + p + ", t " + t + ", P " + P);
        // Each cut point is its threshold plus 2·sqrt(TH·(1 − TH)/N). With N = 10 this gives K1 ≈
        // 0.1085 and K2 ≈ 0.1878.
        BigDecimal K1 = AFIB_TH1.add(multiply(new BigDecimal("2.0"), new BigDecimal(Math.sqrt(
                divide(AFIB_TH1.multiply(new BigDecimal("1.0").subtract(AFIB_TH1)), N, 20).doubleValue())), 16));
        BigDecimal K2 = AFIB_TH2.add(multiply(new BigDecimal("2.0"), new BigDecimal(Math.sqrt(
                divide(AFIB_TH2.multiply(new BigDecimal("1.0").subtract(AFIB_TH2)), N, 20).doubleValue())), 16));
        AFibFactor factor = new AFibFactor(P, K1, K2);
        Log.w(TAG, "K1 " + K1 + ", K2 " + K2);

        return factor;
    }

    /**
     * Maps P piecewise-linearly: from 0..K1 onto 0..TH1, and from K1..K2 onto TH1..TH2. Continuing
     * the example, P = 0.322 > K1 gives 0.02 + 0.03·(0.322 − 0.1085)/(0.1878 − 0.1085) ≈ 0.1008,
     * which is returned as 10.1.
     */
    protected float calculatePercentage(Object object) {
        double percentage;
        AFibFactor factor = (AFibFactor) object;
        if (factor.P.floatValue() <= factor.K1.floatValue()) {
            percentage = divide(factor.P.multiply(AFIB_TH1), factor.K1, 16).floatValue();
        } else {
            BigDecimal result = multiply(AFIB_TH2.subtract(AFIB_TH1), factor.P.subtract(factor.K1), 20);
            BigDecimal divider = factor.K2.subtract(factor.K1);
            Log.w(TAG, "result " + result + ", " + divider);
            percentage = divide(result, divider, 16).add(AFIB_TH1).floatValue();
        }

        Log.w(TAG, "percentage " + percentage);
        // Converts the fraction to a percent rounded half-up to one decimal.
        return new BigDecimal(percentage).multiply(new BigDecimal(100)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Rounds half-up to the given scale. A zero divisor throws ArithmeticException.
     */
    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor, int scale) {
        return dividend.divide(divisor, scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal multiply(BigDecimal dividend, BigDecimal factor, int scale) {
        return dividend.multiply(factor).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Holds the estimate P together with the two cut points computed for the same record count N.
     */
    public class AFibFactor {
        public BigDecimal P;
        public BigDecimal K1;
        public BigDecimal K2;

        public AFibFactor(BigDecimal P, BigDecimal K1, BigDecimal K2) {
            this.P = P;
            this.K1 = K1;
            this.K2 = K2;
        }
    }

    public static class StatisticsDisplay {
        public String percentage;
        public String numSymptomsDisplay;
        public float percentageValue;
        @RecordAlgorithmUtil.STATUS_LEVEL
        public int statusLevel;
        public String advice;
        public int numSymptoms = 0;
    }
}
