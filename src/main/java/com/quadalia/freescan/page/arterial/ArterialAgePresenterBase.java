/*
 * Fills an arterial-age screen from a list of measurement records, a birth value and a
 * questionnaire version, all supplied by a subclass through the abstract getters and the shared
 * measureRecords list. initUI must run first, because it binds every widget the other methods
 * touch and connects the questionnaire button to the listener. updateUI formats the latest
 * arterial age beside the actual age, picks one advice message by priority and recolours the whole
 * screen for the computed level. showEmptyUI and showEmptyView take the same colouring path but
 * show a placeholder or a message instead of an age.
 */
package com.quadalia.freescan.page.arterial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MathUtils;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.RangeColorUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public abstract class ArterialAgePresenterBase {
    private TextView labelArterialAge;
    private TextView labelArterialAgeUnit;
    private TextView labelAdvice;
    private TextView labelCompareComment;
    private TextView labelUpdateTime;
    private ImageView imgAdvice;
    private View viewRoot;
    private Button btnQuestionnaire;
    private View groupAdvice;
    private ImageView imgUpdate;
    private View viewAgeComment;
    private Toolbar toolbar;
    private View groupLatestUpdate;
    /**
     * Receives questionnaire button taps; while it is null, a tap does nothing.
     */
    private ArterialAgePresenterListener arterialAgePresenterListener;

    protected Context context;
    /**
     * updateUI and showEmptyUI evaluate this list, and the base never fills it, so a subclass must
     * populate it before calling them.
     */
    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    protected abstract ArrayList<MeasureRecord> getMeasureRecords();
    protected abstract String getBirth();
    /**
     * If this is below the latest version stored in PreferenceHelper, updateUI shows the
     * update-questionnaire advice ahead of every other advice.
     */
    protected abstract int getQuestionnaireVersion();


    public interface ArterialAgePresenterListener {
        void onQuestionnaireClick();
    }
    public ArterialAgePresenterBase(Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier listener; passing null makes questionnaire taps do nothing.
     */
    public void setArterialAgePresenter(ArterialAgePresenterListener arterialAgePresenterListener) {
        this.arterialAgePresenterListener = arterialAgePresenterListener;
    }

    /**
     * Returns null until initUI has run.
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Must be called once with the inflated layout before any show, update or hide method, since
     * those use these fields without null checks.
     */
    public void initUI(View view) {
        labelArterialAge = (TextView) view.findViewById(R.id.arterial_age);
        labelArterialAgeUnit = (TextView) view.findViewById(R.id.title_arterial_age);
        viewRoot = view.findViewById(R.id.root_view);
        labelAdvice = (TextView) view.findViewById(R.id.labelAdvice);
        labelCompareComment = (TextView) view.findViewById(R.id.compareComment);
        labelUpdateTime = (TextView) view.findViewById(R.id.labelLatestUpdateTime);
        imgAdvice = (ImageView) view.findViewById(R.id.imgAdvice);
        imgUpdate = (ImageView) view.findViewById(R.id.imgUpdate);
        viewAgeComment = view.findViewById(R.id.ageComment);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        btnQuestionnaire = (Button) view.findViewById(R.id.btnQuestionnaire);
        groupAdvice = view.findViewById(R.id.group_confidence);
        Drawable imgSync = ContextCompat.getDrawable(context, R.drawable.btn_questionnaire);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to a
        // square of drawableBound pixels; without this the icon would have empty bounds and would
        // not appear.
        imgSync.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.drawableBound),  context.getResources().getDimensionPixelSize(R.dimen.drawableBound));
        btnQuestionnaire.setCompoundDrawables(imgSync, null, null, null);

        btnQuestionnaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (arterialAgePresenterListener!=null) {
                    arterialAgePresenterListener.onQuestionnaireClick();
                }
            }
        });

        groupLatestUpdate = view.findViewById(R.id.group_update);
    }

    public void hideQuestionnaireView() {
        btnQuestionnaire.setVisibility(View.GONE);
    }

    public void hideLatestUpdateView() {
        groupLatestUpdate.setVisibility(View.GONE);
    }

    /**
     * A stored latest-update value above zero is formatted with the system date-time format into
     * the sync message; zero or a negative value falls back to the fixed latest_cloud_sync_over_30
     * text.
     */
    private String getLatestUpdateTime() {
        return PreferenceHelper.getInstance().getLatestUpdate()>0? context.getString(R.string.latest_cloud_sync, DateFormatHelper.getSystemDateTimeFormat(context, PreferenceHelper.getInstance().getLatestUpdate())) : context.getString(R.string.latest_cloud_sync_over_30);
    }


    /**
     * Shows "--", hides the age comparison and forces the advice group visible with msg, while the
     * colour level is still computed from measureRecords and the birth in the same way as in
     * updateUI.
     */
    protected void showEmptyUI(String msg) {
        labelUpdateTime.setText(getLatestUpdateTime());
        labelArterialAge.setText("--");
        viewAgeComment.setVisibility(View.GONE);
        groupAdvice.setVisibility(View.VISIBLE);
        labelAdvice.setText(msg);
        int level =  RecordAlgorithmUtil.calculateArterialAgeLevel(RecordAlgorithmUtil.getLatestAge(measureRecords, getQuestionnaireVersion()), RecordAlgorithmUtil.getActualAge(getBirth()));
        updateLevelColor(level);
    }

    /**
     * The update time is refreshed first, and the questionnaire counts as expired when
     * getQuestionnaireVersion() is below the latest version in preferences.
     */
    protected void updateUI() {
        labelUpdateTime.setText(getLatestUpdateTime());
        setArterialAgeLabel(measureRecords, RecordAlgorithmUtil.getLatestAge(measureRecords, getQuestionnaireVersion()), RecordAlgorithmUtil.getActualAge(getBirth()), getQuestionnaireVersion()< PreferenceHelper.getInstance().getQuestionnaireLatestVersion());
    }

    /**
     * Sets only the advice text and applies colour level 1; the visibility of the advice group and
     * the age labels stays as it was.
     */
    protected void showEmptyView(String msg) {
        labelAdvice.setText(msg);
        updateLevelColor(1);
    }

    /**
     * arterialAge comes from RecordAlgorithmUtil.getLatestAge: "NONE" hides the comparison, ">85"
     * is capped, and any other value must parse as a number, or Float.parseFloat throws.
     */
    private void setArterialAgeLabel(ArrayList<MeasureRecord> measureRecords, String arterialAge, int age, boolean isQuestionnaireVerExpired) {
        BigDecimal diff;
        int compareArterialAge = 0;
        boolean isOutOfRange = false;
        if (arterialAge.equals("NONE")) {
            labelArterialAge.setText("--");
            viewAgeComment.setVisibility(View.GONE);
        }
        else {
            viewAgeComment.setVisibility(View.VISIBLE);
            if (arterialAge.equals(">85")) {
                // Example: an actual age of 70 gives compareArterialAge 85 and the label "85.0",
                // so the comment reads 15 years older; an actual age of 90 gives 90, "90.0" and
                // the equal comment.
                compareArterialAge = age>=85? age : 85;
                labelArterialAge.setText((String.format("%.1f", (float)compareArterialAge)));
            }
            else {
                // The label keeps one decimal of the raw value, while the comparison uses the
                // integer from MathUtils.getIntRoundingValue, so the shown age and the stated
                // difference can differ in the fraction.
                compareArterialAge = MathUtils.getIntRoundingValue(arterialAge, 0);
                labelArterialAge.setText((String.format("%.1f", Float.parseFloat(arterialAge))));
            }

            // Both operands are integers, so diff.intValue() below is exact.
            BigDecimal compareValue1 = new BigDecimal(compareArterialAge);
            BigDecimal compareValue2 = new BigDecimal(age);
            diff = compareValue1.subtract(compareValue2);
            // A negative actual age is checked before the difference, so it always gives the
            // out-of-range text and later hides the advice group, unless the expired-questionnaire
            // or empty-list rule applies first.
            if (age < 0) {
                isOutOfRange = true;
                labelCompareComment.setText(context.getString(R.string.age_out_of_range));
            }
            else if (diff.intValue()>0){
                labelCompareComment.setText(Html.fromHtml(context.getString(R.string.compare_age_older, String.valueOf(Math.abs(diff.intValue())))));
            }
            else if (diff.intValue()<0){
                labelCompareComment.setText(Html.fromHtml(context.getString(R.string.compare_age_younger, String.valueOf(Math.abs(diff.intValue())))));
            }
            else {
                labelCompareComment.setText(context.getString(R.string.compare_age_equal));
            }
        }

        // level and accuracy are computed even for "NONE", because the colours below are applied
        // in every case.
        int level =  RecordAlgorithmUtil.calculateArterialAgeLevel(arterialAge, age);
        // accuracy is derived from the value MeasureRecordFilterUtil.getMeasureTimes returns for
        // this list with -14.
        int accuracy = RecordAlgorithmUtil.calculateArterialAgeAccuracyLevel(MeasureRecordFilterUtil.getMeasureTimes(measureRecords, -14));
        // The advice rules are checked in priority order and only the first match applies: expired
        // questionnaire, no records, out-of-range age, accuracy level 3, then level 0 hides the
        // advice and any other level shows its level message.
        if (isQuestionnaireVerExpired) {
            groupAdvice.setVisibility(View.VISIBLE);
            labelAdvice.setText(context.getString(R.string.msg_update_questionnaire));
        }
        else if (measureRecords.isEmpty()) {
            groupAdvice.setVisibility(View.VISIBLE);
            labelAdvice.setText(context.getString(R.string.msg_start_measure));
        }
        else if (isOutOfRange) {
            groupAdvice.setVisibility(View.GONE);
        }
        else if (accuracy==3) {
            groupAdvice.setVisibility(View.VISIBLE);
            String msg = RangeColorUtil.getLevelArterialAgeAccuracyAdviceString(accuracy, context, age);
            labelAdvice.setText(msg);
        }
        else if (level==0) {
            groupAdvice.setVisibility(View.GONE);
        }
        else {
            groupAdvice.setVisibility(View.VISIBLE);
            String msg = RangeColorUtil.getLevelArterialAgeAdviceString(level, context, age);
            labelAdvice.setText(msg);
        }
        // The colours follow level even when the advice text came from the questionnaire,
        // empty-list or accuracy rule.
        updateLevelColor(level);
    }

    /**
     * Every level-dependent colour, icon and background on the screen is set here from
     * RangeColorUtil, so a new level-styled widget has to be added here to change with the level.
     */
    private void updateLevelColor(int level) {
        labelCompareComment.setTextColor(RangeColorUtil.getAgeCommentLevelColor(level, context));
        labelArterialAge.setTextColor(RangeColorUtil.getAgeLabelLevelColor(level, context));
        labelArterialAgeUnit.setTextColor(RangeColorUtil.getAgeLabelLevelColor(level, context));
        imgAdvice.setImageResource(RangeColorUtil.getAgeAdviceLevelIcon(level, context));
        labelAdvice.setTextColor(RangeColorUtil.getAdviceDarkColor(level, context));
        labelUpdateTime.setTextColor(RangeColorUtil.getAgeAdviceLevelColor(level, context));
        btnQuestionnaire.setBackgroundResource(RangeColorUtil.getButtonLevelIcon(level, context));
        imgUpdate.setImageResource(RangeColorUtil.getSyncLevelIcon(level, context));
        viewRoot.setBackground(RangeColorUtil.getLevelColorPanel(level, context));
    }
}
