/*
 * Friend version of the statistic page: it shows average systolic, diastolic and pulse values from
 * a friend's shared records over a recent window, coloring the pressure values by level. onCreate
 * looks up the friend's shared data from the "friend_uid" argument. Each onStart copies the
 * friend's records once retrieval has finished and then recomputes the figures. Unlike the
 * personal statistic page, it subscribes to no events, so the numbers change only when the
 * fragment starts again.
 */
package com.quadalia.freescan.page.bloodpressure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.BpRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.BpAvgUtil;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.RangeColorUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BpStatisticFriendFragment extends FragmentBase {
    private TextView labelSys;
    private TextView labelDia;
    private TextView labelPulse;

    private TextView labelSinceDate;

    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<MeasureRecord>();
    private RecordFilter recordFilter;
    private FriendsDataManager friendsDataManager;

    private FriendData friendData;
    /**
     * Stays empty until updateData finds a finished retrieval; in that case the page shows "--"
     * placeholders.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<MeasureRecord>();

    public BpStatisticFriendFragment() {
    }

    public static BpStatisticFriendFragment newInstance() {
        BpStatisticFriendFragment fragment = new BpStatisticFriendFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordFilter = new RecordFilter(true, 30, -1, true, true, false);
        // Needs arguments carrying "friend_uid", as BpListPagerAdapter sets them, and a context
        // from getContext(), which is available once the fragment is attached.
        initComponent();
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
        if (bpTitle != null) {
            bpTitle.setText(getString(R.string.sys_localized) + "/" + getString(R.string.dia_localized));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes friendRecords before computing; otherwise the figures would reflect the
        // records from the previous start.
        updateData();
        prepareRecordData();
    }

    private void initComponent() {
        friendsDataManager = FriendsDataManager.getInstance(getContext());
        // If this returns null, updateData leaves friendRecords empty and the page keeps its
        // placeholders.
        friendData = friendsDataManager.getFriendSharedData(
                getArguments().getString("friend_uid"));
    }

    private void prepareRecordData() {
        // Cleared first so repeated starts replace the previous daily averages instead of
        // appending to them.
        measureRecords.clear();
        ArrayList<MeasureRecord> tmpRecords = MeasureRecordFilterUtil.getRecordsByFilter(getMeasureRecords(),
                recordFilter, new BpRecordFilter());
        // calAvgBp averages these daily entries, not the raw readings.
        tmpRecords = MeasureRecordFilterUtil.getAverageRecordsByDay(tmpRecords);
        measureRecords.addAll(tmpRecords);

        updateUI();
    }
    private void updateUI() {
        BpAvgUtil.BpAverageObject bpAverageObject = calAvgBp(measureRecords);
        // When no record is in the window, the labels show placeholders and both pressure labels
        // take the color for level 1.
        if (null == bpAverageObject) {
            labelSys.setText("--");
            labelDia.setText("--");
            labelPulse.setText("--");

            labelSys.setTextColor(RangeColorUtil.getStatisticLevelColor(1, getContext()));
            labelDia.setTextColor(RangeColorUtil.getStatisticLevelColor(1, getContext()));
        } else {
            labelSys.setText(String.valueOf(bpAverageObject.AVG_SBP));
            labelDia.setText(String.valueOf(bpAverageObject.AVG_DBP));
            labelPulse.setText(String.valueOf(bpAverageObject.AVG_PULSE));

            labelSys.setTextColor(RangeColorUtil.getStatisticLevelColor(
                    RecordAlgorithmUtil.calculateSYSLevel(bpAverageObject.AVG_SBP), getContext()));
            labelDia.setTextColor(RangeColorUtil.getStatisticLevelColor(
                    RecordAlgorithmUtil.calculateDIALevel(bpAverageObject.AVG_DBP), getContext()));
        }
        Calendar sinceDateCal = Calendar.getInstance();
        // Example: with duration 30 the date shown is 29 days before today, the first day of a
        // 30-day window that counts today.
        sinceDateCal.add(Calendar.DAY_OF_MONTH, (recordFilter.duration * -1) + 1);
        labelSinceDate.setText(getString(R.string.average_since,
                DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(),
                        sinceDateCal.getTimeInMillis())));
    }
    private static BpAvgUtil.BpAverageObject calAvgBp(List<MeasureRecord> measureRecords) {
        // Null tells updateUI to show placeholders and keeps calcAverageValues from being called
        // with an empty list.
        if (measureRecords.isEmpty()) {
            return null;
        }
        MeasureRecord measureRecord = MeasureRecordFilterUtil.calcAverageValues(measureRecords);
        return new BpAvgUtil.BpAverageObject(measureRecord.getSbp(), measureRecord.getDbp(), measureRecord.getHr(), measureRecord.getPwv());
    }
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        // Unlike the chart friend fragment, no getOfficialComputeRecords step is applied here;
        // only future-dated and warning records are removed.
        ArrayList<MeasureRecord> tempRecords = friendRecords;
        tempRecords = MeasureRecordFilterUtil.getNonFutureRecords(tempRecords);
        tempRecords = MeasureRecordFilterUtil.getNonWarningRecords(tempRecords);
        return tempRecords;
    }

    public void updateData(){
        // status 3: the friend's records have been retrieved
        if(friendData != null && friendData.retrieveRecordStatus == 3) {
            // Replaces the list reference, and prepareRecordData rebuilds from it on each call.
            friendRecords = friendData.getMeasureRecords();
        }
    }
}
