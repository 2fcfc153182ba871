/*
 * Renders blood-pressure readings in one of three modes: the latest record, the average of today's
 * records, or the average over the last seven days. Three buttons set currentType and call
 * prepareRecordData, which is the single render path; onResume and the subclass also call it.
 * Views are bound by initUI inside onCreateView, and the header is set up in onActivityCreated, so
 * rendering needs onCreateView to have run first. Subclasses supply the header, the detail
 * navigation and the record source, and may supply an edit action. They share latestRecord and the
 * groupPage flag with this class.
 */
package com.quadalia.freescan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MedSenseEvents;
import com.quadalia.freescan.view.EmptyMessageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class BloodPressureFragmentBase extends FragmentBase {
    private static final String TAG = "BloodPressureFragmentBase";

    /**
     * Display modes held in currentType and chosen with the three mode buttons.
     */
    private static final int TYPE_LATEST = 0;
    private static final int TYPE_TODAY = 1;
    private static final int TYPE_7DAYS = 2;

    /**
     * Replaced on every prepareRecordData call; index 0 is taken as the latest record.
     */
    private ArrayList<MeasureRecord> measureRecords;
    /**
     * Persists across refreshes, so onResume re-renders whichever mode was last picked.
     */
    private int currentType = TYPE_LATEST;
    /**
     * When true, the edit button is never made visible in latest mode.
     */
    protected boolean groupPage = false;

    private View btnLatest;
    private View btnToday;
    private View btn7Days;

    private View btnSeeDetail;
    private ImageView btnEdit;
    private TextView labelTitle;
    private TextView labelDate;
    private LinearLayout tableItemList;

    private TextView labelSys;
    private TextView labelDia;
    private TextView labelPulse;
    private ImageView imgStress;
    private ImageView imgEvent;
    private ImageView imgMeas;

    /**
     * Set only when latest mode renders a non-empty list; otherwise it keeps its previous value,
     * which subclasses read when editing.
     */
    protected MeasureRecord latestRecord;

    /**
     * Bound in initUI; protected so subclasses can reach it.
     */
    protected EmptyMessageView emptyMessageView;
    private View viewNoData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_blood_pressure, container, false);

        initUI(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so views bound by initUI already exist when the header is
        // configured.
        initHeaderBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-renders each time the fragment resumes, picking up records changed while it was
        // hidden.
        prepareRecordData();
    }

    /**
     * implement initializing header bar
     */
    protected abstract void initHeaderBar();

    protected abstract void onSeeDetailButtonClick();

    protected abstract ArrayList<MeasureRecord> getMeasureRecords();

    /**
     * Default does nothing; a subclass overrides it to act on the edit button.
     */
    protected void onEditButtonClick(){

    };

    protected void prepareRecordData() {
        // The list comes from the subclass on each call.
        measureRecords = getMeasureRecords();

        switch (currentType) {
            case TYPE_LATEST:
                labelTitle.setText(R.string.blood_pressure_latest);

                // Reading index 0 and building the latest date label both need a non-empty list,
                // which this guard provides.
                if (!measureRecords.isEmpty()) {
                    latestRecord = measureRecords.get(0);

                    labelSys.setText(String.valueOf(latestRecord.getSbp()));
                    labelDia.setText(String.valueOf(latestRecord.getDbp()));
                    labelPulse.setText(String.valueOf(latestRecord.getHr()));
                    imgStress.setImageResource(getStressRes(latestRecord.getHrvLevel()));
                    updateEventImg(latestRecord.getEventId());
                    imgMeas.setImageResource(getStatus(latestRecord.getBpStatus()));
                    labelDate.setText(convertLatestDateLabel());
                    if(!groupPage)
                        btnEdit.setVisibility(View.VISIBLE);
                } else {
                    // With no records the readings show placeholders and editing is hidden.
                    resetUI();
                    btnEdit.setVisibility(View.INVISIBLE);
                }

                // Exactly one mode button is marked selected per branch.
                btnLatest.setSelected(true);
                btnToday.setSelected(false);
                btn7Days.setSelected(false);
                // The item table is visible only in latest mode.
                tableItemList.setVisibility(View.VISIBLE);
                break;
            case TYPE_TODAY:
                labelTitle.setText(R.string.blood_pressure_today);
                labelDate.setText(convertTodayDateLabel());
                // Averages carry no event or status, so those icons are cleared.
                imgEvent.setImageBitmap(null);
                imgMeas.setImageBitmap(null);
                btnEdit.setVisibility(View.INVISIBLE);
                // Today's records are averaged here.
                updateUI(getAverageToday());

                btnLatest.setSelected(false);
                btnToday.setSelected(true);
                btn7Days.setSelected(false);
                tableItemList.setVisibility(View.INVISIBLE);
                break;
            case TYPE_7DAYS:
                labelTitle.setText(R.string.blood_pressure_7days);
                labelDate.setText(convert7DayDateLabel());
                imgEvent.setImageBitmap(null);
                imgMeas.setImageBitmap(null);
                btnEdit.setVisibility(View.INVISIBLE);
                // If either average has no records, updateUI resets the screen, which also blanks
                // the date label set just above.
                updateUI(MeasureRecordFilterUtil.getAverage7Days(measureRecords));

                btnLatest.setSelected(false);
                btnToday.setSelected(false);
                btn7Days.setSelected(true);
                tableItemList.setVisibility(View.INVISIBLE);
                break;
        }
    }

    protected void updateEventImg(int event) {
        imgEvent.setImageResource(getEventRes(event));
    }

    /**
     * Averages use integer division, so the fractional part is dropped. For example, systolic 120
     * and 125 give 245 / 2 = 122, and stress levels 2 and 3 give 5 / 2 = 2, which shows the
     * level-2 icon. An empty list resets the screen instead, so there is never a division by zero.
     */
    private void updateUI(ArrayList<MeasureRecord> records) {
        int size = records.size();
        if (size <= 0) {
            resetUI();
        } else {
            int averageSys = 0;
            int averageDia = 0;
            int averagePulse = 0;
            int averageStress = 0;

            for (MeasureRecord record : records) {
                averageSys += record.getSbp();
                averageDia += record.getDbp();
                averagePulse += record.getHr();
                averageStress += record.getHrvLevel();
            }

            labelSys.setText(String.valueOf(averageSys / size));
            labelDia.setText(String.valueOf(averageDia / size));
            labelPulse.setText(String.valueOf(averagePulse / size));
            imgStress.setImageResource(getStressRes(averageStress / size));
        }
    }

    /**
     * Every view field used by the render methods is assigned here, and all five click listeners
     * are attached.
     */
    private void initUI(View view) {
        btnLatest = view.findViewById(R.id.btn_see_latest);
        btnToday = view.findViewById(R.id.btn_see_today);
        btn7Days = view.findViewById(R.id.btn_see_7days);

        btnSeeDetail = view.findViewById(R.id.btn_see_detail);
        btnEdit = (ImageView) view.findViewById(R.id.btn_edit);
        labelTitle = (TextView) view.findViewById(R.id.pressure_title);
        labelDate = (TextView) view.findViewById(R.id.pressure_time);
        emptyMessageView = (EmptyMessageView) view.findViewById(R.id.view_loading);
        tableItemList = (LinearLayout) view.findViewById(R.id.table_item_list);

        labelSys = (TextView) view.findViewById(R.id.label_sys);
        labelDia = (TextView) view.findViewById(R.id.label_dia);
        labelPulse = (TextView) view.findViewById(R.id.label_pulse);
        imgStress = (ImageView) view.findViewById(R.id.image_stress_view);
        imgEvent = (ImageView) view.findViewById(R.id.image_event_view);
        imgMeas = (ImageView) view.findViewById(R.id.image_measure_status);

        btnLatest.setOnClickListener(btnLatestOnClickListener);
        btnToday.setOnClickListener(btnTodayOnClickListener);
        btn7Days.setOnClickListener(btn7DaysOnClickListener);
        btnEdit.setOnClickListener(btnEditOnClickListener);
        btnSeeDetail.setOnClickListener(btnSeeDetailOnClickListener);
    }

    /**
     * Shows "--" for the numbers and clears the icons and date, used when there is nothing to
     * show.
     */
    private void resetUI() {
        labelSys.setText("--");
        labelDia.setText("--");
        labelPulse.setText("--");
        imgStress.setImageBitmap(null);
        imgEvent.setImageBitmap(null);
        imgMeas.setImageBitmap(null);

        labelDate.setText("");
    }

    private View.OnClickListener btnEditOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onEditButtonClick();
        }
    };

    /**
     * Each mode listener stores its mode first, then re-renders so the screen follows the new
     * mode.
     */
    private View.OnClickListener btnLatestOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentType = TYPE_LATEST;
            prepareRecordData();
        }
    };

    private View.OnClickListener btnTodayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentType = TYPE_TODAY;
            prepareRecordData();
        }
    };

    private View.OnClickListener btn7DaysOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentType = TYPE_7DAYS;
            prepareRecordData();
        }
    };

    private View.OnClickListener btnSeeDetailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSeeDetailButtonClick();
        }
    };

    /**
     * Builds a list rather than a number: it keeps the records whose year, month and day match the
     * current date in the default time zone. A record from the same day one year earlier differs
     * in YEAR, so it is excluded.
     */
    private ArrayList<MeasureRecord> getAverageToday() {
        ArrayList<MeasureRecord> records = new ArrayList<MeasureRecord>();
        Calendar today = Calendar.getInstance();
        Calendar recordTime;

        for (int i = 0; i < measureRecords.size(); i++) {
            recordTime = Calendar.getInstance();
            recordTime.setTime(measureRecords.get(i).getDate());

            if (today.get(Calendar.YEAR) == recordTime.get(Calendar.YEAR) && today.get(Calendar.MONTH) == recordTime.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == recordTime.get(Calendar.DAY_OF_MONTH)) {
                records.add(measureRecords.get(i));
            }
        }

        return records;
    }

    /**
     * Formats the first record's date as abbreviated weekday, year.month.day and 24-hour time,
     * using the default locale.
     */
    private String convertLatestDateLabel() {
        Calendar calendar = Calendar.getInstance();
        Date date = measureRecords.get(0).getDate();
        calendar.setTime(date);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE yyyy.MM.dd HH:mm");

        return simpleDateFormat.format(date);
    }

    /**
     * Same pattern as the latest label but without the time, applied to the current moment.
     */
    private String convertTodayDateLabel() {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE yyyy.MM.dd");

        return simpleDateFormat.format(calendar.getTime());
    }

    private String convert7DayDateLabel() {
        Calendar before = Calendar.getInstance();
        // Going back six days covers seven calendar days including today.
        before.add(Calendar.DAY_OF_MONTH, -6);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE yyyy.MM.dd");

        String dateString = simpleDateFormat.format(before.getTime());
        dateString += " - ";
        dateString += convertTodayDateLabel();

        return dateString;
    }

    /**
     * Stress levels 0 to 5 map to their icons, and anything else maps to the empty image. Averages
     * from updateUI stay in range when every input level is in range.
     */
    private int getStressRes(int stress) {
        int res;
        switch (stress) {
            case 0:
                res = R.drawable.list_ic_stress0;
                break;
            case 1:
                res = R.drawable.list_ic_stress1;
                break;
            case 2:
                res = R.drawable.list_ic_stress2;
                break;
            case 3:
                res = R.drawable.list_ic_stress3;
                break;
            case 4:
                res = R.drawable.list_ic_stress4;
                break;
            case 5:
                res = R.drawable.list_ic_stress5;
                break;
            default:
                res = R.drawable.empty_img;
                break;
        }

        return res;
    }

    /**
     * Event ids are 1-based: id 1 reads index 0 of the resource list. Ids of 0 or below, or beyond
     * the list length, fall back to the empty image.
     */
    private int getEventRes(int event) {
        int res = R.drawable.empty_img;
        event -= 1;
        if ((event >= 0) && (event < MedSenseEvents.EVENT_RESOURCE_LIST.length)) {
            res = MedSenseEvents.EVENT_RESOURCE_LIST[event];
        }

        return res;
    }

    /**
     * Status 1 shows the device-shake icon and 2 the irregular-heartbeat icon; 0 and any other
     * value show the empty image.
     */
    private int getStatus(int status) {
        int res;
        switch (status) {
            case 0:
                res = R.drawable.empty_img;
                break;
            case 1:
                res = R.drawable.list_ic_status_device_shake;
                break;
            case 2:
                res = R.drawable.list_ic_status_irregular_heartbeat;
                break;
            default:
                res = R.drawable.empty_img;
                break;
        }

        return res;
    }
}
