/*
 * Shows a chart of a friend's blood-pressure daily averages over a recent window, with a label
 * giving the window's start date. onCreate looks up the friend's shared data from the "friend_uid"
 * argument. Each onStart copies the friend's records once retrieval has finished, then rebuilds
 * the chart. Records are first filtered to official, non-future and non-warning ones, then passed
 * through the record filter with a blood-pressure filter, then collapsed to daily averages.
 */
package com.quadalia.freescan.page.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.BpRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.view.BpChartView;

import java.util.ArrayList;
import java.util.Calendar;

public class BpChartFriendFragment extends FragmentBase {
    private BpChartView bpChartView;
    private TextView labelSinceDate;

    /**
     * Holds the daily averages from the last prepareRecordData call, and is cleared and refilled
     * on each call.
     */
    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<MeasureRecord>();
    private RecordFilter recordFilter;

    private FriendsDataManager friendsDataManager;
    private FriendData friendData;
    /**
     * Starts empty, so until the friend's data reports a finished retrieval the chart is built
     * from no records.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<MeasureRecord>();

    public BpChartFriendFragment() {
    }

    public static BpChartFriendFragment newInstance() {
        BpChartFriendFragment fragment = new BpChartFriendFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its duration field sets both the start date and the span passed to the chart in
        // prepareRecordData.
        recordFilter = new RecordFilter(true, 30, -1, true, true, false);
        // Runs in onCreate, so the arguments must already carry "friend_uid", as
        // BpListPagerAdapter sets them; getArguments() is null if no arguments were set, and then
        // this lookup fails.
        initComponent();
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
        // updateData must run first so prepareRecordData sees the friend's latest records; in the
        // reverse order the chart would show the state from the previous start.
        updateData();
        prepareRecordData();
    }

    private void initComponent() {
        friendsDataManager = FriendsDataManager.getInstance(getContext());
        // updateData tolerates a null result here by leaving friendRecords as it is.
        friendData = friendsDataManager.getFriendSharedData(
                getArguments().getString("friend_uid"));
    }

    private void prepareRecordData() {
        // Cleared first so a second onStart replaces the previous daily averages instead of
        // appending to them.
        measureRecords.clear();
        ArrayList<MeasureRecord> tmpRecords = MeasureRecordFilterUtil.getRecordsByFilter(getMeasureRecords(),
                recordFilter, new BpRecordFilter());
        tmpRecords = MeasureRecordFilterUtil.getAverageRecordsByDay(tmpRecords);
        measureRecords.addAll(tmpRecords);
        Calendar sinceDateCal = Calendar.getInstance();
        // Example: with duration 30 this steps back 29 days, so today plus the 29 days before it
        // make a 30-day window.
        sinceDateCal.add(Calendar.DAY_OF_MONTH, (recordFilter.duration * -1) + 1);
        // Clearing the time fields puts the start at midnight of that first day, giving the chart
        // a day boundary as its start.
        sinceDateCal.set(Calendar.HOUR_OF_DAY, 0);
        sinceDateCal.set(Calendar.MINUTE, 0);
        sinceDateCal.set(Calendar.SECOND, 0);
        sinceDateCal.set(Calendar.MILLISECOND, 0);
        bpChartView.setMeasureRecord(tmpRecords, sinceDateCal.getTime(), recordFilter.duration);
        labelSinceDate.setText(getString(R.string.average_since,
                DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(),
                        sinceDateCal.getTimeInMillis())));
    }

    protected ArrayList<MeasureRecord> getMeasureRecords() {
        // Unlike the statistic friend fragment, this first keeps only the records
        // getOfficialComputeRecords returns, and then drops future-dated and warning records.
        ArrayList<MeasureRecord> tempRecords = MeasureRecordFilterUtil.getOfficialComputeRecords(friendRecords);
        tempRecords = MeasureRecordFilterUtil.getNonFutureRecords(tempRecords);
        tempRecords = MeasureRecordFilterUtil.getNonWarningRecords(tempRecords);
        return tempRecords;
    }

    public void updateData(){
        // status 3: the friend's records have been retrieved
        if(friendData != null && friendData.retrieveRecordStatus == 3) {
            friendRecords = friendData.getMeasureRecords();
        }
    }
}
