/*
 * Shows one measure record at a time, with its date, blood pressure values, status icons and two
 * 1000-sample waveforms for ECG and pulse, and pages through the record ids passed in the fragment
 * arguments. Subclasses supply the records, the wave arrays, the start point and the sync state.
 * setWaveform uses that state to pick between drawing local data, onRecordNeedSync and
 * onRecordNeedUpdate. onCreate reads the arguments, onCreateView binds the views, and
 * onActivityCreated then fills the header and, when records exist, the labels, button listeners
 * and waveform, in that order. The id list is ordered newest first, so Next moves toward index 0.
 */
package com.quadalia.freescan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.R;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MedSenseEvents;
import com.quadalia.freescan.view.EmptyMessageView;
import com.quadalia.freescan.view.waveform.WaveformGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class WaveformFragmentBase extends FragmentBase {
    private static final String TAG = "WaveformFragmentBase";
    /* Extra Fields */
    public static final String EXTRA_TARGET_RECORD_ID = "EXTRA_TARGET_RECORD_ID";
    public static final String EXTRA_FULL_LIST = "EXTRA_FULL_LIST";
    private static final int HORIZONTAL_LEVEL = 10;
    /**
     * Base step for ECG placement: samples are shifted up by one, two or three times this value
     * and drawn against 4 * 1315 = 5260.
     */
    private static final int MINI_VOL = 1315;
    /* Extra Data */
    private int mTargetRecordId = -1;
    private int[] mAllRecordIds = null;
    /* Waveform Data */
    protected MeasureRecord targetRecord;
    /* UI Components */
    private ImageView btnPrevious;
    private ImageView btnNext;
    private TextView labelPage;
    private TextView labelDate;
    private TextView labelSys;
    private TextView labelDia;
    private TextView labelPulse;
    private ImageView imgStress;
    private ImageView imgEvent;
    private ImageView imgStatus;
    private ImageView bpCellSYSStatusBubbleImageview;
    private ImageView bpCellDIAStatusBubbleImageview;
    private WaveformGroup viewECG;
    private WaveformGroup viewPulse;
    private EmptyMessageView emptyMessageView;
    /* Header Bar */
    protected String headerTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // A missing target id gives -1, which matches no real entry in the id list.
            int recordId = b.getInt(EXTRA_TARGET_RECORD_ID, -1);
            int[] recordIds = b.getIntArray(EXTRA_FULL_LIST);
            mTargetRecordId = recordId;
            mAllRecordIds = recordIds;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_waveform, container, false);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeaderBar();
        // With no records only the message is shown; no listeners are attached, so the paging
        // buttons do nothing.
        if (this.getMeasureRecords().isEmpty()) {
            showEmptyView(getString(R.string.no_available_data), false);
        } else {
            setUIState();
            setControlBtnListener();/* needs controls before ecg data arrives*/
            setWaveform();
        }
    }

    private void initHeaderBar(){
        headerBar.resetHeaderItems();
        headerBar.setTitle(headerTitle);
        headerBar.addBackButton(getActivity());
    }

    private void initUI(View rootView) {
        btnPrevious = (ImageView) rootView.findViewById(R.id.waveform_previous_btn);
        btnNext = (ImageView) rootView.findViewById(R.id.waveform_next_btn);
        labelDate = (TextView) rootView.findViewById(R.id.bp_cell_date_textview);
        labelSys = (TextView) rootView.findViewById(R.id.bp_cell_sys_value_textview);
        labelDia = (TextView) rootView.findViewById(R.id.bp_cell_dia_value_textview);
        labelPulse = (TextView) rootView.findViewById(R.id.bp_cell_pulse_value_textview);
        imgStress = (ImageView) rootView.findViewById(R.id.bp_cell_stress_imageview);
        imgEvent = (ImageView) rootView.findViewById(R.id.bp_cell_event_imageview);
        imgStatus = (ImageView) rootView.findViewById(R.id.bp_cell_status_imageview);

        emptyMessageView = (EmptyMessageView) rootView.findViewById(R.id.empty_view);
        bpCellSYSStatusBubbleImageview = (ImageView) rootView.findViewById(R.id.bp_cell_sys_status_bubble_imageview);
        bpCellDIAStatusBubbleImageview = (ImageView) rootView.findViewById(R.id.bp_cell_dia_status_bubble_imageview);

        labelPage = (TextView) rootView.findViewById(R.id.waveform_page);
        viewECG = (WaveformGroup) rootView.findViewById(R.id.waveform_ecg);
        viewECG.setTitle(getResources().getString(R.string.waveform_ecg));
        viewECG.setHorizontalUnit(this.getResources().getString(R.string.second));
        viewECG.setWaveColor(getResources().getColor(R.color.text_color_green_main));

        viewPulse = (WaveformGroup) rootView.findViewById(R.id.waveform_pulse);
        viewPulse.setTitle(getResources().getString(R.string.waveform_pulse));
        viewPulse.setHorizontalUnit(this.getResources().getString(R.string.second));
        viewPulse.setWaveColor(Color.MAGENTA);
    }

    private void setUIState() {
        ADLog.d(TAG, "mTargetRecordId = " + mTargetRecordId);
        /* check next/previous button if need to disable */
        if (mTargetRecordId == mAllRecordIds[0]) {
            btnNext.setVisibility(View.INVISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }

        if (mTargetRecordId == mAllRecordIds[mAllRecordIds.length - 1]) {
            btnPrevious.setVisibility(View.INVISIBLE);
        } else {
            btnPrevious.setVisibility(View.VISIBLE);
        }

        /* set paging */
        updatePage();

        /* obtain current target measureRecord */
        targetRecord = MeasureRecordFilterUtil.getRecordById(getMeasureRecords(), mTargetRecordId);

        /* set date string */
        final String ymd = DateFormatHelper.getYearMonthDayFormat();
        // The pattern is the standalone short day name, then the locale-specific year-month-day
        // pattern, then 24-hour time, formatted in the device time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ccc, "+ymd+", HH:mm", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
        final String date_string = dateFormat.format(targetRecord.getDate());
        labelDate.setText(date_string);

        final int sbp = targetRecord.getSbp();
        final int dbp = targetRecord.getDbp();
        final int hr = targetRecord.getHr();

        labelSys.setText(String.valueOf(sbp));
        labelDia.setText(String.valueOf(dbp));
        labelPulse.setText(String.valueOf(hr));

        setStressRes(targetRecord.getHrvLevel(), imgStress);
        setEventRes(targetRecord.getEventId(), imgEvent);
        setStatusRes(targetRecord.getBpStatus(), imgStatus);

        // Systolic below 120 hides the bubble, 120 to 139 shows yellow and 140 or more shows red,
        // so 135 gives yellow. Diastolic below uses 80 and 90 the same way.
        if (sbp < 120) {
            bpCellSYSStatusBubbleImageview.setVisibility(View.INVISIBLE);
        } else if (sbp >= 120 && sbp < 140) {
            bpCellSYSStatusBubbleImageview.setVisibility(View.VISIBLE);
            bpCellSYSStatusBubbleImageview.setImageResource(R.drawable.light_yellow);
        } else {
            bpCellSYSStatusBubbleImageview.setVisibility(View.VISIBLE);
            bpCellSYSStatusBubbleImageview.setImageResource(R.drawable.light_red);
        }

        if (dbp < 80) {
            bpCellDIAStatusBubbleImageview.setVisibility(View.INVISIBLE);
        } else if (dbp >= 80 && dbp < 90) {
            bpCellDIAStatusBubbleImageview.setVisibility(View.VISIBLE);
            bpCellDIAStatusBubbleImageview.setImageResource(R.drawable.light_yellow);
        } else {
            bpCellDIAStatusBubbleImageview.setVisibility(View.VISIBLE);
            bpCellDIAStatusBubbleImageview.setImageResource(R.drawable.light_red);
        }
    }

    private void setControlBtnListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /** Find current index in the id list.
                 *  The latest record has the smaller index.
                 *  Next means closer to present, so move to index - 1.
                 *  */
                int targetRecordIndex = -1;
                for (int i = 0; i < mAllRecordIds.length; i++) {
                    if (mTargetRecordId == mAllRecordIds[i]) {
                        targetRecordIndex = i;
                        break;
                    }
                }

                // Index 0 (already newest) and -1 (id not found) leave the page as it is. After
                // the id changes, setUIState refreshes the labels and targetRecord, and
                // setWaveform runs the sync checks again for the new record.
                if (targetRecordIndex > 0) {
                    mTargetRecordId = mAllRecordIds[targetRecordIndex - 1];
                    setUIState();
                    setWaveform();
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int targetRecordIndex = -1;
                for (int i = 0; i < mAllRecordIds.length; i++) {
                    if (mTargetRecordId == mAllRecordIds[i]) {
                        targetRecordIndex = i;
                        break;
                    }
                }

                // The last index is the oldest, so nothing moves there. An id not in the list
                // gives -1, which passes this check and moves to the newest record at index 0.
                if (targetRecordIndex < mAllRecordIds.length - 1) {
                    mTargetRecordId = mAllRecordIds[targetRecordIndex + 1];
                    setUIState();
                    setWaveform();
                }
            }
        });
    }

    /**
     * targetRecord is recomputed here as well so the checks below use the current id. Sync is
     * checked before upgrade: unsynced goes to onRecordNeedSync, synced but not upgraded goes to
     * onRecordNeedUpdate, and otherwise local data is drawn.
     */
    private void setWaveform() {
        /* obtain current target measureRecord */
        targetRecord = MeasureRecordFilterUtil.getRecordById(getMeasureRecords(), mTargetRecordId);

        if (!isRecordSynced()) {
            onRecordNeedSync();
        } else if (!isRecordUpdated()) {
            onRecordNeedUpdate();
        } else {/* waveform data updated */
            updateWaveform();
        }
    }

    protected abstract ArrayList<MeasureRecord> getMeasureRecords();

    protected abstract boolean isRecordSynced();

    protected abstract boolean isRecordUpdated();

    protected abstract void onRecordNeedSync();

    protected abstract void onRecordNeedUpdate();

    public void updateWaveform() {
        final int[] ecg_data = getWaveEcgData();
        final int[] pulse_data = getWavePulseData();
        final int startPoint = getWaveEcgStartPoint();

        // Exactly 1000 samples are taken from both arrays starting at the ECG start point, so each
        // array needs at least startPoint + 1000 entries. For example, startPoint 250 reads
        // indices 250 to 1249. The pulse array uses the same start point as ECG.
        List<Integer> ecglist = new ArrayList<Integer>(ecg_data.length);
        for (int i = startPoint; i < startPoint + 1000; i++)
            ecglist.add(ecg_data[i]);

        List<Integer> pulselist = new ArrayList<Integer>(pulse_data.length);
        for (int i = startPoint; i < startPoint + 1000; i++)
            pulselist.add(pulse_data[i]);

        emptyMessageView.setVisibility(View.GONE);
        // Local data goes through the same scaling as cloud data, so both paths draw alike.
        setCloudEcg(ecglist);
        setCloudPulse(pulselist);
    }

    protected abstract int[] getWaveEcgData();

    protected abstract int[] getWavePulseData();

    protected abstract int getWaveEcgStartPoint();

    private void updatePage() {
        int targetRecordIndex = -1;
        for (int i = 0; i < mAllRecordIds.length; i++) {
            if (mTargetRecordId == mAllRecordIds[i]) {
                targetRecordIndex = i;
                break;
            }
        }

        // The page counts up from the oldest record: with 3 ids, index 0 shows "3/3" and index 2
        // shows "1/3". An id not found gives -1 and shows "4/3".
        labelPage.setText((mAllRecordIds.length - targetRecordIndex) + "/" + mAllRecordIds.length);
    }

    private void setStressRes(int stress, ImageView imgView) {
        int res_id;
        // Stress levels 0 to 5 each have an icon; any other value shows the empty image.
        switch (stress) {
            case 0:
                res_id = R.drawable.list_ic_stress0;
                break;
            case 1:
                res_id = R.drawable.list_ic_stress1;
                break;
            case 2:
                res_id = R.drawable.list_ic_stress2;
                break;
            case 3:
                res_id = R.drawable.list_ic_stress3;
                break;
            case 4:
                res_id = R.drawable.list_ic_stress4;
                break;
            case 5:
                res_id = R.drawable.list_ic_stress5;
                break;
            default:
                res_id = R.drawable.empty_img;
                break;
        }

        imgView.setImageResource(res_id);
    }

    private void setEventRes(int event, ImageView imgView) {
        int res_id = R.drawable.empty_img; /*default empty icon*/
        int real_event_id = event - 1;/*event ids start at 1, EVENT_RESOURCE_LIST starts at 0*/
        // Event 0, negative ids and ids past the list keep the empty icon; event 1 maps to list
        // index 0.
        if (real_event_id >= 0 && real_event_id < MedSenseEvents.EVENT_RESOURCE_LIST.length)
            res_id = MedSenseEvents.EVENT_RESOURCE_LIST[real_event_id];

        imgView.setImageResource(res_id);
    }

    private void setStatusRes(int status, ImageView imgView) {
        int res_id;
        // Status 1 shows device shake and 2 shows irregular heartbeat; 0 and all other values show
        // the empty image.
        switch (status) {
            case 0:
                res_id = R.drawable.empty_img;
                break;
            case 1:
                res_id = R.drawable.list_ic_status_device_shake;
                break;
            case 2:
                res_id = R.drawable.list_ic_status_irregular_heartbeat;
                break;
            default:
                res_id = R.drawable.empty_img;
                break;
        }

        imgView.setImageResource(res_id);
    }

    private void setCloudProcessedEcg(ArrayList<Integer> data) {
        int[] ecgData = new int[1000];
        ADLog.d(TAG, "ArrayList<?> data " + data);
        int index = 0;          /* how many data has been processed */
        int nEcg;               /* temporary value from each data */
        int nMinEcg = 30000;  /* minimum ecg data */
        int nMaxEcg = -30000; /* maximum ecg data */

        for (index = 0; index < data.size(); index++) {
            nEcg = data.get(index);
            ecgData[index] = nEcg;

            if (ecgData[index] < nMinEcg)
                nMinEcg = ecgData[index];
            if (ecgData[index] > nMaxEcg)
                nMaxEcg = ecgData[index];
        }

        /* Decide plot gap from where the data lies around zero. */
        int ecgPlotGap;
        if (nMaxEcg <= (MINI_VOL * 2) && nMinEcg > -(MINI_VOL * 2)) {
            ecgPlotGap = (MINI_VOL * 2);
        } else if (nMaxEcg < (MINI_VOL) && nMinEcg > (-MINI_VOL * 3)) {
            ecgPlotGap = MINI_VOL * 3;
        } else if (nMaxEcg < MINI_VOL * 3 && nMinEcg > (-MINI_VOL)) {
            ecgPlotGap = MINI_VOL;
        } else {
            ecgPlotGap = (MINI_VOL * 2);
        }

        for (index = 0; index < data.size(); index++)
            ecgData[index] = data.get(index) + ecgPlotGap;

        viewECG.setRow(5);
        viewECG.setData(ecgData, 0, MINI_VOL * 4);
    }

    private void setCloudProcessedPulse(ArrayList<Integer> data) {
        int[] pulseData = new int[1000];
        int index = 0;          /* how many data has been processed */
        int nPulse;               /* temporary value from each data */
        int nMinPulse = 30000;  /* minimum pulse data */
        int nMaxPulse = -30000; /* maximum pulse data */

        for (index = 0; index < data.size(); index++) {
            nPulse = data.get(index);
            pulseData[index] = nPulse;

            if (pulseData[index] < nMinPulse)
                nMinPulse = pulseData[index];
            if (pulseData[index] > nMaxPulse)
                nMaxPulse = pulseData[index];
        }

        /* Decide the value of plot gap.
         * Relative waveform, no need to be calibrated. (different from ECG waveform) */
        int plotGap = (nMaxPulse - nMinPulse);

        for (index = 0; index < pulseData.length; index++)
            pulseData[index] = pulseData[index] - nMinPulse + (plotGap / 10);

        viewPulse.setRow(5);
        viewPulse.setData(pulseData, 0, (plotGap + 2 * (plotGap / 10)));
    }

    protected void setCloudEcg(List<Integer> data) {
        // The buffer holds 1000 samples, so data longer than that throws. Min and max start at
        // out-of-range values so the first sample replaces both.
        int[] ecgData = new int[1000];
        int index = 0;          /* how many data has been processed */
        int nEcg;               /* temporary value from each data */
        int nMinEcg = 30000;  /* minimum ecg data */
        int nMaxEcg = -30000; /* maximum ecg data */

        for (index = 0; index < data.size(); index++) {
            nEcg = data.get(index);
            ecgData[index] = nEcg;

            if (ecgData[index] < nMinEcg)
                nMinEcg = ecgData[index];
            if (ecgData[index] > nMaxEcg)
                nMaxEcg = ecgData[index];
        }

        /* Decide plot gap from where the data lies around zero. */
        int ecgPlotGap;
        // Worked numbers with 1315: branch one covers data within -2630..2630 and shifts by 2630.
        // Branch two covers mostly negative data, with max below 1315 and min above -3945, and
        // shifts by 3945. Branch three covers mostly positive data, with max below 3945 and min
        // above -1315, and shifts by 1315. So min -3000 and max 500 fail branch one, match branch
        // two, and become 945..4445, inside 0..5260.
        if (nMaxEcg <= (MINI_VOL * 2) && nMinEcg > -(MINI_VOL * 2)) {
            ecgPlotGap = (MINI_VOL * 2);
        } else if (nMaxEcg < (MINI_VOL) && nMinEcg > (-MINI_VOL * 3)) {
            ecgPlotGap = MINI_VOL * 3;
        } else if (nMaxEcg < MINI_VOL * 3 && nMinEcg > (-MINI_VOL)) {
            ecgPlotGap = MINI_VOL;
        } else {
            ecgPlotGap = (MINI_VOL * 2);
        }

        // Only the first data.size() slots are shifted; with fewer than 1000 samples, the
        // remaining slots stay 0.
        for (index = 0; index < data.size(); index++)
            ecgData[index] = data.get(index) + ecgPlotGap;

        viewECG.setRow(5);
        // When a branch's bounds hold, the shifted samples lie between 0 and 5260, the same pair
        // of values passed here.
        viewECG.setData(ecgData, 0, MINI_VOL * 4);
    }

    /**
     * Pulse is shown relative to its own range: the minimum is moved to a tenth of the span, and
     * the span plus two tenths is passed as the top value. For min 200 and max 1200, the span is
     * 1000, the margin is 100, samples become 100..1100 and the top value is 1200.
     */
    protected void setCloudPulse(List<Integer> data) {
        int[] pulseData = new int[1000];
        int index = 0;          /* how many data has been processed */
        int nPulse;               /* temporary value from each data */
        int nMinPulse = 30000;  /* minimum pulse data */
        int nMaxPulse = -30000; /* maximum pulse data */

        for (index = 0; index < data.size(); index++) {
            nPulse = data.get(index);
            pulseData[index] = nPulse;

            if (pulseData[index] < nMinPulse)
                nMinPulse = pulseData[index];
            if (pulseData[index] > nMaxPulse)
                nMaxPulse = pulseData[index];
        }

        /* Decide the value of plot gap.
         * Relative waveform, no need to be calibrated. (different from ECG waveform) */
        int plotGap = (nMaxPulse - nMinPulse);

        // This loop covers all 1000 slots, unlike the ECG one, so slots past data.size() become
        // -min + margin; with the numbers above, that is -100. Flat data gives a span of 0, so
        // every sample and the top value are 0.
        for (index = 0; index < pulseData.length; index++)
            pulseData[index] = pulseData[index] - nMinPulse + (plotGap / 10);

        viewPulse.setRow(5);
        viewPulse.setData(pulseData, 0, (plotGap + 2 * (plotGap / 10)));
    }

    /**
     * Both waveforms get 1000 zeros: ECG falls in the first branch and draws a flat line at 2630,
     * while pulse has a span of 0 and draws at 0 with a top value of 0.
     */
    protected void setZeroEcgWaveform() {
        List<Integer> data = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            data.add(0);
        }
        setCloudEcg(data);
        setCloudPulse(data);
    }

    /**
     * The message view's showMessage handles the text and the optional progress bar; hideEmptyView
     * hides the same view with GONE.
     */
    protected void showEmptyView(String message, boolean showProgressbar) {
        emptyMessageView.showMessage(message,showProgressbar);
    }

    protected void hideEmptyView(){
        emptyMessageView.setVisibility(View.GONE);
    }

    /**
     * Only clickability changes; the listeners set in setControlBtnListener stay attached and work
     * again once this is called with true.
     */
    protected void setBtnPageClickable(boolean clickable){
        btnNext.setClickable(clickable);
        btnPrevious.setClickable(clickable);
    }
}
