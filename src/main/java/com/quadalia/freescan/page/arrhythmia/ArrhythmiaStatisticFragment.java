/*
 * Shows the arrhythmia statistics panel: tachycardia, bradycardia, AFib and other percentages, an
 * arc chart, advice text and a since-date. Colors follow the computed status level.
 * prepareRecordData computes statistics from non-future, non-warning official records and feeds
 * the resulting display object to updateUI. It reloads on start, on EventBus cloud-sync events,
 * and on the ACTION_UPDATE_RECORD broadcast that ArrhythmiaFragment sends after edits and
 * deletions. Both listeners are registered in onStart and removed in onStop.
 */
package com.quadalia.freescan.page.arrhythmia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.ArrhythmiaRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.statistics.ArrhythmiaStatistics;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.RangeColorUtil;
import com.quadalia.freescan.view.PercentageArcView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

public class ArrhythmiaStatisticFragment extends FragmentBase {

    /**
     * Filled with the records chosen by recordFilter; the statistics themselves use a separate
     * list in prepareRecordData.
     */
    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<>();

    private RecordFilter recordFilter;

    private TextView labelTachycardia, labelBradycardia, labelAfib, labelOthers, labelSymptoms, labelSinceDate, labelUnit;

    private TextView labelTitleTachycardia, labelTitleBradycardia, labelTitleAfib, labelTitleOthers;

    private TextView labelAdvice;

    private PercentageArcView percentageArcView;
    private View indicatorTachycardia, indicatorBradycardia, indicatorAfib, indicatorOthers;
    private ImageView imgInfo;

    private View root;

    public static ArrhythmiaStatisticFragment newInstance() {
        return new ArrhythmiaStatisticFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here with the same values as ArrhythmiaFragment's default filter.
        recordFilter = new RecordFilter(false, 30, -1, true, true, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_arrhythmia_chart, container, false);

        labelTachycardia    = (TextView) view.findViewById(R.id.numTachycardia);
        labelBradycardia    = (TextView) view.findViewById(R.id.numBradycardia);
        labelAfib           = (TextView) view.findViewById(R.id.numAfib);
        labelOthers         = (TextView) view.findViewById(R.id.numOthers);
        labelSymptoms       = (TextView) view.findViewById(R.id.label_arrhy_number);
        labelSinceDate      = (TextView) view.findViewById(R.id.labelSinceDate);
        percentageArcView   = (PercentageArcView) view.findViewById(R.id.arrhyChart);
        labelTitleTachycardia   = (TextView) view.findViewById(R.id.titleTachycardia);
        labelTitleBradycardia   = (TextView) view.findViewById(R.id.titleBradycardia);
        labelTitleAfib          = (TextView) view.findViewById(R.id.titleAfib);
        labelTitleOthers        = (TextView) view.findViewById(R.id.titleOther);
        labelAdvice             = (TextView) view.findViewById(R.id.labelAdvice);
        labelUnit               = (TextView) view.findViewById(R.id.label_arrhy_unit);
        indicatorTachycardia    = view.findViewById(R.id.indicatorTachycardia);
        indicatorBradycardia    = view.findViewById(R.id.indicatorBradycardia);
        indicatorAfib           = view.findViewById(R.id.indicatorAfib);
        indicatorOthers         = view.findViewById(R.id.indicatorOther);
        imgInfo                 = (ImageView) view.findViewById(R.id.imgInfo);

        root = view.findViewById(R.id.pageRoot);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Data is loaded before the listeners are registered, and both listeners are unregistered
        // in onStop, so updates arrive only while started.
        prepareRecordData();
        EventBus.getDefault().register(this);

        registerReceiver();

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceiver();
    }


    public void onEventMainThread(CloudSyncFinishEvent event) {
        prepareRecordData();
    }

