/*
 * Shows the average PWV of a friend's shared records with the same layout, fixed filter and level
 * colouring as PwvStatisticFragment. onCreate looks the friend up through FriendsDataManager by
 * the "friend_uid" argument, which PwvPagerAdapter supplies. On each onStart, the fragment copies
 * the friend's records when the status allows. It narrows them through getMeasureRecords and the
 * fixed filter, then averages and displays them. There are no event or broadcast subscriptions, so
 * it refreshes only on start.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PwvStatisticFriendFragment extends FragmentBase {
    private View root;
    private TextView labelPwv;
    private TextView labelAdvice;
    private TextView labelSinceDate;
    private ImageView imgInfo;
    private TextView labelTitle;
    private TextView labelUnit;
    private RecordFilter recordFilter;
    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<>();

    private FriendsDataManager friendsDataManager;
    private FriendData friendData;

    /**
     * Raw shared records. The list is empty until updateData finds data, and it is unchanged when
     * a later check fails.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();

    /**
     * Return a instance of PwvStatisticFriendFragment.
     *
     * @return A new instance of fragment PwvStatisticFriendFragment.
     */
    public static PwvStatisticFriendFragment newInstance() {
        PwvStatisticFriendFragment fragment = new PwvStatisticFriendFragment();

        return fragment;
    }

    public PwvStatisticFriendFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed filter. The one the adapter puts into the arguments is not read.
        recordFilter = new RecordFilter(true,30, -1,true,true,false);
        // getArguments must already be set at this point. PwvPagerAdapter sets it when it creates
        // the page.
        initComponent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pwv_statistic, container, false);

        labelPwv = (TextView) view.findViewById(R.id.valuePwv);
        labelSinceDate = (TextView) view.findViewById(R.id.labelSinceDate);
        labelAdvice = (TextView) view.findViewById(R.id.labelAdvice);
        labelTitle = (TextView) view.findViewById(R.id.labelTitle);
        labelUnit = (TextView) view.findViewById(R.id.labelUnit);
        imgInfo = (ImageView) view.findViewById(R.id.imgInfo);
        root = (View) view.findViewById(R.id.root_pager);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // updateData runs before prepareRecordData so filtering works on the latest copy of the
        // friend's records.
        updateData();
        prepareRecordData();
    }

    private void initComponent() {
        friendsDataManager = FriendsDataManager.getInstance(getContext());
        // A null friendData is handled later: prepareRecordData assumes male for the filter.
        friendData = friendsDataManager.getFriendSharedData(getArguments().getString("friend_uid"));
    }

    private void prepareRecordData() {
        measureRecords.clear();
        ArrayList<MeasureRecord> measureRecordArrayList = MeasureRecordFilterUtil.getRecordsByFilter(
                getMeasureRecords(),
                recordFilter, new PwvRecordFilter(friendData == null ? true : friendData.isMale()));
        measureRecords.addAll(measureRecordArrayList);
        updateUI();
    }

    private void updateUI() {
        BpAvgUtil.BpAverageObject pwvAverage = calAvgPwv(measureRecords);
        // No record passed the filters, so the value shows "--" with level 1 colours.
        if(pwvAverage == null)
        {
            labelPwv.setText("--");
            labelAdvice.setText(getContext().getString(R.string.msg_start_measure));
            updateLevelColor(1);
        }
        else {
            labelPwv.setText(String.format("%.1f", pwvAverage.AVG_PWV));

            // friendData is non-null here. Records exist only after updateData has copied them
            // from a non-null friend with status 3.
            int level = RecordAlgorithmUtil.calculatePwvLevel(pwvAverage.AVG_PWV, friendData.isMale());
            updateLevelColor(level);

            String adviceText = RangeColorUtil.getLevelPWVAdviceString(level, getContext());
            labelAdvice.setText(adviceText);
        }

        Calendar todayCal = Calendar.getInstance();
        // With duration 30 this moves back 29 days, so today counts as the first day of the
        // period.
        todayCal.add(Calendar.DAY_OF_MONTH, (recordFilter.duration * -1) + 1);
        labelSinceDate.setText(getString(R.string.average_since, DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(), todayCal.getTimeInMillis())));
    }

    private static BpAvgUtil.BpAverageObject calAvgPwv(List<MeasureRecord> measureRecords) {
        BpAvgUtil.BpAverageObject bpAvg = null;
        if (!measureRecords.isEmpty()) {
            /* ------ Step 1. Calculate entire dataset ------ */
            MeasureRecord avgRecord = MeasureRecordFilterUtil.calcAverageValues(measureRecords);
            bpAvg = new BpAvgUtil.BpAverageObject(avgRecord.getSbp(), avgRecord.getDbp(), avgRecord.getHr(), avgRecord.getPwv());
        }
        return bpAvg;
    }

    private void updateLevelColor(int level) {
        labelAdvice.setTextColor(RangeColorUtil.getAdviceDarkColor(level, getContext()));
        labelTitle.setTextColor(RangeColorUtil.getAdviceDarkColor(level, getContext()));
        labelUnit.setTextColor(RangeColorUtil.getStatisticLeveLightColor(level, getContext()));
        imgInfo.setImageResource(RangeColorUtil.getAgeAdviceLevelIcon(level, getContext()));
        root.setBackground(RangeColorUtil.getLevelColorPanel(level, getContext()));
        labelPwv.setTextColor(RangeColorUtil.getStatisticLeveLightColor(level, getContext()));
        labelSinceDate.setTextColor(RangeColorUtil.getSinceDateColor(level, getContext()));
    }

    protected ArrayList<MeasureRecord> getMeasureRecords() {
        ArrayList<MeasureRecord> origin = friendRecords;
        // Narrows the records in order with getOfficialComputeRecords, getNonFutureRecords and
        // then getNonWarningRecords, before prepareRecordData applies the record filter.
        // PwvFriendActivity's list does not apply these steps.
        ArrayList<MeasureRecord> result =  MeasureRecordFilterUtil.getNonFutureRecords(MeasureRecordFilterUtil.getOfficialComputeRecords(origin));
        result = MeasureRecordFilterUtil.getNonWarningRecords(result);
        return result;
    }

    public void updateData(){
        // Same status check as PwvFriendActivity.updateData, but without a dialog. When no data is
        // found, the fragment shows its no-data state.
        if(friendData == null || friendData.retrieveRecordStatus != 3)
        {
            //no data
        }else{
            //has data
            friendRecords = friendData.getMeasureRecords();
        }
    }
}
