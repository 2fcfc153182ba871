/*
 * Holds the accepted HDL and TCL input bounds in mg/dL and mmol/L, and converts an ethnicity
 * between its enum constant, its ordinal, its stored name and its localized option label. Each
 * lookup falls back to Asian when the input matches no known case.
 */
package com.quadalia.freescan.view.questionnaire;

import android.content.Context;

import com.quadalia.freescan.R;

public class QuestionnaireUtils {
    public static final int MINIMUM_MGDL_HDL = 10;
    public static final int MAXIMUM_MGDL_HDL = 150;
    public static final int MINIMUM_MGDL_TCL = 50;
    public static final int MAXIMUM_MGDL_TCL = 500;
    public static final float MINIMUM_MMOL_HDL = (float)0.25;
    public static final float MAXIMUM_MMOL_HDL = (float)3.88;
    public static final float MINIMUM_MMOL_TCL = (float)1.29;
    public static final float MAXIMUM_MMOL_TCL = (float)12.93;

    public static final String MG_DL = "mg/dL";
    public static final String MMO_L = "mmol/L";

    public @interface CholesterolUnit {
    }

    /**
     * Only null or an exact, case-sensitive "mg/dL" gives true, so "mmol/L", "MG/DL" or an empty
     * string all give false.
     */
    public static boolean isMgDl(String unit) {
        if (unit == null || unit.equals(MG_DL))
            return true;
        else
            return false;
    }

    public enum Ethnicity {Asian, African, Caucasian, Hispanic, Others, }

    /**
     * Ordinals outside 0 to 4 keep the Asian starting value, e.g. 7 or -1 both return Asian.
     */
    public static Ethnicity getEthnicityByOrdinal(int ordinal) {
        Ethnicity ethnicity = Ethnicity.Asian;
        switch (ordinal) {
            case 0: ethnicity = Ethnicity.Asian; break;
            case 1: ethnicity = Ethnicity.African; break;
            case 2: ethnicity = Ethnicity.Caucasian; break;
            case 3: ethnicity = Ethnicity.Hispanic; break;
            case 4: ethnicity = Ethnicity.Others; break;
        }
        return ethnicity;
    }

    /**
     * A non-empty string must match a constant name exactly, or Enum.valueOf throws
     * IllegalArgumentException. A null or empty string falls back to the resource default, and a
     * default other than "Asian" or "Caucasian" still yields 0.
     */
    public static int getOrdinalByEthnicityString(Context context, String ethnicityString) {
        int ordinal = Ethnicity.Asian.ordinal();
        if (ethnicityString != null && !ethnicityString.isEmpty()) {
            ordinal = Ethnicity.valueOf(ethnicityString).ordinal();
        } else if (context.getString(R.string.ethnicity_default).equals(Ethnicity.Asian.name())) {
            ordinal = Ethnicity.Asian.ordinal();
        } else if (context.getString(R.string.ethnicity_default).equals(Ethnicity.Caucasian.name())) {
            ordinal = Ethnicity.Caucasian.ordinal();
        }
        return ordinal;
    }

    /**
     * Returns the localized label for the ordinal, with the same fallback to the Asian label for
     * values outside 0 to 4.
     */
    public static String getEthnicityStringByOrdinal(Context context, int ordinal) {
        String ethnicity = context.getString(R.string.option_asian);
        switch (ordinal) {
            case 0: ethnicity = context.getString(R.string.option_asian); break;
            case 1: ethnicity = context.getString(R.string.option_african); break;
            case 2: ethnicity = context.getString(R.string.option_caucasian); break;
            case 3: ethnicity = context.getString(R.string.option_hispanic); break;
            case 4: ethnicity = context.getString(R.string.option_others); break;
        }
        return ethnicity;
    }
}
