/*
 * Shows a PWV chart and an advice panel for a 30-day window. prepareRecordData filters all stored
 * records, averages them for the chart, and colors the panel by the PWV level of the filtered
 * records' overall average. It runs in each onStart and again for FreeScanGetRecordEvent,
 * CloudSyncFinishEvent and the ACTION_UPDATE_RECORD broadcast. The EventBus subscription and the
 * receiver are registered in onStart and removed in onStop, so updates are handled only while the
 * fragment is started.
 */
package com.quadalia.freescan.page.pwv;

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
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.event.FreeScanGetRecordEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.PwvRecordFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;
import com.quadalia.freescan.util.BpAvgUtil;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.RangeColorUtil;
import com.quadalia.freescan.view.PwvChartView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PwvChartFragment extends FragmentBase {
    private PwvChartView pwvChartView;

    /**
     * Cleared and refilled on each prepareRecordData, and the same list instance is handed to the
     * chart.
     */
    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    private RecordFilter recordFilter;
    private TextView labelSinceDate, labelAdvice;
    private ImageView imgInfo;
    private View root;

    /**
     * Pairs registerReceiver with unregisterReceiver. Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    private boolean isRegistered = false;

    public static PwvChartFragment newInstance() {
        PwvChartFragment fragment = new PwvChartFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Of these arguments, only duration (30) is read in this class, where it sets the chart
        // window and start date.
        recordFilter = new RecordFilter(true, 30, -1, true, true, false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These views must be set before onStart, because prepareRecordData writes to all of them.
        View view = inflater.inflate(R.layout.view_pwv_chart, container, false);

        pwvChartView = (PwvChartView) view.findViewById(R.id.pwvChart);
        labelSinceDate = (TextView) view.findViewById(R.id.labelSinceDate);
        labelAdvice = (TextView) view.findViewById(R.id.labelAdvice);
        imgInfo = (ImageView)view.findViewById(R.id.imgLevel);
        root = view.findViewById(R.id.pwv_root);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Data is loaded before subscribing, so the first draw does not wait for an event.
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

    private void prepareRecordData() {
        measureRecords.clear();

        // All stored records are read, and the window is applied by the filters on the next line.
        ArrayList<MeasureRecord> recordMonth = MeasureRecordManager.getInstance().getAllRecords();
        PwvRecordFilter pwvRecordFilter = new PwvRecordFilter(PreferenceHelper.getInstance().isMale());
        // recordFilter and a PwvRecordFilter built with the current sex preference are both
        // applied.
        ArrayList<MeasureRecord> filteredRecord = MeasureRecordFilterUtil.getRecordsByFilter(recordMonth, this.recordFilter, pwvRecordFilter);
        // Only these averaged records are drawn. The raw filtered list is kept for the advice
        // average below.
        ArrayList<MeasureRecord> averageRecords = MeasureRecordFilterUtil.getAverageRoundedRecordsByComparator(filteredRecord);
        measureRecords.addAll(averageRecords);

        // chart starts at midnight, (duration - 1) days before today
        Calendar cal = Calendar.getInstance();
        // With duration 30, this moves back 29 days, then the next lines zero the time to
        // midnight, so the window is 30 calendar days including today.
        cal.add(Calendar.DATE, this.recordFilter.duration * -1 + 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        pwvChartView.setMeasureRecord(measureRecords, cal.getTime(), this.recordFilter.duration, PreferenceHelper.getInstance().isMale());
        labelSinceDate.setText(getString(R.string.average_since,
                DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(), cal.getTimeInMillis())));

        // The average uses the filtered records, not the averaged chart records.
        BpAvgUtil.BpAverageObject pwvObj = calAvgPwv(filteredRecord);
        // With no records, the panel shows the start-measuring message with the level-1 colors.
        if (pwvObj == null) {
            labelAdvice.setText(getContext().getString(R.string.msg_start_measure));
            updateLevelColor(1);
        } else {
            // The level depends on both the average PWV and the sex preference.
            int pwvLevel = RecordAlgorithmUtil.calculatePwvLevel(pwvObj.AVG_PWV, PreferenceHelper.getInstance().isMale());
            updateLevelColor(pwvLevel);
            labelAdvice.setText(RangeColorUtil.getLevelPWVAdviceString(pwvLevel, getContext()));
        }
    }

    /**
     * Returns null for an empty list. Otherwise it wraps the averaged sbp, dbp, hr and pwv in a
     * BpAverageObject.
     */
    private static BpAvgUtil.BpAverageObject calAvgPwv(List<MeasureRecord> records){
        if (records.isEmpty()){
            return null;
        }else {
            MeasureRecord AVG_MR = MeasureRecordFilterUtil.calcAverageValues(records);
            BpAvgUtil.BpAverageObject avgObj = new BpAvgUtil.BpAverageObject(AVG_MR.getSbp(), AVG_MR.getDbp(), AVG_MR.getHr(), AVG_MR.getPwv());
            return avgObj;
        }
    }

    /**
     * One level sets four visuals together: the advice text color, the date color, the icon and
     * the panel background.
     */
    private void updateLevelColor(int level) {
        labelAdvice.setTextColor(RangeColorUtil.getAdviceDarkColor(level, getContext()));
        labelSinceDate.setTextColor(RangeColorUtil.getSinceDateColor(level, getContext()));
        imgInfo.setImageResource(RangeColorUtil.getAgeAdviceLevelIcon(level, getContext()));
        root.setBackground(RangeColorUtil.getLevelColorPanel(level, getContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread, so this can update views
     * directly.
     */
    public void onEventMainThread(FreeScanGetRecordEvent event) {
        prepareRecordData();
    }

    public void onEventMainThread(CloudSyncFinishEvent event){
        prepareRecordData();
    }

    /**
     * Reloads only for ACTION_UPDATE_RECORD, the single action the filter registers.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quadalia.freescan.ACTION_UPDATE_RECORD")) {
                prepareRecordData();
            }
        }
    };

    /**
     * Registers on the fragment's Context. The flag stops a second registration when onStart runs
     * again.
     */
    private void registerReceiver() {
        if (!isRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_RECORD");
            getContext().registerReceiver(receiver, intentFilter);
            isRegistered = true;
        }
    }

    /**
     * Unregisters only if registered, then clears the flag so the next onStart registers again.
     */
    private void unregisterReceiver() {
        if (isRegistered) {
            getContext().unregisterReceiver(receiver);
            isRegistered = false;
        }
    }
}
