/*
 * prepareRecordData takes every stored record and keeps only official compute records that are not
 * in the future and carry no warning. It then applies the blood-pressure RecordFilter and reduces
 * the result to one average record per day. The chart receives that list with the window start and
 * length. The work runs on every onStart and again on each record or sync event while registered.
 */
package com.quadalia.freescan.page.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.BpRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.view.BpChartView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Chart page of the user's own blood pressure: daily means over the filter window, the personal
 * twin of BpChartFriendFragment. While started it redraws on new device records and cloud syncs.
 */
public class BpChartFragment extends FragmentBase {
    private BpChartView bpChartView;
    private TextView labelSinceDate;
    private RecordFilter recordFilter;

    public static BpChartFragment newInstance() {
        return new BpChartFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter is created once per fragment instance, so the window length read in
        // prepareRecordData stays the same each time the page restarts.
        recordFilter = new RecordFilter(true, 30, -1, true, true, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_daily_average_chart, container, false);
        bpChartView = (BpChartView) view.findViewById(R.id.bpChart);
        labelSinceDate = (TextView) view.findViewById(R.id.labelSinceDate);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Data is recomputed before registering, so the chart is current even though events posted
        // while the page was stopped were missed. This runs after onCreateView, so both views
        // exist.
        prepareRecordData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // This pairs with the register call in onStart. Afterwards, no event can reach
        // prepareRecordData while the page is stopped.
        EventBus.getDefault().unregister(this);
    }

    private void prepareRecordData() {
        // The day averaging comes last, so each daily mean uses only records that passed every
        // earlier filter.
        ArrayList<MeasureRecord> records = MeasureRecordFilterUtil.getOfficialComputeRecords(MeasureRecordManager.getInstance().getAllRecords());
        records = MeasureRecordFilterUtil.getNonFutureRecords(records);
        records = MeasureRecordFilterUtil.getNonWarningRecords(records);
        records = MeasureRecordFilterUtil.getRecordsByFilter(records, recordFilter, new BpRecordFilter());
        records = MeasureRecordFilterUtil.getAverageRecordsByDay(records);

        // today counts as day one of the window, at 00:00
        Calendar sinceDateCal = Calendar.getInstance();
        // Example: with a duration of 30 on March 30, this adds -29 days and the window starts
        // March 1 at 00:00. That covers 30 calendar days including today.
        sinceDateCal.add(Calendar.DAY_OF_MONTH, (recordFilter.duration * -1) + 1);
        sinceDateCal.set(Calendar.HOUR_OF_DAY, 0);
        sinceDateCal.set(Calendar.MINUTE, 0);
        sinceDateCal.set(Calendar.SECOND, 0);
        sinceDateCal.set(Calendar.MILLISECOND, 0);
        bpChartView.setMeasureRecord(records, sinceDateCal.getTime(), recordFilter.duration);
        // The label formats the same instant the chart receives as its start, so the two always
        // agree.
        labelSinceDate.setText(getString(R.string.average_since,
                DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(), sinceDateCal.getTimeInMillis())));
    }

    /**
     * The onEventMainThread name makes EventBus deliver on the main thread, which allows the views
     * to be touched here.
     */
    public void onEventMainThread(FreeScanGetRecordEvent event) {
        prepareRecordData();
    }

    public void onEventMainThread(CloudSyncFinishEvent event) {
        prepareRecordData();
    }
}
