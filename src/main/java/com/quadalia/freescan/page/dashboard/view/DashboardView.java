/*
 * Inflates the dashboard layout and fills its cards for blood pressure, pulse, rPWV, arterial age,
 * AFib and arrhythmia. getView must run first, because it finds every view and connects taps to a
 * DashboardViewListener. updateUI filters the records, draws each card and then applies the lock
 * state from setLockEnabled. resetUI puts every card back to "--". updateViewLocalization reloads
 * static titles and units from string resources.
 */
package com.quadalia.freescan.page.dashboard.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.statistics.AFibStatistics;
import com.quadalia.freescan.statistics.ArrhythmiaStatistics;
import com.quadalia.freescan.util.BpAvgUtil;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.RangeColorUtil;

import java.util.ArrayList;

public class DashboardView {
    private Context context;
    /**
     * Chooses between VISIBLE and INVISIBLE for the update-time group. INVISIBLE keeps its space
     * in the layout.
     */
    private boolean showUpdateTime;

    private View btnPwv, btnBpLatest, btnArterialAge, btnAfib, btnArrhythmia;
    private TextView labelLatestSys, labelLatestDia, labelPulseLatest, labelPwv, labelAfib, labelArrhythmia, labelAge, labelAgeUnit;
    private View dividerAge;
    private TextView titleAge;

    private View lockAFib, lockArrhy;

    private View viewArterialAgeValue;
    private View viewPWVLevel;
    private View viewAFibLevel;
    private View viewArrhyLevel;

    private View groupUpdateTime;
    private TextView labelUpdateTime;

    private Toolbar toolbar;

    private DashboardViewListener dashboardViewListener;

    /**
     * Read only by setEnableLock at the end of updateUI, so calling setLockEnabled alone changes
     * nothing on screen until the next updateUI.
     */
    private boolean enableLock = false;

    public DashboardView(Context context, boolean showUpdatedText){
        this.context = context;
        showUpdateTime = showUpdatedText;
    }

    /**
     * Every view field is null until this runs, so the update and reset methods must be called
     * after it.
     */
    public View getView(LayoutInflater inflater, ViewGroup container){
        View rootView = inflater.inflate(R.layout.view_dashboard, container, false);

        initView(rootView);

        return rootView;
    }

    public void setDashboardViewListener(DashboardViewListener listener){
        dashboardViewListener = listener;
    }

    public Toolbar getToolbar(){
        return toolbar;
    }


