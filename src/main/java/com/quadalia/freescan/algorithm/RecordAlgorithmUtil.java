/*
 * Turns raw measurement values (PTT, blood pressure, AFib counts, arterial age, accuracy) into
 * derived numbers and traffic-light levels. Every level method funnels into calculateLevel, where
 * lower is better, or calculateOppositeLevel, where higher is better. Both return LEVEL_UNKNOWN,
 * LEVEL_GREEN, LEVEL_YELLOW or LEVEL_RED. getLatestAge and getActualAge supply the string and int
 * inputs that calculateArterialAgeLevel expects, and they use DEFAULT_ARTERIAL_AGE and
 * DEFAULT_VALUE to mean "not set".
 */
package com.quadalia.freescan.algorithm;

import android.util.Log;

import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.ArteryAge;
import com.quadalia.freescan.util.MathUtils;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RecordAlgorithmUtil {
    private static final String TAG = "RecordAlgorithmUtil";

    /**
     * Sentinel for an unknown integer such as the user's age; getActualAge returns it when parsing
     * fails.
     */
    public static final int DEFAULT_VALUE = -1;

    public static final String DEFAULT_ARTERIAL_AGE = "NONE";

    /**
     * Top-coded arterial age label; calculateArterialAgeLevel treats it as 85 instead of parsing
     * it.
     */
    public static final String ARTERIAL_AGE_LIMIT_UPPER = ">85";

    private static final int AFIB_STATUS_LIMIT_GREEN = 0;
    private static final int AFIB_STATUS_LIMIT_YELLOW = 4;
    public static final float RPWV_MALE_STATUS_LIMIT_GREEN = 5.473f;
    public static final float RPWV_MALE_STATUS_LIMIT_YELLOW = 6.054f;
    public static final float RPWV_FEMALE_STATUS_LIMIT_GREEN = 4.99f;
    public static final float RPWV_FEMALE_STATUS_LIMIT_YELLOW = 5.564f;

    public static final int SYS_STATUS_LIMIT_GREEN = 119;
    public static final int SYS_STATUS_LIMIT_YELLOW = 139;

    public static final int DIA_STATUS_LIMIT_GREEN = 79;
    public static final int DIA_STATUS_LIMIT_YELLOW = 89;

    public static final int LEVEL_UNKNOWN = 0;
    public static final int LEVEL_GREEN = 1;
    public static final int LEVEL_YELLOW = 2;
    public static final int LEVEL_RED = 3;

    /**
     * Marker applied to methods returning a LEVEL_* constant; it declares no retention, so it uses
     * Java's default CLASS retention and is not readable at runtime.
     */
    public @interface STATUS_LEVEL {
    }

    /**
     * Calculate PWV when detection
     *
     * @param ptt PTT value
     * @param height User height
     * @return PWV value
     */
    public static double calculatePWV(int ptt, int height) {
        // Height is clamped to 122..220 and PTT capped at 300 before use. For example, height 170
        // and ptt 200 give 1.7 * 0.46 = 0.782, then 0.782 / 0.2 = 3.91, which is rounded to one
        // decimal.
        if(height<122) height = 122;
        if(ptt>300) ptt = 300;
        final float distance = 0.46f;
        if(height>220) height=220;
        float h = height/100.0f;
        float l = h*distance;
        double pwv = l/((float)ptt/1000.0f);
        // Clamps the result to 2.25..9.99. A ptt of 0 divides to +Infinity and becomes 9.99; a
        // negative ptt becomes 2.25.
        if(pwv>9.99) pwv=9.99;
        if(pwv<2.25) pwv=2.25;
        return MathUtils.getFloatRoundingValue(pwv,1);
    }

    /**
     * Calculate AFib level for result
     *
     * @param times AFib count
     * @return AFib level for result
     */
    @STATUS_LEVEL
    public static int calculateAFibLevel(int times) {
        // 0 episodes is green, 1 to 4 yellow, 5 or more red.
        return calculateLevel(times, AFIB_STATUS_LIMIT_GREEN, AFIB_STATUS_LIMIT_YELLOW);
    }

    /**
     * Calculate ArterialAge level for result
     * @param arterialAge Arterial Age
     * @param userAge user's age
     * @return Arterial Age level for result
     */
    @STATUS_LEVEL
    public static int calculateArterialAgeLevel(String arterialAge, int userAge) {
        // User's Age and Arterial Age must both be set
        if (userAge != DEFAULT_VALUE &&
                arterialAge != null && !arterialAge.equals(DEFAULT_ARTERIAL_AGE)) {
            // User's Age of 89 or more -> yellow
            if (userAge >= DIA_STATUS_LIMIT_YELLOW) return LEVEL_YELLOW;
            // The difference is arterial age minus real age. For example, "52" with age 45 gives
            // 7, which is above 3 and at most 10, so yellow. A non-numeric string falls through to
            // LEVEL_UNKNOWN.
            float AA_db;
            try {
                if (arterialAge.equals(ARTERIAL_AGE_LIMIT_UPPER)) {
                    AA_db = 85f;
                } else {
                    AA_db = Float.valueOf(arterialAge);
                }
                float diff = AA_db - (float) userAge;
                return calculateLevel(diff, 3, 10);
            } catch (NumberFormatException e) {
            }
        }
        return LEVEL_UNKNOWN;
    }

    @STATUS_LEVEL
    public static int calculateArterialAgeAccuracyLevel(int accuracy) {
        // With both limits at 10, an accuracy below 10 is red and 10 or above is green.
        return calculateOppositeLevel(accuracy, 10, 10);
    }

    /**
     * Calculate SYS level for result
     * @param sys SYS value
     * @return SYS level for result
     */
    @STATUS_LEVEL
    public static int calculateSYSLevel(int sys) {
        // For example, 119 is green, 120 to 139 yellow, 140 red.
        return calculateLevel(sys, SYS_STATUS_LIMIT_GREEN, SYS_STATUS_LIMIT_YELLOW);
    }

    /**
     * Calculate DIA level for result
     * @param dia DIA value
     * @return DIA level for result
     */
    @STATUS_LEVEL
    public static int calculateDIALevel(int dia) {
        return calculateLevel(dia, DIA_STATUS_LIMIT_GREEN, DIA_STATUS_LIMIT_YELLOW);
    }

    /**
     * Calculate PWV level for result
     * @param pwv PWV value
     * @param isMan user is man or women
     * @return PWV level for result
     */
    @STATUS_LEVEL
    public static int calculatePwvLevel(double pwv, boolean isMan) {
        // -1 marks a missing PWV and is reported as green rather than unknown.
        if (pwv == -1)
            return LEVEL_GREEN;
        if (isMan)
            return calculateLevel(pwv, RPWV_MALE_STATUS_LIMIT_GREEN, RPWV_MALE_STATUS_LIMIT_YELLOW);
        else
            return calculateLevel(pwv, RPWV_FEMALE_STATUS_LIMIT_GREEN, RPWV_FEMALE_STATUS_LIMIT_YELLOW);
    }

    @STATUS_LEVEL
    private static int calculateLevel(double value, float green, float yellow) {
        // Green bound is inclusive and yellow bound exclusive, so a value exactly equal to the
        // yellow limit is still yellow.
        return value <= green ? LEVEL_GREEN : value > yellow ? LEVEL_RED : LEVEL_YELLOW;
    }

    @STATUS_LEVEL
    private static int calculateOppositeLevel(double value, float green, float yellow) {
        // Inverse scale: values under green are red and values at or over yellow are green.
        return value < green ? LEVEL_RED : value >= yellow ? LEVEL_GREEN : LEVEL_YELLOW;
    }

    /**
     * 由最新紀錄中取得最新可用的AA
     * @param records 最新紀錄
     * @param questionnaireVer 問卷版本
     * @return 最新AA
     */
    public static String getLatestAge(ArrayList<MeasureRecord> records, int questionnaireVer) {
        // Prefers records that pass the non-warning filter, then falls back to the unfiltered
        // list. In both passes the first record in list order with a non-empty smoothed age wins.
        ArrayList<MeasureRecord> filteredRecords = MeasureRecordFilterUtil.getNonWarningRecords(records);
        // Older questionnaire versions never yield an arterial age, so they get
        // DEFAULT_ARTERIAL_AGE.
        if (questionnaireVer >= PreferenceHelper.getInstance().getQuestionnaireLatestVersion()) {
            for (MeasureRecord measureRecord : filteredRecords) {
                if (measureRecord.getArterialAgeSmoothed() != null && measureRecord.getArterialAgeSmoothed().length() > 0) {
                    return measureRecord.getArterialAgeSmoothed();
                }
            }
            for (MeasureRecord measureRecord : records) {
                if (measureRecord.getArterialAgeSmoothed() != null && measureRecord.getArterialAgeSmoothed().length() > 0) {
                    return measureRecord.getArterialAgeSmoothed();
                }
            }
        }
        return DEFAULT_ARTERIAL_AGE;
    }

    /**
     * Takes a birth year as a string and subtracts it from the current calendar year, ignoring
     * month and day. Non-numeric input returns DEFAULT_VALUE.
     */
    public static int getActualAge(String userAge) {
        int value = DEFAULT_VALUE;
        try {
            Integer birthDay = Integer.valueOf(userAge);
            Calendar thisYear = Calendar.getInstance();
            value = thisYear.get(Calendar.YEAR) - birthDay;
        } catch (NumberFormatException e) {
            Log.v(TAG, "get ActualAge failed");
        }
        return value;
    }

    /**
     * 計算得血管年齡
     */
    @Deprecated
    public List<ArteryAge> calcArteryAge(final List<MeasureRecord> list) {
        // Walks a reversed copy, so the caller's list is untouched. It groups records until one
        // falls more than 20 whole days after the group's first record. Each closed group yields
        // an ArteryAge dated at its last record.
        ArrayList<ArteryAge> ret = new ArrayList<>();

        ArrayList<MeasureRecord> records = new ArrayList<>(list);
        Collections.reverse(records);

        PreferenceHelper ph = PreferenceHelper.getInstance();
        Calendar calendar = Calendar.getInstance();

        Date start_date = null;
        Date end_date = null;
        double ptt_sum = 0;
        int counter = 0;
        for (MeasureRecord rec : records) {
            if (start_date == null) {
                start_date = rec.getDate();
            }
            // Whole days by truncating millisecond division. The first record of a group always
            // gives 0, so end_date is already set before any group closes.
            int days = (int) ((rec.getDate().getTime() - start_date.getTime()) / (1000 * 60 * 60 * 24));
            if (days > 20) {
                int age = 20;
                calendar.setTime(end_date);

                double avg_ptt = ptt_sum / counter;
                try {
                    // Age is the year of the group's last date minus the stored birthday. It stays
                    // 20 if the birthday does not parse.
                    age = calendar.get(Calendar.YEAR) - Integer.parseInt(ph.getBirthday());
                } catch (Exception e) {
                }

                double height = ph.getHeight();
                if (!ph.isMetric()) {
                    height = height * 2.54;
                }

                int artery_age = age + 6;

                ArteryAge aa = new ArteryAge();
                aa.setDate(end_date);
                aa.setAge(age);
                aa.setArteryAge(artery_age);
                ret.add(aa);

                // The record that closed the previous group starts the next one and is counted in
                // it below.
                start_date = rec.getDate();
                ptt_sum = 0;
                counter = 0;
            }

            end_date = rec.getDate();
            ptt_sum += rec.getPtt();
            counter++;
        }

        // The last group has no later record to close it, so it is added here.
        if (counter > 0) {
            int age = 20;
            calendar.setTime(end_date);
            try {
                age = calendar.get(Calendar.YEAR) - Integer.parseInt(ph.getBirthday());
            } catch (Exception e) {
            }

            ArteryAge aa = new ArteryAge();
            aa.setDate(end_date);
            aa.setAge(age);
            aa.setArteryAge(age + 6);
            ret.add(aa);
        }

        return ret;
    }
}
