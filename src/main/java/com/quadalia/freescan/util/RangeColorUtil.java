/*
 * Turns a status level into the matching resource for each part of the results screens: background
 * drawables, resolved colour ints, raw drawable resource ids and localized advice text. Every
 * method is a stand-alone static switch over levels 1, 2 and 3 with a default branch, and none of
 * them keep state, so they can be called in any order from any code holding a Context. A level
 * outside 1 to 3 falls back to the level-1 resource in every method except four advice-string
 * lookups (accuracy, arterial age, AFib, arrhythmia), which return an empty string instead.
 */
package com.quadalia.freescan.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.quadalia.freescan.R;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;

/**
 * Holds only static lookups; the level is expected to be one of the values allowed by the
 * STATUS_LEVEL annotation, and nothing in these methods checks the range beyond their default
 * branches.
 */
public class RangeColorUtil {

    //Get Comment background
    public static Drawable getLevelColorPanel(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){
        Drawable colorPanel;
        // Loads the page background through ContextCompat for the given Context; level 1 and any
        // level outside 1 to 3, such as 0 or 4, both give the green page background.
        switch (level) {
            case 1:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.bkg_page_green);
                break;
            case 2:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.bkg_page_yellow);
                break;
            case 3:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.bkg_page_red);
                break;
            default:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.bkg_page_green);
        }
        return colorPanel;
    }

    //Get advice string for AccuracyLevel
    public static String getLevelArterialAgeAccuracyAdviceString(@RecordAlgorithmUtil.STATUS_LEVEL int accuracyLevel, Context context, int realAge){

        String strArterialAgeADvice;
        // Only level 3 produces text, the low-accuracy advice; levels 1, 2 and any other value
        // give an empty string, so an empty result means no accuracy note applies.
        switch (accuracyLevel) {
            case 1:
                strArterialAgeADvice = "";
                break;
            case 2:
                strArterialAgeADvice = "";
                break;
            case 3:
                strArterialAgeADvice = context.getString(R.string.accuracy_level_advice_low);
                break;
            default:
                strArterialAgeADvice = "";
        }
        return strArterialAgeADvice;
    }

    //Get advice string for Arterial Age Level
    public static String getLevelArterialAgeAdviceString(@RecordAlgorithmUtil.STATUS_LEVEL int arterialAdviceLevel, Context context, int realAge){

        String strArterialAgeADvice;
        // Level 1 maps to the green arterial-age text and level 2 to the yellow one; an unknown
        // level gives an empty string rather than a level-1 fallback.
        switch (arterialAdviceLevel) {
            case 1:
                strArterialAgeADvice = context.getString(R.string.arterial_age_level_green);
                break;
            case 2:
                strArterialAgeADvice = context.getString(R.string.arterial_age_level_yellow);
                break;
            case 3:
                strArterialAgeADvice = context.getString(R.string.arterial_age_level_yellow);
                break;
            default:
                strArterialAgeADvice = "";
        }
        return strArterialAgeADvice;
    }

    //Get advice string for AFib Level
    public static String getLevelAFibAdviceString(@RecordAlgorithmUtil.STATUS_LEVEL int afibLevel, String afibIndex, Context context){
        String strAfibAdvice;
        // afibIndex is passed as the format argument of Context.getString, so it is inserted into
        // the placeholder of whichever level's string is chosen; for example, level 2 with "0.35"
        // gives the yellow AFib advice with "0.35" filled in.
        switch (afibLevel) {
            case 1:
                strAfibAdvice = context.getString(R.string.label_afib_advice_green,afibIndex);
                break;
            case 2:
                strAfibAdvice = context.getString(R.string.label_afib_advice_yellow,afibIndex);
                break;
            case 3:
                strAfibAdvice = context.getString(R.string.label_afib_advice_red,afibIndex);
                break;
            default:
                // An unknown level skips formatting entirely, so afibIndex is ignored and an empty
                // string comes back.
                strAfibAdvice = "";
        }
        return strAfibAdvice;
    }

    //Get advice string for Arrhythmia Level
    public static String getLevelArrhyAdviceString(@RecordAlgorithmUtil.STATUS_LEVEL int arrhyLevel, String arrhyAdvice, Context context){
        String strAdvice;
        // Follows the AFib lookup: arrhyAdvice is inserted into the chosen level's format string,
        // and any level other than 1 to 3 returns an empty string without using arrhyAdvice.
        switch (arrhyLevel) {
            case 1:
                strAdvice = context.getString(R.string.label_arrhy_advice_green,arrhyAdvice);
                break;
            case 2:
                strAdvice = context.getString(R.string.label_arrhy_advice_yellow,arrhyAdvice);
                break;
            case 3:
                strAdvice = context.getString(R.string.label_arrhy_advice_red,arrhyAdvice);
                break;
            default:
                strAdvice = "";
        }
        return strAdvice;
    }

    //Get advice string for PWV Level
    public static String getLevelPWVAdviceString(@RecordAlgorithmUtil.STATUS_LEVEL int pwvLevel, Context context){
        String strAdvice;
        // Unlike the other advice lookups, an unknown level here returns the green PWV advice
        // rather than an empty string, so out-of-range input reads the same as level 1.
        switch (pwvLevel) {
            case 1:
                strAdvice = context.getString(R.string.pwv_advice_green);
                break;
            case 2:
                strAdvice = context.getString(R.string.pwv_advice_yellow);
                break;
            case 3:
                strAdvice = context.getString(R.string.pwv_advice_red);
                break;
            default:
                strAdvice = context.getString(R.string.pwv_advice_green);
        }
        return strAdvice;
    }

    //Get Age Comment color
    public static int getAgeCommentLevelColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int ageCommentColor;
        // ContextCompat.getColor resolves the colour resource to a packed ARGB int ready for a
        // text or tint colour; level 1 and unknown levels share the green comment colour.
        switch (level) {
            case 1:
                ageCommentColor = ContextCompat.getColor(context, R.color.age_comment_green);
                break;
            case 2:
                ageCommentColor = ContextCompat.getColor(context, R.color.age_comment_yellow);
                break;
            case 3:
                ageCommentColor = ContextCompat.getColor(context, R.color.age_comment_red);
                break;
            default:
                ageCommentColor = ContextCompat.getColor(context, R.color.age_comment_green);
        }
        return ageCommentColor;
    }

    //Get Age Level Label
    public static int getAgeLabelLevelColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int ageLabelColor;
        // Label counterpart of the comment colour above, drawn from the separate age_label
        // resources so label and comment colours can be set independently.
        switch (level) {
            case 1:
                ageLabelColor = ContextCompat.getColor(context, R.color.age_label_green);
                break;
            case 2:
                ageLabelColor = ContextCompat.getColor(context, R.color.age_label_yellow);
                break;
            case 3:
                ageLabelColor = ContextCompat.getColor(context, R.color.age_label_red);
                break;
            default:
                ageLabelColor = ContextCompat.getColor(context, R.color.age_label_green);
        }
        return ageLabelColor;
    }

    //Get Age Level Icon
    public static int getAgeAdviceLevelIcon(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int ageIcon;
        // Returns a drawable resource id, not a loaded Drawable, so the caller resolves it itself;
        // level 1 and unknown levels give the info icon while 2 and 3 give status icons.
        switch (level) {
            case 1:
                ageIcon = R.drawable.ic_info_green;
                break;
            case 2:
                ageIcon = R.drawable.ic_status_yellow;
                break;
            case 3:
                ageIcon = R.drawable.ic_status_red;
                break;
            default:
                ageIcon = R.drawable.ic_info_green;
        }
        return ageIcon;
    }

    //Get Age Advice color
    public static int getAgeAdviceLevelColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int ageAdviceColor;
        // Colour for advice text from the age_info palette; an unknown level falls back to the
        // green entry like level 1.
        switch (level) {
            case 1:
                ageAdviceColor = ContextCompat.getColor(context, R.color.age_info_green);
                break;
            case 2:
                ageAdviceColor = ContextCompat.getColor(context, R.color.age_info_yellow);
                break;
            case 3:
                ageAdviceColor = ContextCompat.getColor(context, R.color.age_info_red);
                break;
            default:
                ageAdviceColor = ContextCompat.getColor(context, R.color.age_info_green);
        }
        return ageAdviceColor;
    }

    //Get button level Icon
    public static int getButtonLevelIcon(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int ageIcon;
        // Returns the id of a round button background rather than a Drawable, so the caller must
        // load it, for instance with setBackgroundResource.
        switch (level) {
            case 1:
                ageIcon = R.drawable.btn_round_green;
                break;
            case 2:
                ageIcon = R.drawable.btn_round_yellow;
                break;
            case 3:
                ageIcon = R.drawable.btn_round_red;
                break;
            default:
                ageIcon = R.drawable.btn_round_green;
        }
        return ageIcon;
    }


    //Get sync level Icon
    public static int getSyncLevelIcon(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int syncIcon;
        // Id lookup for the sync icon in the level's colour; as with the other id-returning
        // methods, no resource is read here.
        switch (level) {
            case 1:
                syncIcon = R.drawable.ic_sync_green;
                break;
            case 2:
                syncIcon = R.drawable.ic_sync_yellow;
                break;
            case 3:
                syncIcon = R.drawable.ic_sync_red;
                break;
            default:
                syncIcon = R.drawable.ic_sync_green;
        }
        return syncIcon;
    }

    //Get Dashboard Label Level
    public static int getDashboardLabelLevelColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){
        int labelColor;
        // Level 1 and unknown levels use value_normal, while 2 and 3 use value_yellow and
        // value_red; getStatisticLevelColor reuses the same yellow and red resources.
        switch (level) {
            case 1:
                labelColor = ContextCompat.getColor(context, R.color.value_normal);
                break;
            case 2:
                labelColor = ContextCompat.getColor(context, R.color.value_yellow);
                break;
            case 3:
                labelColor = ContextCompat.getColor(context, R.color.value_red);
                break;
            default:
                labelColor = ContextCompat.getColor(context, R.color.value_normal);
        }
        return labelColor;
    }


    //Get Statistic Label Level
    public static int getStatisticLevelColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int labelColor;
        // Mixes palettes: level 1 borrows age_label_green from the age-label lookup, while levels
        // 2 and 3 share value_yellow and value_red with the dashboard label lookup, so editing
        // either resource also changes those screens.
        switch (level) {
            case 1:
                labelColor = ContextCompat.getColor(context, R.color.age_label_green);
                break;
            case 2:
                labelColor = ContextCompat.getColor(context, R.color.value_yellow);
                break;
            case 3:
                labelColor = ContextCompat.getColor(context, R.color.value_red);
                break;
            default:
                labelColor = ContextCompat.getColor(context, R.color.age_label_green);
        }
        return labelColor;
    }


    //Get Statistic Label Level light color
    public static int getStatisticLeveLightColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int labelColor;
        // Only level 1 keeps a hue, age_label_green; levels 2 and 3 both resolve to white, so this
        // variant separates level 1 from the others but not level 2 from level 3.
        switch (level) {
            case 1:
                labelColor = ContextCompat.getColor(context, R.color.age_label_green);
                break;
            case 2:
                labelColor = ContextCompat.getColor(context, R.color.white);
                break;
            case 3:
                labelColor = ContextCompat.getColor(context, R.color.white);
                break;
            default:
                labelColor = ContextCompat.getColor(context, R.color.age_label_green);
        }
        return labelColor;
    }

    //Get Dashboard Age Label Level
    public static int getDashboardAgeColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){
        int labelColor;
        // Dashboard age colours come from their own dashboard_age resources; the default branch
        // repeats level 1.
        switch (level) {
            case 1:
                labelColor = ContextCompat.getColor(context, R.color.dashboard_age_normal);
                break;
            case 2:
                labelColor = ContextCompat.getColor(context, R.color.dashboard_age_yellow);
                break;
            case 3:
                labelColor = ContextCompat.getColor(context, R.color.dashboard_age_red);
                break;
            default:
                labelColor = ContextCompat.getColor(context, R.color.dashboard_age_normal);
        }
        return labelColor;
    }

    //Get Advice Dark Color
    public static int getAdviceDarkColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int labelColor;
        // Darker shade of the advice palette from the advice_info dark resources; an unknown level
        // gives the green shade.
        switch (level) {
            case 1:
                labelColor = ContextCompat.getColor(context, R.color.advice_info_green_dark);
                break;
            case 2:
                labelColor = ContextCompat.getColor(context, R.color.advice_info_yellow_dark);
                break;
            case 3:
                labelColor = ContextCompat.getColor(context, R.color.advice_info_red_dark);
                break;
            default:
                labelColor = ContextCompat.getColor(context, R.color.advice_info_green_dark);
        }
        return labelColor;
    }

    //Get Since Date Color
    public static int getSinceDateColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int labelColor;
        // Colour for the since-date text; a level outside 1 to 3 falls back to since_date_normal.
        switch (level) {
            case 1:
                labelColor = ContextCompat.getColor(context, R.color.since_date_normal);
                break;
            case 2:
                labelColor = ContextCompat.getColor(context, R.color.since_date_yellow);
                break;
            case 3:
                labelColor = ContextCompat.getColor(context, R.color.since_date_red);
                break;
            default:
                labelColor = ContextCompat.getColor(context, R.color.since_date_normal);
        }
        return labelColor;
    }

    //Get Advice in Arrhythmia Value color
    public static int getArrhythmiaValueColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int labelColor;
        // Value and label colours for the arrhythmia view come from two parallel resource sets,
        // arrhythmia_value here and arrhythmia_label in the next method, each keyed by the same
        // level.
        switch (level) {
            case 1:
                labelColor = ContextCompat.getColor(context, R.color.arrhythmia_value_green);
                break;
            case 2:
                labelColor = ContextCompat.getColor(context, R.color.arrhythmia_value_yellow);
                break;
            case 3:
                labelColor = ContextCompat.getColor(context, R.color.arrhythmia_value_red);
                break;
            default:
                labelColor = ContextCompat.getColor(context, R.color.arrhythmia_value_green);
        }
        return labelColor;
    }

    //Get Advice in Arrhythmia Label color
    public static int getArrhythmiaLabelColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        int labelColor;
        // Label side of the arrhythmia pair; its level mapping matches getArrhythmiaValueColor so
        // a value and its label show the same level.
        switch (level) {
            case 1:
                labelColor = ContextCompat.getColor(context, R.color.arrhythmia_label_green);
                break;
            case 2:
                labelColor = ContextCompat.getColor(context, R.color.arrhythmia_label_yellow);
                break;
            case 3:
                labelColor = ContextCompat.getColor(context, R.color.arrhythmia_label_red);
                break;
            default:
                labelColor = ContextCompat.getColor(context, R.color.arrhythmia_label_green);
        }
        return labelColor;
    }


    //Get Advice in Tachy Indicator
    public static Drawable getTachyIndicatorColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        Drawable colorPanel;
        // Returns a Drawable rather than a colour int: the tachycardia indicator for the level,
        // with the green drawable for level 1 and unknown levels.
        switch (level) {
            case 1:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_tachycardia_green);
                break;
            case 2:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_tachycardia_yellow);
                break;
            case 3:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_tachycardia_red);
                break;
            default:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_tachycardia_green);
        }

        return colorPanel;
    }

    //Get Advice in Brady Indicator
    public static Drawable getBradyIndicatorColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        Drawable colorPanel;
        // Same pattern as the tachycardia indicator, reading the view_arrhy_bradicadia drawable
        // family; an unknown level gives the green drawable.
        switch (level) {
            case 1:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_bradicadia_green);
                break;
            case 2:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_bradicadia_yellow);
                break;
            case 3:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_bradicadia_red);
                break;
            default:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_bradicadia_green);
        }

        return colorPanel;
    }

    //Get Advice in afib Indicator
    public static Drawable getAfibIndicatorColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        Drawable colorPanel;
        // AFib indicator drawable chosen by level, with the green drawable as the fallback.
        switch (level) {
            case 1:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_afib_green);
                break;
            case 2:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_afib_yellow);
                break;
            case 3:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_afib_red);
                break;
            default:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_afib_green);
        }
        return colorPanel;
    }


    //Get Advice in other Indicator
    public static Drawable getOtherIndicatorColor(@RecordAlgorithmUtil.STATUS_LEVEL int level, Context context){

        Drawable colorPanel;
        // Reads the view_arrhy_others drawable family with a green fallback; the four indicator
        // methods differ only in which drawable family they load.
        switch (level) {
            case 1:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_others_green);
                break;
            case 2:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_others_yellow);
                break;
            case 3:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_others_red);
                break;
            default:
                colorPanel = ContextCompat.getDrawable(context, R.drawable.view_arrhy_others_green);
        }
        return colorPanel;
    }



}
