/*
 * Shows a 30-day AFib statistic card for the user's own measurements. prepareRecordData takes
 * every record from MeasureRecordManager, keeps those from the last 30 days that carry no warning,
 * runs AFibStatistics on them and hands the resulting display to updateUI, which fills the labels
 * and colours every view by the status level. The card is rebuilt in onStart and again whenever a
 * FreeScanGetRecordEvent or CloudSyncFinishEvent arrives on the EventBus or an
 * ACTION_UPDATE_RECORD broadcast is received. The bus and receiver are registered in onStart and
 * removed in onStop, so those refreshes happen only while the fragment is started; the views from
 * onCreateView must exist before any refresh.
 */
package com.quadalia.freescan.page.afib;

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
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.statistics.AFibStatistics;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.RangeColorUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

public class AFibStatisticFragment extends FragmentBase {

    private ImageView imgInfo;
    private TextView labelAfib;
    private TextView labelAdvice;
    private TextView labelUnit;
    private TextView labelTitle;
    private TextView labelSinceDate;
    private View root;
    private RecordFilter recordFilter;

    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<>();

    /**
     * Guards the receiver so it is registered at most once and unregistered only when registered;
     * Android throws if an unregistered receiver is unregistered.
     */
    private boolean isRegistered = false;
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Any update broadcast rebuilds the whole card from the record store rather than
            // patching it.
            if (intent.getAction().equals("com.quadalia.freescan.ACTION_UPDATE_RECORD"))
            {
                prepareRecordData();
            }
        }
    };

    //================================================
    // Lifecycle
    //================================================
    public static AFibStatisticFragment newInstance() {
        AFibStatisticFragment fragment = new AFibStatisticFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this filter's duration is read in this fragment, by updateUI to date the "since"
        // label.
        recordFilter = new RecordFilter(false, 30, -1, true, true, false);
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
        imgInfo = (ImageView) rootView.findViewById(R.id.imgInfo);
        root = rootView.findViewById(R.id.root_pager);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Filled once before the listeners are attached, so the card has content even if no event
        // ever arrives.
        prepareRecordData();

        // Registering here and unregistering in onStop pairs each start with one stop; registering
        // twice on the same bus would fail.
        EventBus.getDefault().register(this);
        registerReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        unregisterReceiver();
    }

    //================================================
    // Events and Private Methods
    //================================================
    public void onEventMainThread(FreeScanGetRecordEvent event) {
        prepareRecordData();
    }

    public void onEventMainThread(CloudSyncFinishEvent event) {
        prepareRecordData();
    }

    private void prepareRecordData() {
        // Cleared first and refilled at the end, so after each call the list holds exactly the
        // records the statistic was computed from.
        measureRecords.clear();

        ArrayList<MeasureRecord> allRecords = MeasureRecordManager.getInstance().getAllRecords();
        // Narrowed to the last 30 days first, then warning-flagged records are dropped; the
        // statistic sees only what survives both steps.
        ArrayList<MeasureRecord> recordsInThisMonth = MeasureRecordFilterUtil.get30DaysRecords(allRecords);
        ArrayList<MeasureRecord> filterRecords = MeasureRecordFilterUtil.getNonWarningRecords(recordsInThisMonth);

        AFibStatistics afibStatistics = new AFibStatistics();
        // The percentages must be computed before getDisplay, which builds the text, advice and
        // status level from them.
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
        // Steps back duration minus one days so today counts as the first day of the window; with
        // duration 30 the date moves back 29 days, so on the 30th of a month the label shows the
        // 1st.
        c.add(Calendar.DATE, (recordFilter.duration * -1) + 1);
        labelSinceDate.setText(getString(R.string.statistic_since,
                DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(), c.getTimeInMillis())));
    }

    private void updateLevelColor(int iLevel) {
        // Every coloured element is chosen from the same status level, so text, icon and
        // background panel always change together.
        labelAdvice.setTextColor(RangeColorUtil.getAdviceDarkColor(iLevel, getContext()));
        labelTitle.setTextColor(RangeColorUtil.getAdviceDarkColor(iLevel, getContext()));
        labelUnit.setTextColor(RangeColorUtil.getStatisticLeveLightColor(iLevel, getContext()));
        imgInfo.setImageResource(RangeColorUtil.getAgeAdviceLevelIcon(iLevel, getContext()));
        root.setBackground(RangeColorUtil.getLevelColorPanel(iLevel, getContext()));
        labelAfib.setTextColor(RangeColorUtil.getStatisticLeveLightColor(iLevel, getContext()));
        labelSinceDate.setTextColor(RangeColorUtil.getSinceDateColor(iLevel, getContext()));
    }

    private void registerReceiver()
    {
        if ( !isRegistered )
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_RECORD");
            // Registered on the fragment's context, which must be attached; this runs only from
            // onStart.
            getContext().registerReceiver(receiver, intentFilter);
            isRegistered = true;
        }
    }

    private void unregisterReceiver()
    {
        if ( isRegistered )
        {
            // Resetting the flag lets the next onStart register the receiver again.
            getContext().unregisterReceiver(receiver);
            isRegistered = false;
        }
    }
}
