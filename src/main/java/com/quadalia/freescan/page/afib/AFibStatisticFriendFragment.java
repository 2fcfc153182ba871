/*
 * Shows the same 30-day AFib card as the user's own statistic, but for a friend's shared records.
 * onCreate looks up the friend's data through FriendsDataManager using the "friend_uid" argument.
 * onStart copies that friend's records in through updateData and then rebuilds the card with
 * prepareRecordData. getMeasureRecords narrows the copy to official, non-future, non-warning
 * records before the 30-day window and statistic are applied. No listeners are attached, so the
 * card changes only when the fragment starts again.
 */
package com.quadalia.freescan.page.afib;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.statistics.AFibStatistics;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.RangeColorUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class AFibStatisticFriendFragment extends FragmentBase {

    private ImageView imgInfo;
    private TextView labelAfib;
    private TextView labelAdvice;
    private TextView labelUnit;
    private TextView labelTitle;
    private TextView labelSinceDate;
    private View root;
    private RecordFilter recordFilter;
    private FriendsDataManager friendsDataManager;
    private FriendData friendData;

    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    /**
     * Starts empty and is replaced only once the friend's records have been retrieved; until then
     * the statistic runs over an empty list.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();

    //================================================
    // Lifecycle
    //================================================
    public static AFibStatisticFriendFragment newInstance() {
        AFibStatisticFriendFragment fragment = new AFibStatisticFriendFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordFilter = new RecordFilter(false, 30, -1, true, true, false);
        // initComponent reads the "friend_uid" string from the fragment arguments, so arguments
        // must be set before onCreate; newInstance sets none.
        initComponent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_afib_statistic, container, false);

        labelAfib = (TextView) rootView.findViewById(R.id.valueAfib);
        labelSinceDate = (TextView) rootView.findViewById(R.id.sinceDate);
        labelUnit = (TextView) rootView.findViewById(R.id.valueUnit);
        labelAdvice = (TextView) rootView.findViewById(R.id.labelAdvice);
        labelTitle = (TextView) rootView.findViewById(R.id.labelTitle);
        imgInfo = (ImageView)rootView.findViewById(R.id.imgInfo);
        root = rootView.findViewById(R.id.root_pager);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // updateData runs first so prepareRecordData works on the newest copy of the friend's
        // records.
        updateData();
        prepareRecordData();
    }

    //================================================
    // Private Methods
    //================================================
    private void initComponent() {
        friendsDataManager = FriendsDataManager.getInstance(getContext());
        friendData = friendsDataManager.getFriendSharedData(getArguments().getString("friend_uid"));
    }

    private void prepareRecordData() {
        // Cleared and refilled so the list always matches the records behind the card currently
        // shown.
        measureRecords.clear();

        // These records are already free of warnings; the second non-warning pass below runs after
        // the 30-day cut.
        ArrayList<MeasureRecord> allRecords = getMeasureRecords();
        ArrayList<MeasureRecord> recordsInThisMonth = MeasureRecordFilterUtil.get30DaysRecords(allRecords);
        ArrayList<MeasureRecord> filterRecords = MeasureRecordFilterUtil.getNonWarningRecords(recordsInThisMonth);

        AFibStatistics afibStatistics = new AFibStatistics();
        // Percentages must be calculated before getDisplay turns them into text, advice and a
        // status level.
        afibStatistics.calculatePercentageStatistics(filterRecords);
        AFibStatistics.StatisticsDisplay display = afibStatistics.getDisplay(getContext());
        updateUI(display);

        measureRecords.addAll(filterRecords);
    }

    private void updateUI(AFibStatistics.StatisticsDisplay display) {
        labelAfib.setText(display.numSymptomsDisplay);
        labelAdvice.setText(display.advice);
        updateLevelColor(display.statusLevel);

        Calendar c = Calendar.getInstance();
        // Same window as the user's own card: duration 30 moves the date back 29 days, so today is
        // day one of thirty.
        c.add(Calendar.DATE, (recordFilter.duration * -1) + 1);
        labelSinceDate.setText(getString(R.string.statistic_since,
                DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(), c.getTimeInMillis())));
    }

    private void updateLevelColor(int iLevel) {
        // All colours and the icon come from the one status level, keeping the whole card in a
        // single level style.
        labelAdvice.setTextColor(RangeColorUtil.getAdviceDarkColor(iLevel, getContext()));
        labelTitle.setTextColor(RangeColorUtil.getAdviceDarkColor(iLevel, getContext()));
        labelUnit.setTextColor(RangeColorUtil.getStatisticLeveLightColor(iLevel, getContext()));
        imgInfo.setImageResource(RangeColorUtil.getAgeAdviceLevelIcon(iLevel, getContext()));
        root.setBackground(RangeColorUtil.getLevelColorPanel(iLevel, getContext()));
        labelAfib.setTextColor(RangeColorUtil.getStatisticLeveLightColor(iLevel, getContext()));
        labelSinceDate.setTextColor(RangeColorUtil.getSinceDateColor(iLevel, getContext()));
    }

    protected ArrayList<MeasureRecord> getMeasureRecords() {
        // Keeps official compute records first, then drops any dated in the future, then drops
        // warning records; the order matters only for clarity, since each step only removes
        // records.
        ArrayList<MeasureRecord> allRecords = MeasureRecordFilterUtil.getNonFutureRecords
                (MeasureRecordFilterUtil.getOfficialComputeRecords(friendRecords));
        ArrayList<MeasureRecord> records = MeasureRecordFilterUtil.getNonWarningRecords(allRecords);
        return records;
    }

    /**
     * Public so the record copy can be refreshed from outside; when the data is missing or not yet
     * retrieved, friendRecords keeps its previous contents.
     */
    public void updateData() {
        // status 3: friend records retrieved
        if ( friendData != null && friendData.retrieveRecordStatus == 3 )
        {
            friendRecords = friendData.getMeasureRecords();
        }
    }
}
