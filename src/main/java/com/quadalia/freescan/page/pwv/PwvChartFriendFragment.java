/*
 * Shows a PWV chart page for a friend's shared records rather than the user's own. onCreate builds
 * a RecordFilter with a duration of 30 and looks up the friend by the "friend_uid" argument. On
 * each onStart, updateData copies the friend's records, and prepareRecordData then filters them.
 * The chart receives averaged, rounded records from the start of the window. The plain average of
 * the filtered records picks a level that sets the advice text and the colors of the label, icon
 * and background.
 */
package com.quadalia.freescan.page.pwv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.PwvRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.BpAvgUtil;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.RangeColorUtil;
import com.quadalia.freescan.view.PwvChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 朋友圖表頁
 */
public class PwvChartFriendFragment extends FragmentBase {

    private RecordFilter recordFilter;
    private FriendData friendData;
    private FriendsDataManager friendsDataManager;
    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<>();

    private PwvChartView pwvChartView;
    private TextView labelSinceDate;
    private TextView labelAdvice;
    private ImageView imgInfo;
    private View root;

    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();

    public static PwvChartFriendFragment newInstance() {
        PwvChartFriendFragment fragment = new PwvChartFriendFragment();
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument, 30, becomes recordFilter.duration, which fixes both the chart's
        // start date and the number of days passed to the chart.
        recordFilter = new RecordFilter(true, 30, -1, true, true, false);
        initComponent();
    }


    private void initComponent() {
        friendsDataManager = FriendsDataManager.getInstance(getContext());
        // The fragment must be created with an arguments Bundle holding "friend_uid"; without any
        // arguments, getArguments() returns null and this line throws.
        String uid = getArguments().getString("friend_uid");
        friendData = friendsDataManager.getFriendSharedData(uid);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.view_pwv_chart, container, false);
        pwvChartView = (PwvChartView) viewRoot.findViewById(R.id.pwvChart);
        labelSinceDate = (TextView) viewRoot.findViewById(R.id.labelSinceDate);
        labelAdvice = (TextView) viewRoot.findViewById(R.id.labelAdvice);
        imgInfo = (ImageView) viewRoot.findViewById(R.id.imgLevel);
        root = viewRoot.findViewById(R.id.pwv_root);
        return viewRoot;
    }


    @Override
    public void onStart() {
        super.onStart();
        // updateData must run first so that getMeasureRecords reads the friend's current records;
        // until then friendRecords is the empty list it was initialized with.
        updateData();
        prepareRecordData();
    }



    private void prepareRecordData(){
        //取得摘要紀錄
        measureRecords.clear();

        ArrayList<MeasureRecord> records = MeasureRecordFilterUtil.getRecordsByFilter(
                getMeasureRecords(),
                recordFilter,
                new PwvRecordFilter(friendData==null?true:friendData.isMale()));

        // The chart is given these averaged, rounded records, while the advice further down is
        // computed from the unaveraged filtered list in records.
        ArrayList<MeasureRecord> aveRecords = MeasureRecordFilterUtil.getAverageRoundedRecordsByComparator(records);
        measureRecords.addAll(aveRecords);

        Calendar calendar = Calendar.getInstance();
        // Example: a duration of 30 adds -29 days, so the window covers today plus the 29 days
        // before it; the lines below then move the start to midnight.
        calendar.add(Calendar.DAY_OF_MONTH, recordFilter.duration * -1 + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        pwvChartView.setMeasureRecord(measureRecords, calendar.getTime(), recordFilter.duration, friendData==null?true:friendData.isMale());
        labelSinceDate.setText(getString(R.string.average_since, DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(), calendar.getTimeInMillis())));

        BpAvgUtil.BpAverageObject avg = calAvgPwv(records);
        // An empty filtered list gives no average, so the page asks the friend to start measuring
        // and uses the colors of level 1.
        if (avg==null){
            labelAdvice.setText(getContext().getString(R.string.msg_start_measure));
            updateLevelColor(1);
        } else {
            // This branch needs friendData to be non-null. That holds because records can only be
            // non-empty when updateData has loaded friendRecords, and updateData does so only for
            // a non-null friendData.
            int level = RecordAlgorithmUtil.calculatePwvLevel(avg.AVG_PWV, friendData.isMale());
            updateLevelColor(level);
            labelAdvice.setText(RangeColorUtil.getLevelPWVAdviceString(level, getContext()));
        }
    }



    /**
     * 算圖表顯示的平均pwv
     */
    private static BpAvgUtil.BpAverageObject calAvgPwv(List<MeasureRecord> measureRecords){
        // Null signals "no data" to prepareRecordData, which then shows the start-measuring
        // message.
        if (measureRecords.isEmpty()) {
            return null;
        }
        MeasureRecord avg = MeasureRecordFilterUtil.calcAverageValues(measureRecords);
        // All four averaged values are copied, but the caller reads only AVG_PWV.
        return new BpAvgUtil.BpAverageObject(avg.getSbp(), avg.getDbp(), avg.getHr(), avg.getPwv());
    }



    /**
     * One level drives four views, so the advice text, icon, panel background and since-date label
     * always show matching colors.
     */
    private void updateLevelColor(int level){
        labelAdvice.setTextColor(RangeColorUtil.getAdviceDarkColor(level, getContext()));
        imgInfo.setImageResource(RangeColorUtil.getAgeAdviceLevelIcon(level, getContext()));
        root.setBackground(RangeColorUtil.getLevelColorPanel(level, getContext()));
        labelSinceDate.setTextColor(RangeColorUtil.getSinceDateColor(level, getContext()));
    }


    /**
     * Get records, ordinary, non-future then remove warning.
     */
    protected ArrayList<MeasureRecord> getMeasureRecords() {
        // Records pass three filters in order: official-compute records only, then no future-dated
        // records, then no warning records. Each step narrows the previous result.
        ArrayList<MeasureRecord> ordinary = MeasureRecordFilterUtil.getOfficialComputeRecords(friendRecords);
        ordinary = MeasureRecordFilterUtil.getNonFutureRecords(ordinary);
        ordinary = MeasureRecordFilterUtil.getNonWarningRecords(ordinary);
        return ordinary;
    }



    public void updateData() {
        // 3: the friend's records have been retrieved
        if (friendData!=null && friendData.retrieveRecordStatus == 3) {
            // Any other status leaves friendRecords as it was, either empty or the list from an
            // earlier retrieval.
            friendRecords = friendData.getMeasureRecords();
        }
    }


}