    private void initView(View rootView){
        btnPwv = rootView.findViewById(R.id.dashboard_pwv_group);
        btnBpLatest = rootView.findViewById(R.id.dashboard_latest_bp_group);
        btnAfib = rootView.findViewById(R.id.dashboard_afib_group);
        btnArrhythmia = rootView.findViewById(R.id.dashboard_arrhyth_group);

        labelPwv = (TextView) rootView.findViewById(R.id.label_pwv);
        labelLatestSys = (TextView) rootView.findViewById(R.id.label_latest_sys);
        labelLatestDia = (TextView) rootView.findViewById(R.id.label_latest_dia);
        labelPulseLatest = (TextView) rootView.findViewById(R.id.label_pulse_latest);
        labelAfib = (TextView) rootView.findViewById(R.id.dashboard_afib);
        labelArrhythmia = (TextView) rootView.findViewById(R.id.dashboard_arrhyth);

        viewArterialAgeValue = rootView.findViewById(R.id.root_view);
        viewPWVLevel = rootView.findViewById(R.id.rPWVLevel);
        viewAFibLevel = rootView.findViewById(R.id.view_afib_range);
        viewArrhyLevel = rootView.findViewById(R.id.view_arrhyth_range);

        TextView bpEntireTitle = (TextView) rootView.findViewById(R.id.bp_entire);
        // The null check lets a layout without this title still inflate.
        if(bpEntireTitle != null){
            bpEntireTitle.setText(context.getString(R.string.sys_localized) +"/"+context.getString(R.string.dia_localized));
        }

        btnArterialAge = rootView.findViewById(R.id.view_age);
        dividerAge = rootView.findViewById(R.id.divider_arterial_age);
        titleAge = (TextView) rootView.findViewById(R.id.title_arterial_age);
        labelAge = (TextView) rootView.findViewById(R.id.dashboard_age);
        labelAgeUnit = (TextView) rootView.findViewById(R.id.dashboard_age_unit);

        labelUpdateTime = (TextView) rootView.findViewById(R.id.labelLatestUpdateTime);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        lockAFib = rootView.findViewById(R.id.afibLock);
        lockArrhy = rootView.findViewById(R.id.arrhyLock);

        groupUpdateTime = rootView.findViewById(R.id.update_time_group);
        groupUpdateTime.setVisibility(showUpdateTime ? View.VISIBLE : View.INVISIBLE);

        // The click handlers call dashboardViewListener without a null check, so
        // setDashboardViewListener must be called before the user can tap a card.
        setOnItemClickListener();


        lockAFib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntroduceDialog(R.string.intro_afib_lock);
            }
        });

        lockArrhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntroduceDialog(R.string.intro_arrhy_lock);
            }
        });

    }

    /**
     * intro is a string resource id. The dialog shows only the inflated layout, with no builder
     * buttons.
     */
    protected void showIntroduceDialog(int intro) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_intro, null);

        TextView description = (TextView) dialogView.findViewById(R.id.description);
        description.setText(intro);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setOnItemClickListener(){
        btnPwv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardViewListener.onItemPwvClicked();
            }
        });

        btnBpLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dashboardViewListener.onItemBpLatestClicked();
            }
        });

        btnArterialAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dashboardViewListener.onItemArterialAgeClicked();
            }
        });

        btnAfib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dashboardViewListener.onItemAfibClicked();
            }
        });

        btnArrhythmia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dashboardViewListener.onItemArrhythmiaClicked();
            }
        });
    }

    /**
     * Treats element 0 of the 30-day list as the latest record, so it relies on get30DaysRecords
     * keeping newest-first order. The update-time label is refreshed only when records is not
     * empty.
     */
    public void updateUI(ArrayList<MeasureRecord> records, int age, boolean isMale, int questVersion){
        if(records.isEmpty()){
            resetUI();
        } else{


            ArrayList<MeasureRecord> recordsInLast30 = MeasureRecordFilterUtil.get30DaysRecords(records);

            if(recordsInLast30.isEmpty()){  //empty means none of the records is from the last 30 days.
                labelLatestSys.setText("--");
                labelLatestDia.setText("--");
                // Level 1 colouring is the same neutral colour that resetUI applies.
                labelLatestSys.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(1, context));
                labelLatestDia.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(1, context));
                labelPulseLatest.setText("--");

            } else{
                MeasureRecord latestRecord = recordsInLast30.get(0);
                labelLatestSys.setText(String.valueOf(latestRecord.getSbp()));
                labelLatestDia.setText(String.valueOf(latestRecord.getDbp()));
                labelLatestSys.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(RecordAlgorithmUtil.calculateSYSLevel(latestRecord.getSbp()), context));
                labelLatestDia.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(RecordAlgorithmUtil.calculateDIALevel(latestRecord.getDbp()), context));
                labelPulseLatest.setText(String.valueOf(latestRecord.getHr()));
            }

            // Warning records are left out of every statistic. PWV and AFib use only the last 30
            // days, while arrhythmia counts non-warning records from the whole history.
            ArrayList<MeasureRecord> non_warning_records_in_30days = MeasureRecordFilterUtil.getNonWarningRecords(recordsInLast30);

            setPWV(non_warning_records_in_30days, isMale);
            setAfib(non_warning_records_in_30days);

            ArrayList<MeasureRecord> non_warning_all_records = MeasureRecordFilterUtil.getNonWarningRecords(records);
            setArrhythmia(non_warning_all_records);


            // Arterial age uses all 30-day records, including warning ones.
            String latestArterialAge = RecordAlgorithmUtil.getLatestAge(recordsInLast30, questVersion);
            setArterialAgeLabel(latestArterialAge, age);

            labelUpdateTime.setText(getLatestUpdateTime());
        }

        // Runs after setAfib and setArrhythmia in both branches, because locking hides their level
        // badges. Running it earlier would let those methods show the badges again.
        setEnableLock();
    }


    private String getLatestUpdateTime(){
        String text;
        long updateTime = PreferenceHelper.getInstance().getLatestUpdate();
        // A stored time of zero or less means no sync time is known, so the over-30 message is
        // shown instead.
        if(updateTime > 0){
            text = context.getString(R.string.latest_cloud_sync, DateFormatHelper.getSystemDateTimeFormat(context, PreferenceHelper.getInstance().getLatestUpdate()));
        }
        else {
            text = context.getString(R.string.latest_cloud_sync_over_30);
        }
        return text;
    }

    /**
     * An empty list passes -1.0, which setPWVLabel shows as "--". Otherwise the average PWV from
     * BpAvgUtil is shown.
     */
    private void setPWV(ArrayList<MeasureRecord> records, boolean male){

        if(records.isEmpty()){

            setPWVLabel(-1.0, male);
        }
        else {

            MeasureRecord latestRecord = records.get(0);

            BpAvgUtil.BpAverageObject averageObject = BpAvgUtil.getBpAvg(5, records);
            setPWVLabel(averageObject.AVG_PWV, male);
        }

    }


    private void setAfib(ArrayList<MeasureRecord> records){
        AFibStatistics afib = new AFibStatistics();
        afib.calculatePercentageStatistics(records);

        AFibStatistics.StatisticsDisplay afibDisplay = afib.getDisplay(context);
        labelAfib.setText(afibDisplay.numSymptomsDisplay);

        viewAFibLevel.setBackgroundResource(getLevelRes(afibDisplay.statusLevel));

        // The badge appears only for levels above 1. Level 1 or lower hides it, and the label
        // colour still follows the level.
        if(afibDisplay.statusLevel > 1){
            viewAFibLevel.setBackgroundResource(getLevelRes(afibDisplay.statusLevel));
            viewAFibLevel.setVisibility(View.VISIBLE);
        }
        else {
            viewAFibLevel.setVisibility(View.GONE);
        }

        labelAfib.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(afibDisplay.statusLevel, context));

    }


    private void setArrhythmia(ArrayList<MeasureRecord> records){
        ArrhythmiaStatistics arrhy = new ArrhythmiaStatistics();
        arrhy.calculateStatistics(records);
        ArrhythmiaStatistics.StatisticsDisplay arrhyDisplay = arrhy.getDisplay(context);
        labelArrhythmia.setText(arrhyDisplay.occurrence);

        // Follows the same badge rule as AFib: a level above 1 shows a coloured badge, and
        // anything else hides it.
        if(arrhyDisplay.statusLevel > 1){
            viewArrhyLevel.setBackgroundResource(getLevelRes(arrhyDisplay.statusLevel));
            viewArrhyLevel.setVisibility(View.VISIBLE);
        }
        else {
            viewArrhyLevel.setVisibility(View.GONE);
        }

        labelArrhythmia.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(arrhyDisplay.statusLevel, context));
    }


    /**
     * Passing "NONE" and -1.0 sends the age and PWV cards through their empty branches, so those
     * cards show "--".
     */
    public void resetUI(){
        labelLatestSys.setText("--");
        labelLatestDia.setText("--");
        labelPulseLatest.setText("--");

        setArterialAgeLabel("NONE", -1);
        setPWVLabel(-1.0, false);

        labelAfib.setText("--");
        labelArrhythmia.setText("--");

        viewAFibLevel.setVisibility(View.GONE);
        viewArrhyLevel.setVisibility(View.GONE);
        viewPWVLevel.setVisibility(View.GONE);

        labelLatestSys.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(1, context));
        labelLatestDia.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(1, context));

        labelUpdateTime.setText(context.getString(R.string.latest_cloud_sync_over_30));
    }

    public void enableButtons(boolean isEnable){
        btnPwv.setEnabled(isEnable);
        btnBpLatest.setEnabled(isEnable);
        btnArterialAge.setEnabled(isEnable);
        btnAfib.setEnabled(isEnable);
        btnArrhythmia.setEnabled(isEnable);
    }


    /**
     * -1.0 is an exact sentinel for no value. Otherwise the value is rounded to one decimal place,
     * so 8.46 shows as "8.5", and a level above 1 also shows a badge in that level's colour.
     */
    private void setPWVLabel(double rPWV, boolean male){
        if(rPWV == -1.0){
            labelPwv.setText("--");
            viewPWVLevel.setVisibility(View.GONE);
        }
        else
        {
            labelPwv.setText(String.format("%.1f", rPWV));

            int level = RecordAlgorithmUtil.calculatePwvLevel(rPWV, male);
            if(level > 1){
                viewPWVLevel.setBackgroundResource(getLevelRes(level));
                viewPWVLevel.setVisibility(View.VISIBLE);
            }
            else{
                viewPWVLevel.setVisibility(View.GONE);
            }

            labelPwv.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(level, context));
        }

    }

    /**
     * "NONE" shows "--". ">85" shows the chronological age when it is at least 85, so 90 gives
     * "90.0" and 60 gives "85.0". Any other string must parse as a float. The colour always comes
     * from calculateArterialAgeLevel with the original string.
     */
    private void setArterialAgeLabel(String age, int chronologicalAge){
        if(age.equals("NONE")){
            labelAge.setText("--");
        }
        else {
            if(age.equals(">85")){
                if(chronologicalAge >= 85) {
                    labelAge.setText(String.format("%.1f", (float) chronologicalAge));
                }
                else {
                    labelAge.setText(String.format("%.1f", 85f));
                }
            }
            else {
                labelAge.setText(String.format("%.1f", Float.valueOf(age)));
            }
        }

        setAgeRangeColor(RecordAlgorithmUtil.calculateArterialAgeLevel(age, chronologicalAge));
    }


    /**
     * Applies one colour to the age value, its divider, title and unit, so the whole arterial-age
     * card matches its level.
     */
    private void setAgeRangeColor(int level){
        int labelColor = RangeColorUtil.getDashboardAgeColor(level, context);

        labelAge.setTextColor(labelColor);
        dividerAge.setBackground(new ColorDrawable(labelColor));
        titleAge.setTextColor(labelColor);
        labelAge.setTextColor(labelColor);
        labelAgeUnit.setTextColor(labelColor);
    }

    /**
     * Maps level 1 to green, 2 to yellow and 3 to red. Any other level, such as 0 or 4, falls
     * through to gray.
     */
    private int getLevelRes(int level){
        switch (level){
            case 1:
                return R.drawable.view_level_green;
            case 2:
                return R.drawable.view_level_yellow;
            case 3:
                return R.drawable.view_level_red;
        }
        return R.drawable.view_level_gray;
    }

    public void setLockEnabled(boolean enableLock){
        this.enableLock = enableLock;
    }

    /**
     * When locked, the AFib and arrhythmia cards and their badges are hidden and the lock icons
     * are shown instead. When unlocked, each badge keeps the visibility that setAfib or
     * setArrhythmia gave it.
     */
    private void setEnableLock(){
        lockArrhy.setVisibility(enableLock ? View.VISIBLE : View.GONE);
        lockAFib.setVisibility(enableLock ? View.VISIBLE : View.GONE);

        btnAfib.setVisibility(enableLock ? View.GONE : View.VISIBLE);
        btnArrhythmia.setVisibility(enableLock ? View.GONE : View.VISIBLE);

        viewAFibLevel.setVisibility(enableLock ? View.GONE : viewAFibLevel.getVisibility());

        viewArrhyLevel.setVisibility(enableLock ? View.GONE : viewArrhyLevel.getVisibility());
    }




    /**
     * rootView must be the view returned by getView, since every id is looked up in it. The sync
     * label is refreshed as well, so its date text follows the new language.
     */
    public void updateViewLocalization(View rootView){

        TextView bpEntireTitle = (TextView) rootView.findViewById(R.id.bp_entire);
        bpEntireTitle.setText(context.getString(R.string.sys_localized) +"/"+context.getString(R.string.dia_localized));

        TextView pulseTitle = (TextView) rootView.findViewById(R.id.title_pulse);
        pulseTitle.setText(R.string.pulse);

        TextView rPWVTitle = (TextView) rootView.findViewById(R.id.title_pwv);
        rPWVTitle.setText(R.string.rpwv);

        TextView arrhythmiaTitle = (TextView) rootView.findViewById(R.id.title_arrhythmia);
        arrhythmiaTitle.setText(R.string.arrhythmia);

        TextView arrhyUnit = (TextView) rootView.findViewById(R.id.label_arrhy_unit);
        arrhyUnit.setText(R.string.unit_times);

        TextView afibTitle = (TextView) rootView.findViewById(R.id.title_afib);
        afibTitle.setText(R.string.afib);

        TextView afibUnit = (TextView) rootView.findViewById(R.id.label_afib_unit);
        afibUnit.setText(R.string.unit_times);

        TextView arterialAgeTitle = (TextView) rootView.findViewById(R.id.title_arterial_age);
        arterialAgeTitle.setText(R.string.dashboard_arterial_age);

        TextView ageUnit = (TextView) rootView.findViewById(R.id.dashboard_age_unit);
        ageUnit.setText(R.string.unit_yr);

        labelUpdateTime.setText(getLatestUpdateTime());

    }


    public interface DashboardViewListener{
        void onItemBpLatestClicked();

        void onItemPwvClicked();

        void onItemArterialAgeClicked();

        void onItemAfibClicked();

        void onItemArrhythmiaClicked();
    }
}
