/*
 * Shows arrhythmia statistics for one friend's shared records. onCreate looks up the friend by the
 * "friend_uid" argument, and onStart refreshes the friend's record list before filtering it and
 * feeding it to ArrhythmiaStatistics. The computed display values fill a set of labels and a
 * percentage arc. A single status level then decides every text colour, indicator background, the
 * info icon and the page background. Views are bound in onCreateView and first written in onStart,
 * so the UI code relies on that lifecycle order.
 */
package com.quadalia.freescan.page.arrhythmia;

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
import com.quadalia.freescan.page.recordfilter.ArrhythmiaRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.statistics.ArrhythmiaStatistics;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.RangeColorUtil;
import com.quadalia.freescan.view.PercentageArcView;

import java.util.ArrayList;
import java.util.Calendar;

public class ArrhythmiaStatisticFriendFragment extends FragmentBase {

    private FriendsDataManager friendsDataManager;
    private FriendData friendData;
    /**
     * Built once in onCreate; its duration also sets how far back the "since" date reaches.
     */
    private RecordFilter recordFilter;
    private View root;

    private TextView labelTachycardia;
    private TextView labelBradycardia;
    private TextView labelAfib;
    private TextView labelOthers;
    private TextView labelSymptoms;
    private TextView labelSinceDate;
    private PercentageArcView percentageArcView;

    private TextView labelTitleTachycardia;
    private TextView labelTitleBradycardia;
    private TextView labelTitleAfib;
    private TextView labelTitleOthers;
    private TextView labelAdvice;
    private TextView labelUnit;
    private View indicatorTachycardia;
    private View indicatorBradycardia;
    private View indicatorAfib;
    private View indicatorOthers;
    private ImageView imgInfo;
    /**
     * Holds the records that pass the arrhythmia record filter; cleared and refilled on each
     * prepareRecordData call, so repeated onStart calls do not pile up entries.
     */
    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    /**
     * Starts empty and is replaced only by updateData, so until the friend's records have been
     * retrieved the statistics run over an empty list.
     */
    private ArrayList<MeasureRecord> friendRecords = new ArrayList<>();

    public static ArrhythmiaStatisticFriendFragment newInstance() {

        ArrhythmiaStatisticFriendFragment fragment = new ArrhythmiaStatisticFriendFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are passed positionally to RecordFilter; only its duration field is read
        // in this class.
        recordFilter = new RecordFilter(false, 30, -1, true, true, false);
        // Runs here, before any view exists, because it needs only the context and arguments.
        initComponent();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_arrhythmia_chart, container, false);

        labelTachycardia = (TextView) view.findViewById(R.id.numTachycardia);
        labelBradycardia = (TextView) view.findViewById(R.id.numBradycardia);
        labelAfib = (TextView) view.findViewById(R.id.numAfib);
        labelOthers = (TextView) view.findViewById(R.id.numOthers);

        labelSymptoms = (TextView) view.findViewById(R.id.label_arrhy_number);
        labelSinceDate = (TextView) view.findViewById(R.id.labelSinceDate);
        percentageArcView = (PercentageArcView) view.findViewById(R.id.arrhyChart);

        labelTitleTachycardia = (TextView) view.findViewById(R.id.titleTachycardia);
        labelTitleBradycardia = (TextView) view.findViewById(R.id.titleBradycardia);
        labelTitleAfib = (TextView) view.findViewById(R.id.titleAfib);
        labelTitleOthers = (TextView) view.findViewById(R.id.titleOther);
        labelAdvice = (TextView) view.findViewById(R.id.labelAdvice);
        labelUnit = (TextView) view.findViewById(R.id.label_arrhy_unit);

