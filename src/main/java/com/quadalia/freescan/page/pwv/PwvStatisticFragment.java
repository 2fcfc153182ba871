/*
 * Shows the average PWV of the user's own records over a filter period, coloured by level with
 * matching advice text. prepareRecordData filters MeasureRecordManager's full record list with a
 * fixed RecordFilter and a PWV filter for the sex stored in PreferenceHelper. updateUI then
 * averages the result and displays it. Data reloads on each onStart, on FreeScanGetRecordEvent and
 * CloudSyncFinishEvent from EventBus, and on the ACTION_UPDATE_RECORD broadcast. Both
 * subscriptions are held only between onStart and onStop.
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PwvStatisticFragment extends FragmentBase {
    private View root;
    private TextView labelPwv;
    private TextView labelAdvice;
    private TextView labelSinceDate;
    private ImageView imgInfo;
    private TextView labelTitle;
    private TextView labelUnit;
    /**
     * Built in onCreate. The filter that the pager adapter puts into the arguments is not read.
     */
    private RecordFilter recordFilter;
    /**
     * Records left after filtering, cleared and refilled on each reload.
     */
    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<>();

    /**
     * Makes registration happen at most once per start and stop. Unregistering a receiver that is
     * not registered throws.
     */
    private boolean isRegistered = false;


    /**
     * Return a instance of PwvStatisticFragment.
     *
     * @return A new instance of fragment PwvStatisticFragment.
     */
    public static PwvStatisticFragment newInstance() {
        PwvStatisticFragment fragment = new PwvStatisticFragment();

        return fragment;
    }

    public PwvStatisticFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here and never replaced, so the average uses this filter and ignores the
        // arguments.
        recordFilter = new RecordFilter(true,30, -1,true,true,false);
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
        // Runs after onCreateView has bound the views that updateUI writes to.
        prepareRecordData();
        // Registered after the first load. Events before onStart or after onStop are missed, and
        // the next onStart reloads anyway.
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
        ArrayList<MeasureRecord> measureRecordArrayList = MeasureRecordFilterUtil.getRecordsByFilter(
                MeasureRecordManager.getInstance().getAllRecords(),
                recordFilter, new PwvRecordFilter(PreferenceHelper.getInstance().isMale()));
        measureRecords.addAll(measureRecordArrayList);
        updateUI();
    }

    private void updateUI() {
        BpAvgUtil.BpAverageObject pwvAverage = calAvgPwv(measureRecords);
        // A null average means no record passed the filter. The value then shows "--", the advice
        // asks for a measurement, and level 1 colours are used.
        if(pwvAverage == null) {
            labelPwv.setText("--");
            labelAdvice.setText(getContext().getString(R.string.msg_start_measure));
            updateLevelColor(1);
        }
        else {
            // Formatted to one decimal in the default locale. For example, 7.46 shows as "7.5", or
            // "7,5" where the locale uses a comma.
            labelPwv.setText(String.format("%.1f", pwvAverage.AVG_PWV));

            // The level comes from the average and the user's stored sex, and it drives both the
            // colours and the advice text.
            int level = RecordAlgorithmUtil.calculatePwvLevel(pwvAverage.AVG_PWV, PreferenceHelper.getInstance().isMale());
            updateLevelColor(level);

            String adviceText = RangeColorUtil.getLevelPWVAdviceString(level, getContext());
            labelAdvice.setText(adviceText);
        }

        Calendar todayCal = Calendar.getInstance();
        // Goes back duration minus one days so that today counts as the first day. With duration
        // 30, the label shows the date 29 days before today.
        todayCal.add(Calendar.DAY_OF_MONTH, (recordFilter.duration * -1) + 1);
        labelSinceDate.setText(getString(R.string.average_since, DateFormatHelper.getSystemDateWithoutWeekFormat(getContext(), todayCal.getTimeInMillis())));
    }

    private static BpAvgUtil.BpAverageObject calAvgPwv(List<MeasureRecord> measureRecords) {
        // Returns null for an empty list instead of averaging, and updateUI relies on that to show
        // the placeholder.
        BpAvgUtil.BpAverageObject bpAvg = null;
        if (measureRecords.isEmpty() == false) {
            /* ------ Step 1. Calculate entire dataset ------ */
            MeasureRecord avgRecord = MeasureRecordFilterUtil.calcAverageValues(measureRecords);
            // All four averages are stored, but this fragment reads only AVG_PWV.
            bpAvg = new BpAvgUtil.BpAverageObject(avgRecord.getSbp(), avgRecord.getDbp(), avgRecord.getHr(), avgRecord.getPwv());
        }
        return bpAvg;
    }

    private void updateLevelColor(int level) {
        // Every colour and the icon come from RangeColorUtil for the same level, so the panel,
        // icon and texts change together.
        labelAdvice.setTextColor(RangeColorUtil.getAdviceDarkColor(level, getContext()));
        labelTitle.setTextColor(RangeColorUtil.getAdviceDarkColor(level, getContext()));
        labelUnit.setTextColor(RangeColorUtil.getStatisticLeveLightColor(level, getContext()));
        imgInfo.setImageResource(RangeColorUtil.getAgeAdviceLevelIcon(level, getContext()));
        root.setBackground(RangeColorUtil.getLevelColorPanel(level, getContext()));
        labelPwv.setTextColor(RangeColorUtil.getStatisticLeveLightColor(level, getContext()));
        labelSinceDate.setTextColor(RangeColorUtil.getSinceDateColor(level, getContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus calls this on the main thread, which updateUI needs because it touches views.
     */
    public void onEventMainThread(FreeScanGetRecordEvent event){
        //update record
        this.prepareRecordData();
    }

    public void onEventMainThread(CloudSyncFinishEvent event) {
        //update record
        this.prepareRecordData();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the single action that registerReceiver puts in the IntentFilter.
            if (intent.getAction().equals("com.quadalia.freescan.ACTION_UPDATE_RECORD")) {

                prepareRecordData();
            }
        }
    };

    private void registerReceiver() {
        if (isRegistered == false) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_RECORD");
            // Registered on the host context, which holds the receiver and through it this
            // fragment until onStop unregisters it.
            getContext().registerReceiver(receiver, intentFilter);
            isRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (isRegistered == true) {
            getContext().unregisterReceiver(receiver);
            isRegistered = false;
        }
    }

}
