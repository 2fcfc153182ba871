/*
 * Abstract detail page for one measurement record: it shows blood-pressure values, pulse, note,
 * stress, event, status, PWV and arrhythmia labels, and plots 1000-sample ECG and pulse traces.
 * Subclasses supply the records, the wave arrays and the sync and upgrade checks through the
 * abstract hooks. onCreate reads the page index and flags from the arguments, and onCreateView
 * binds the views. onStart copies the records into measureRecords. updateTargetIndex then fills
 * the labels, and checkWaveform either draws the waveforms or hands the record to onRecordNeedSync
 * or onRecordNeedUpdate.
 */
package com.quadalia.freescan.page.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.R;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MedSenseEvents;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.RangeColorUtil;
import com.quadalia.freescan.view.waveform.WaveformGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class WaveformFragmentBase extends FragmentBase {

    private static final String TAG = "WaveformFragmentBase";

    private static final int HORIZONTAL_LEVEL = 10;
    /**
     * Base amplitude step for the ECG plot: offsets are 1, 2 or 3 times it, and the vertical value
     * passed to the view is 4 times it (5260).
     */
    private static final int MINI_VOL = 1315;

    protected String headerTitle;

    private TextView labelSys;
    private TextView labelDia;
    private TextView labelPulse;
    private ImageView imgEvent;
    private ImageView imgStatus;
    private ImageView imgStress;
    private TextView labelStatus;
    private TextView labelEvent;
    private View groupStatus;

    private TextView labelPwv;
    private TextView labelArrhythmia;

    private WaveformGroup viewECG;
    private WaveformGroup viewPulse;
    private TextView labelNote;
    private View viewUnstableSignal;

    /**
     * Index into measureRecords; it stays -1 when no argument is given, and -1 is not a usable
     * index for updateTargetIndex.
     */
    protected int targetIndex = -1;
    /**
     * The record every label and waveform method reads; assigned only in updateTargetIndex.
     */
    protected MeasureRecord targetRecord;

    /**
     * When set from the arguments, the arrhythmia label always shows "--".
     */
    private boolean enableLock;
    /**
     * Only the page flagged as current starts a sync or ECG download from checkWaveform; other
     * pages leave the waveform undrawn.
     */
    public boolean isCurrentIndex = false;

    /**
     * Local copy refilled by prepareRecordData; its indexes match the subclass's list as of the
     * last refresh.
     */
    protected ArrayList<MeasureRecord> measureRecords = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults apply when an argument is absent: index -1, lock off, not the current page.
            targetIndex = bundle.getInt("EXTRA_RECORD_INDEX", -1);
            enableLock = bundle.getBoolean("EXTRA_ENABLE_LOCK", false);
            isCurrentIndex = bundle.getBoolean("EXTRA_IS_CURRENT_INDEX", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_detail_pager, container, false);
        initUI(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The copy is made before the empty check so updateUI indexes a filled list.
        prepareRecordData();

        // 顯示選定的條目, 如果沒有資料就顯示空頁
        if (getMeasureRecords().isEmpty()) {
            // An empty list shows only the no-data message and skips the label and waveform
            // updates.
            showEmptyView(getString(R.string.msg_no_data), false);
        } else {
            updateUI();
        }
    }

    protected void updateUI() {
        // Labels are filled before checkWaveform, which may start a sync or download for the same
        // record.
        updateTargetIndex(targetIndex);
        checkWaveform();
    }

    private void initUI(View view) {
        ScrollView root = (ScrollView) view.findViewById(R.id.root);
        // Letting the ScrollView take focus before its descendants keeps a child view from taking
        // the initial focus.
        root.setFocusableInTouchMode(true);
        root.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);

        labelSys = (TextView) view.findViewById(R.id.labelSys);
        labelDia = (TextView) view.findViewById(R.id.labelDia);
        labelPulse = (TextView) view.findViewById(R.id.labelPulse);

        imgEvent = (ImageView) view.findViewById(R.id.imgEvent);
        imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
        imgStress = (ImageView) view.findViewById(R.id.imgStress);

        labelStatus = (TextView) view.findViewById(R.id.labelStatus);
        labelEvent = (TextView) view.findViewById(R.id.labelEvent);

        labelPwv = (TextView) view.findViewById(R.id.labelPWV);
        labelArrhythmia = (TextView) view.findViewById(R.id.labelArrhythmia);

        groupStatus = view.findViewById(R.id.groupStatus);

        viewECG = (WaveformGroup) view.findViewById(R.id.waveform_ecg);
        viewECG.setTitle(getString(R.string.waveform_signal_preview));
        viewECG.setHorizontalUnit(getResources().getString(R.string.unit_second));
        viewECG.setWaveColor(getResources().getColor(R.color.text_color_green_main));
        viewPulse = (WaveformGroup) view.findViewById(R.id.waveform_pulse);
        viewPulse.setTitle(getResources().getString(R.string.waveform_pulse));
        viewPulse.setHorizontalUnit(getResources().getString(R.string.unit_second));

        labelNote = (TextView) view.findViewById(R.id.labelNote);

        viewUnstableSignal = view.findViewById(R.id.labelUnstableSignal);

        TextView labelNoteTitle = (TextView) view.findViewById(R.id.notesTitle);
        labelNoteTitle.setText(getString(R.string.notes) + " :");

        // SYS/DIA title from the localized strings
        TextView bpTitle = (TextView) view.findViewById(R.id.bp_entire);
        // The layout may lack this view, so the title is set only when it exists.
        if (bpTitle != null) {
            bpTitle.setText(getString(R.string.sys_localized)
                    + "/" + getString(R.string.dia_localized));
        }

    }

    protected void prepareRecordData() {
        // Cleared before refilling so repeated calls after a reload do not duplicate records.
        measureRecords.clear();
        measureRecords.addAll(getMeasureRecords());
    }

    protected void updateTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
        // Throws IndexOutOfBoundsException when the index is outside the list, including the -1
        // default.
        targetRecord = measureRecords.get(targetIndex);

        updatePage();
        updateBpData();
    }

    public void checkWaveform() {
        // Decision order: an unsynced record needs a sync, a synced but not upgraded one needs an
        // ECG download, and only a record passing both checks is drawn right away.
        updateWarningView();
        if (!isRecordSynced()) {
            if (isCurrentIndex) {
                onRecordNeedSync();
            }
        } else if (!isRecordUpdated()) {
            if (isCurrentIndex) {
                onRecordNeedUpdate();
            }
        } else {
            updateWaveform();
        }
    }

    protected void updateWaveform() {
        updateWarningView();

        // 波形資料顯示
        int[] ecg_data = getWaveEcgData();
        // Both arrays must hold at least startPoint + 1000 samples; with a start point of 250 the
        // window covers indexes 250 through 1249 of each array.
        int[] pulse_data = getWavePulseData();
        int startPoint = getWaveEcgStartPoint();

        List<Integer> ecglist = new ArrayList<Integer>(ecg_data.length);
        for (int i = startPoint; i < startPoint + 1000; i++) {
            ecglist.add(ecg_data[i]);
        }
        List<Integer> pulselist = new ArrayList<Integer>(pulse_data.length);
        for (int i = startPoint; i < startPoint + 1000; i++) {
            pulselist.add(pulse_data[i]);
        }

        // The arrhythmia label is refreshed again after the traces are set.
        setCloudEcg(ecglist);
        setCloudPulse(pulselist);
        updateArrhythmiaLabel(labelArrhythmia);
    }

    private void updatePage() {
    }

    private void updateBpData() {
        ADLog.d(TAG, "mTargetRecordId = " + targetIndex);

        int sbp = targetRecord.getSbp();
        int dbp = targetRecord.getDbp();
        int hr = targetRecord.getHr();

        labelSys.setText(String.valueOf(sbp));
        labelDia.setText(String.valueOf(dbp));

        // Text colour follows the level RecordAlgorithmUtil assigns to each pressure value.
        labelSys.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(
                RecordAlgorithmUtil.calculateSYSLevel(targetRecord.getSbp()),
                getContext()));
        labelDia.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(
                RecordAlgorithmUtil.calculateDIALevel(targetRecord.getDbp()),
                getContext()));

        labelPulse.setText(String.valueOf(hr));
        labelNote.setText(targetRecord.getNote());

        imgStress.setImageResource(getStressRes(targetRecord.getHrvLevel()));
        imgEvent.setImageResource(getEventRes(targetRecord.getEventId()));
        labelEvent.setText(getEventLabel(targetRecord.getEventId()));

        // Status 0 hides the whole status group. Status 1 and 2 pick the shake and
        // irregular-heartbeat icon and label, and other values show the empty image with empty
        // text.
        if (targetRecord.getBpStatus() == 0) {
            groupStatus.setVisibility(View.GONE);
        } else {
            groupStatus.setVisibility(View.VISIBLE);
            labelStatus.setText(getStatusLabel(targetRecord.getBpStatus()));
            imgStatus.setImageResource(getStatusRes(targetRecord.getBpStatus()));
        }
        updatePWVLabel(labelPwv, targetRecord.getRoundedPWV());
        updateArrhythmiaLabel(labelArrhythmia);
    }

    protected void setCloudEcg(List<Integer> data) {
        // Fixed at 1000 slots, so the list may hold at most 1000 values; slots past a shorter list
        // stay 0 and are not shifted.
        int[] ecgData= new int[1000];
        // Start values act as sentinels; any sample inside ±30000 replaces them.
        int nMinEcg = 30000;
        int nMaxEcg = -30000;
        int ecgPlotGap = 0;

        for(int i=0; i < data.size() ; i++) {
            ecgData[i] = data.get(i);

            if(ecgData[i] < nMinEcg ) {
                nMinEcg = ecgData[i];
            }
            if(ecgData[i] > nMaxEcg ) nMaxEcg = ecgData[i];
        }

        // Picks an offset so the trace fits above zero. Samples within (-2630, 2630] get 2630.
        // Otherwise a max under 1315 with a min above -3945 gets 3945, a max under 3945 with a min
        // above -1315 gets 1315, and anything else gets 2630. For samples from -3000 to 1000 the
        // first test fails and the second passes, so the shifted trace spans 945 to 4945.
        if(nMaxEcg <= 2 * MINI_VOL && nMinEcg > -2 * MINI_VOL)
            ecgPlotGap = 2 * MINI_VOL;
        else if(nMaxEcg < 1 * MINI_VOL && nMinEcg > -3 * MINI_VOL)
            ecgPlotGap = 3 * MINI_VOL;
        else if(nMaxEcg < 3 * MINI_VOL && nMinEcg > -1 * MINI_VOL)
            ecgPlotGap = 1 * MINI_VOL;
        else ecgPlotGap = 2 * MINI_VOL;

        for(int i=0; i < data.size() ; i++) {
            ecgData[i] = data.get(i) + ecgPlotGap;
        }

        // The first three offset cases keep every shifted sample between 0 and 5260, the two
        // values passed along with the data.
        viewECG.setRow(5);
        viewECG.setData(ecgData, 0, 4 * MINI_VOL);
    }

    protected void setCloudPulse(List<Integer> data){
        // Sized for 1000 samples, like the ECG array.
        int[] pulseData= new int[1000];
        int nMinPulse = 30000;
        int nMaxPulse = -30000;
        for(int i=0; i < data.size() ; i++) {
            pulseData[i] = data.get(i);

            if(pulseData[i] < nMinPulse ) {
                nMinPulse = pulseData[i];
            }
            if(pulseData[i] > nMaxPulse ) nMaxPulse = pulseData[i];
        }

        // Normalises the trace: subtract the minimum, add a tenth of the span as a margin, and
        // pass span plus two margins as the top value. Samples from 200 to 1200 give a span of
        // 1000, values of 100 to 1100 and a top of 1200. Integer division gives no margin for
        // spans under 10.
        int plotGap = nMaxPulse - nMinPulse;
        // This loop covers the whole array, so slots left after a short list become minus the
        // minimum plus the margin rather than 0.
        for(int i=0; i < pulseData.length; i++) {
            pulseData[i] = pulseData[i] - nMinPulse + (plotGap / 10);
        }
        viewPulse.setRow(5);
        viewPulse.setData(pulseData, 0, plotGap + 2 * (plotGap / 10));
    }

    protected void setZeroEcgWaveform() {
        // 1000 zeros give a flat ECG line at the 2630 offset and a flat pulse line whose span and
        // top value are both 0.
        List<Integer> data = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            data.add(0);
        }
        setCloudEcg(data);
        setCloudPulse(data);
    }

    /**
     * No-op in this class, like hideEmptyView; calls to either only have an effect in a subclass
     * that overrides them.
     */
    protected void showEmptyView(String message, boolean showProgressbar) {

    }

    protected void hideEmptyView() {

    }

    /**
     * HRV levels 0 to 5 map to the six stress icons; any other value gets the empty image.
     */
    private int getStressRes(int stress) {
        int res;
        switch (stress) {
            case 0: res = R.drawable.list_ic_stress0; break;
            case 1: res = R.drawable.list_ic_stress1; break;
            case 2: res = R.drawable.list_ic_stress2; break;
            case 3: res = R.drawable.list_ic_stress3; break;
            case 4: res = R.drawable.list_ic_stress4; break;
            case 5: res = R.drawable.list_ic_stress5; break;
            default: res = R.drawable.empty_img;
        }

        return res;
    }

    private int getEventRes(int event) {
        int res = R.drawable.ic_event_none;

        // Event ids are 1-based: event 3 reads EVENT_RESOURCE_LIST[2], while 0 or an id past the
        // list keeps the no-event icon.
        int eventId = event -1;
        if (eventId >= 0 && eventId < MedSenseEvents.EVENT_RESOURCE_LIST.length) {
            res = MedSenseEvents.EVENT_RESOURCE_LIST[eventId];
        }

        return res;
    }

    private int getStatusRes(int status) {
        int res;
        switch (status) {
            case 1: res = R.drawable.list_ic_status_device_shake; break;
            case 2: res = R.drawable.list_ic_status_irregular_heartbeat; break;
            default: res = R.drawable.empty_img;
        }

        return res;
    }

    private String getStatusLabel(int status) {
        String statusLabel;
        switch (status) {
            case 1: statusLabel = getString(R.string.bp_status_warning); break;
            case 2: statusLabel = getString(R.string.bp_status_irr_heartbeat); break;
            default: statusLabel = "";
        }

        return statusLabel;
    }

    private String getEventLabel(int event) {
        String eventLabel;
        // Same 1-based range test as getEventRes, bounded by the resource list's length, so the
        // label array must be at least that long.
        if ((event - 1) >= 0 && event <= MedSenseEvents.EVENT_RESOURCE_LIST.length) {
            eventLabel = MedSenseEvents.getEventLabels(getContext())[event - 1];
        } else {
            eventLabel = getString(R.string.no_event);
        }

        return eventLabel;
    }

    private void updateArrhythmiaLabel(TextView textView) {
        // Lock mode, a missing arrhythmia value or an unstable signal (status 1) shows a neutral
        // "--" instead of a result.
        if (enableLock
                || targetRecord.arrhythmia == null
                || targetRecord.getBpStatus() == 1) {
            setArrhythmiaNormal(textView);
            return;
        }

        // Codes 1 to 3 take priority over the afib flag. Afib shows only when arrhythmia holds
        // some other value, and a null afib counts as false.
        if (targetRecord.arrhythmia == 1) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.bp_value_red));
            textView.setText(getString(R.string.arrhy_bradycardia));
        } else if (targetRecord.arrhythmia == 2) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.bp_value_red));
            textView.setText(getString(R.string.arrhy_tachycardia));
        } else if (targetRecord.arrhythmia == 3) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.bp_value_red));
            textView.setText(getString(R.string.arrhy_others));
        } else if (targetRecord.afib != null && targetRecord.afib) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.bp_value_red));
            textView.setText(getString(R.string.afib));
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.value_normal));
            textView.setText(getString(R.string.afib_normal));
        }
    }

    private void updatePWVLabel(TextView textView, double rPWV) {
        // The level depends on both the PWV value and the stored sex from isMale.
        int level = RecordAlgorithmUtil.calculatePwvLevel(rPWV, isMale());
        textView.setTextColor(
                RangeColorUtil.getDashboardLabelLevelColor(level, getContext()));
        // One decimal place, formatted with the default locale, so the separator may be a comma on
        // some devices.
        textView.setText(String.format("%.1f", rPWV));
    }

    private void setArrhythmiaNormal(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.value_normal));
        textView.setText("--");
    }

    protected boolean isMale() {
        return PreferenceHelper.getInstance().isMale();
    }

    // 回傳是否為不穩定訊號
    private boolean updateWarningView() {
        // Shows the unstable-signal notice only for status 1 and returns whether it is shown.
        boolean isWarning = true;

        if (targetRecord.getBpStatus() == 1) {
            viewUnstableSignal.setVisibility(View.VISIBLE);
        } else {
            viewUnstableSignal.setVisibility(View.GONE);
            isWarning = false;
        }

        return isWarning;
    }

    /**
     * Hooks implemented by subclasses; the record-specific ones in this package read targetRecord,
     * which updateTargetIndex must already have set.
     */
    protected abstract ArrayList<MeasureRecord> getMeasureRecords();
    protected abstract int[] getWaveEcgData();
    protected abstract int[] getWavePulseData();
    protected abstract int getWaveEcgStartPoint();
    protected abstract boolean isRecordSynced();
    protected abstract boolean isRecordUpdated();
    protected abstract void onRecordNeedSync();
    protected abstract void onRecordNeedUpdate();
    protected abstract String getAccountUid();

}