    private void prepareRecordData() {

        measureRecords.clear();



        // Official records feed two lists: the statistics use the non-warning, non-future ones,
        // and the displayed records are selected by recordFilter plus ArrhythmiaRecordFilter.
        ArrayList<MeasureRecord> allOfficialRecords = MeasureRecordFilterUtil.getOfficialComputeRecords(MeasureRecordManager.getInstance().getAllRecords());
        ArrayList<MeasureRecord> recordsToCalculate = MeasureRecordFilterUtil.getNonFutureRecords(MeasureRecordFilterUtil.getNonWarningRecords(allOfficialRecords));
        ArrayList<MeasureRecord> recordsToDisplay = MeasureRecordFilterUtil.getRecordsByFilter(allOfficialRecords, recordFilter, new ArrhythmiaRecordFilter());

        ArrhythmiaStatistics arrhythmiaStats = new ArrhythmiaStatistics();
        arrhythmiaStats.calculateStatistics(recordsToCalculate);

        measureRecords.addAll(recordsToDisplay);
        updateUI(arrhythmiaStats.getDisplay(getContext()));


        Calendar calendar = Calendar.getInstance();
        // Moves back duration minus one days, so today counts as the first day: with a duration of
        // 30 the date goes back 29 days.
        calendar.add(Calendar.DAY_OF_MONTH, recordFilter.duration * -1 + 1);
        labelSinceDate.setText(getString(R.string.statistic_since, DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(), calendar.getTimeInMillis())));
    }


    /**
     * Copies the prepared display strings into the labels and chart, then recolors everything for
     * the display's status level.
     */
    private void updateUI(ArrhythmiaStatistics.StatisticsDisplay display) {
        labelTachycardia.setText(display.percentageTachycardia);
        labelBradycardia.setText(display.percentageBradycardia);
        labelAfib.setText(display.percentageAfib);
        labelOthers.setText(display.percentageOthers);
        labelSymptoms.setText(display.occurrence);
        percentageArcView.setPercentages(display.percentageList, display.statusLevel);
        updateLevel(display.statusLevel);
        labelAdvice.setText(display.advice);
    }


    /**
     * Every color, background and icon here comes from RangeColorUtil keyed by the same
     * statusLevel, so the whole panel switches look together.
     */
    private void updateLevel(int statusLevel ) {

        labelSymptoms.setTextColor(   RangeColorUtil.getArrhythmiaValueColor(statusLevel, getContext()));
        labelSinceDate.setTextColor(  RangeColorUtil.getSinceDateColor(statusLevel, getContext()));
        labelTitleTachycardia.setTextColor(     RangeColorUtil.getArrhythmiaLabelColor(statusLevel, getContext()));
        labelTitleBradycardia.setTextColor(     RangeColorUtil.getArrhythmiaLabelColor(statusLevel, getContext()));
        labelTitleAfib.setTextColor(            RangeColorUtil.getArrhythmiaLabelColor(statusLevel, getContext()));
        labelTitleOthers.setTextColor(          RangeColorUtil.getArrhythmiaLabelColor(statusLevel, getContext()));
        labelTachycardia.setTextColor(    RangeColorUtil.getArrhythmiaLabelColor(statusLevel, getContext()));
        labelBradycardia.setTextColor(    RangeColorUtil.getArrhythmiaLabelColor(statusLevel, getContext()));
        labelAfib.setTextColor(           RangeColorUtil.getArrhythmiaLabelColor(statusLevel, getContext()));
        labelOthers.setTextColor(         RangeColorUtil.getArrhythmiaLabelColor(statusLevel, getContext()));
        labelUnit.setTextColor(         RangeColorUtil.getArrhythmiaLabelColor(statusLevel, getContext()));
        indicatorTachycardia.setBackground(RangeColorUtil.getTachyIndicatorColor(statusLevel, getContext()));
        indicatorBradycardia.setBackground(RangeColorUtil.getBradyIndicatorColor(statusLevel, getContext()));
        indicatorAfib.setBackground(       RangeColorUtil.getAfibIndicatorColor(statusLevel, getContext()));
        indicatorOthers.setBackground(     RangeColorUtil.getOtherIndicatorColor(statusLevel, getContext()));
        labelAdvice.setTextColor(  RangeColorUtil.getAdviceDarkColor(statusLevel, getContext()));
        imgInfo.setImageResource(               RangeColorUtil.getAgeAdviceLevelIcon(statusLevel, getContext()));
        root.setBackground(RangeColorUtil.getLevelColorPanel(statusLevel, getContext()));

    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Tracks the receiver state so that onStart and onStop can run in any repeated order without
     * registering twice or unregistering a receiver that is not registered, which Android rejects
     * with an IllegalArgumentException.
     */
    private boolean isRegistered = false;
    private void registerReceiver() {

        if(isRegistered) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quadalia.freescan.ACTION_UPDATE_RECORD");
        getContext().registerReceiver(receiver, filter);
        isRegistered = true;
    }

    private void unregisterReceiver() {

        if(!isRegistered) return;

        getContext().unregisterReceiver(receiver);
        isRegistered = false;
    }

    /**
     * Reloads the statistics when a record was edited or deleted elsewhere; the action check
     * matches the single action in the registered filter.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.quadalia.freescan.ACTION_UPDATE_RECORD")) {

                prepareRecordData();
            }
        }
    };
}
