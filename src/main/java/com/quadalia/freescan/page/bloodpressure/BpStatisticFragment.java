/*
 * Shows the user's average systolic, diastolic and pulse values over a recent window of days,
 * coloring the two pressure values by level. Each onStart rebuilds the figures from all stored
 * records. It then subscribes to the event bus and to a broadcast action, so a fetched record, a
 * finished cloud sync or an update broadcast rebuilds them again. onStop undoes both
 * subscriptions. The average is taken over the daily averages produced by MeasureRecordFilterUtil,
 * not over the raw readings.
 */
package com.quadalia.freescan.page.bloodpressure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.BpRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.BpAvgUtil;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.RangeColorUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BpStatisticFragment extends FragmentBase {
    private TextView labelSys;
    private TextView labelDia;
    private TextView labelPulse;


    private TextView labelSinceDate;

    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<MeasureRecord>();
    private RecordFilter recordFilter;
    /**
     * Guards the receiver so repeated onStart/onStop pairs register and unregister it at most once
     * each; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean isRegistered = false;

    public BpStatisticFragment() {
    }

    public static BpStatisticFragment newInstance() {
        BpStatisticFragment fragment = new BpStatisticFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordFilter = new RecordFilter(true, 30, -1, true, true, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_daily_average_statistic, container, false);
        labelSys = (TextView) view.findViewById(R.id.labelSys);
        labelDia = (TextView) view.findViewById(R.id.labelDia);
        labelPulse = (TextView) view.findViewById(R.id.labelPulse);
        labelSinceDate = (TextView) view.findViewById(R.id.labelSinceDate);
        TextView bpTitle = (TextView) view.findViewById(R.id.bp_entire);
        // The title view may be absent from the layout; when present it shows the localized
        // systolic and diastolic names joined by a slash.
        if (bpTitle != null) {
            bpTitle.setText(getString(R.string.sys_localized) + "/" + getString(R.string.dia_localized));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted before the registration below are not received, so this explicit load
        // covers the state up to that point.
        prepareRecordData();
        EventBus.getDefault().register(this);
        registerReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart, so no event or broadcast triggers a rebuild while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
        unregisterReceiver();
    }

    private void prepareRecordData() {
        // Cleared first so each rebuild replaces the previous daily averages instead of appending
        // to them.
        measureRecords.clear();
        ArrayList<MeasureRecord> tmpRecords = MeasureRecordManager.getInstance().getAllRecords();
        tmpRecords = MeasureRecordFilterUtil.getRecordsByFilter(tmpRecords, recordFilter, new BpRecordFilter());
        // Collapses the filtered readings to daily averages, which calAvgBp then averages again.
        tmpRecords = MeasureRecordFilterUtil.getAverageRecordsByDay(tmpRecords);
        measureRecords.addAll(tmpRecords);

        updateUI();
    }

    private void updateUI() {
        BpAvgUtil.BpAverageObject bpAverageObject = calAvgBp(measureRecords);
        // An empty window gives no average, so the labels show "--" and both pressure labels take
        // the color for level 1.
        if (null == bpAverageObject) {
            labelSys.setText("--");
            labelDia.setText("--");
            labelPulse.setText("--");

            labelSys.setTextColor(RangeColorUtil.getStatisticLevelColor(1, getContext()));
            labelDia.setTextColor(RangeColorUtil.getStatisticLevelColor(1, getContext()));
        } else {
            labelSys.setText(String.valueOf(bpAverageObject.AVG_SBP));
            labelDia.setText(String.valueOf(bpAverageObject.AVG_DBP));
            // Pulse text is shown but not colored, and the pwv value passed into the average
            // object is not displayed.
            labelPulse.setText(String.valueOf(bpAverageObject.AVG_PULSE));

            labelSys.setTextColor(RangeColorUtil.getStatisticLevelColor(
                    RecordAlgorithmUtil.calculateSYSLevel(bpAverageObject.AVG_SBP), getContext()));
            labelDia.setTextColor(RangeColorUtil.getStatisticLevelColor(
                    RecordAlgorithmUtil.calculateDIALevel(bpAverageObject.AVG_DBP), getContext()));
        }
        Calendar sinceDateCal = Calendar.getInstance();
        // Example: with duration 30 the date shown is 29 days before today; unlike the chart
        // fragment, the time of day is not cleared here.
        sinceDateCal.add(Calendar.DAY_OF_MONTH, (recordFilter.duration * -1) + 1);
        labelSinceDate.setText(getString(R.string.average_since,
                DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(),
                        sinceDateCal.getTimeInMillis())));
    }

    private static BpAvgUtil.BpAverageObject calAvgBp(List<MeasureRecord> measureRecords) {
        // Returning null keeps calcAverageValues from being called with an empty list and tells
        // updateUI to show placeholders.
        if (measureRecords.isEmpty()) {
            return null;
        }
        MeasureRecord measureRecord = MeasureRecordFilterUtil.calcAverageValues(measureRecords);
        return new BpAvgUtil.BpAverageObject(measureRecord.getSbp(), measureRecord.getDbp(), measureRecord.getHr(), measureRecord.getPwv());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The event bus delivers onEventMainThread handlers on the main thread, so the views can be
     * updated directly here.
     */
    public void onEventMainThread(FreeScanGetRecordEvent event) {
        prepareRecordData();
    }

    public void onEventMainThread(CloudSyncFinishEvent event) {
        prepareRecordData();
    }

    private void registerReceiver() {
        if (!isRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_RECORD");
            getContext().registerReceiver(receiver, intentFilter);
            isRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (isRegistered) {
            getContext().unregisterReceiver(receiver);
            isRegistered = false;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds only for the update action that registerReceiver subscribed to.
            if (intent.getAction().equals("com.quadalia.freescan.ACTION_UPDATE_RECORD")) {
                prepareRecordData();
            }
        }
    };

}