        indicatorTachycardia = view.findViewById(R.id.indicatorTachycardia);
        indicatorBradycardia = view.findViewById(R.id.indicatorBradycardia);
        indicatorAfib = view.findViewById(R.id.indicatorAfib);
        indicatorOthers = view.findViewById(R.id.indicatorOther);
        imgInfo = (ImageView) view.findViewById(R.id.imgInfo);
        root = view.findViewById(R.id.pageRoot);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The friend's records must be refreshed before they are filtered, or the statistics would
        // use the previous list.
        updateData();
        prepareRecordData();
    }

    private void initComponent(){
        friendsDataManager = FriendsDataManager.getInstance(getContext());
        // getArguments() must hold a "friend_uid" entry before onCreate, since the lookup
        // dereferences the bundle directly.
        friendData = friendsDataManager.getFriendSharedData(getArguments().getString("friend_uid"));
    }

    private void prepareRecordData(){
        measureRecords.clear();
        // getMeasureRecords has already removed unofficial, future and warning records, so this
        // call starts from an already pruned list.
        ArrayList<MeasureRecord> prunedRecords = MeasureRecordFilterUtil.getOfficialComputeRecords(getMeasureRecords());
        // The statistics are computed from this list, not from the filter-based statisticRecords
        // below.
        ArrayList<MeasureRecord> nonWarningRecords = MeasureRecordFilterUtil.getNonFutureRecords(MeasureRecordFilterUtil.getNonWarningRecords(prunedRecords));
        // The filtered list only fills measureRecords; it does not feed the numbers shown on
        // screen.
        ArrayList<MeasureRecord> statisticRecords = MeasureRecordFilterUtil.getRecordsByFilter(prunedRecords, recordFilter, new ArrhythmiaRecordFilter());
        ArrhythmiaStatistics arrhythmiaStatistics = new ArrhythmiaStatistics();
        arrhythmiaStatistics.calculateStatistics(nonWarningRecords);

        measureRecords.addAll(statisticRecords);
        updateUI(arrhythmiaStatistics.getDisplay(getContext()));

        Calendar ago30 = Calendar.getInstance();
        // Going back duration minus one days makes the range include today; with a duration of 30
        // the date moves back 29 days, so the since date plus today covers 30 calendar days.
        ago30.add(Calendar.DATE, -1 * (recordFilter.duration - 1));
        labelSinceDate.setText(getString(R.string.statistic_since, DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(), ago30.getTimeInMillis())));
    }

    private void updateUI(ArrhythmiaStatistics.StatisticsDisplay statisticsDisplay){
        labelTachycardia.setText(statisticsDisplay.percentageTachycardia);
        labelBradycardia.setText(statisticsDisplay.percentageBradycardia);
        labelAfib.setText(statisticsDisplay.percentageAfib);
        labelOthers.setText(statisticsDisplay.percentageOthers);
        labelSymptoms.setText(statisticsDisplay.occurrence);
        // The status level goes to the arc along with the percentages, so the chart uses the same
        // level as the colours set next.
        percentageArcView.setPercentages(statisticsDisplay.percentageList, statisticsDisplay.statusLevel);

        // Runs after the texts are set; it changes only colours, backgrounds and the icon, so the
        // order with setText does not matter for content.
        updateLevel(statisticsDisplay.statusLevel);
        labelAdvice.setText(statisticsDisplay.advice);
    }

    private void updateLevel(int level){
        // Every colour below is chosen from the same level, so a single statusLevel value changes
        // the whole page's colour scheme at once.
        labelSymptoms.setTextColor(RangeColorUtil.getArrhythmiaValueColor(level, getContext()));
        labelSinceDate.setTextColor(RangeColorUtil.getSinceDateColor(level, getContext()));
        labelTitleTachycardia.setTextColor(RangeColorUtil.getArrhythmiaLabelColor(level, getContext()));
        labelTitleBradycardia.setTextColor(RangeColorUtil.getArrhythmiaLabelColor(level, getContext()));
        labelTitleAfib.setTextColor(RangeColorUtil.getArrhythmiaLabelColor(level, getContext()));
        labelTitleOthers.setTextColor(RangeColorUtil.getArrhythmiaLabelColor(level, getContext()));
        labelTachycardia.setTextColor(RangeColorUtil.getArrhythmiaLabelColor(level, getContext()));
        labelBradycardia.setTextColor(RangeColorUtil.getArrhythmiaLabelColor(level, getContext()));
        labelAfib.setTextColor(RangeColorUtil.getArrhythmiaLabelColor(level, getContext()));
        labelOthers.setTextColor(RangeColorUtil.getArrhythmiaLabelColor(level, getContext()));
        labelUnit.setTextColor(RangeColorUtil.getArrhythmiaLabelColor(level, getContext()));
        indicatorTachycardia.setBackground(RangeColorUtil.getTachyIndicatorColor(level, getContext()));
        indicatorBradycardia.setBackground(RangeColorUtil.getBradyIndicatorColor(level, getContext()));
        indicatorAfib.setBackground(RangeColorUtil.getOtherIndicatorColor(level, getContext()));
        indicatorOthers.setBackground(RangeColorUtil.getOtherIndicatorColor(level, getContext()));
        labelAdvice.setTextColor(RangeColorUtil.getAdviceDarkColor(level, getContext()));

        imgInfo.setImageResource(RangeColorUtil.getAgeAdviceLevelIcon(level, getContext()));
        root.setBackground(RangeColorUtil.getLevelColorPanel(level, getContext()));
    }

    /**
     * Applies three filters in turn to friendRecords: official compute records, then non-future,
     * then non-warning. Returns a new list and leaves friendRecords itself unchanged.
     */
    protected ArrayList<MeasureRecord> getMeasureRecords(){
        ArrayList<MeasureRecord> prunedRecords = MeasureRecordFilterUtil.getOfficialComputeRecords(friendRecords);
        prunedRecords = MeasureRecordFilterUtil.getNonFutureRecords(prunedRecords);
        prunedRecords = MeasureRecordFilterUtil.getNonWarningRecords(prunedRecords);
        return prunedRecords;
    }


    public void updateData(){
        // Records are taken only when friendData exists and its retrieveRecordStatus equals 3;
        // otherwise friendRecords keeps its previous contents.
        if(friendData != null && friendData.retrieveRecordStatus == 3){
            friendRecords = friendData.getMeasureRecords();
        }
    }
}
