/*
 * Shared chart page that draws blood pressure records in a BloodPressureGraphView, with subclasses
 * supplying the records and the table page to open. onStart registers with the EventBus and calls
 * prepareRecordData, which copies the subclass's records and passes them to updateUI; updateUI
 * filters them by event, averages them by the selected interval and hands the result to the graph.
 * The filter dialog changes the event filter and interval and then reloads, and a
 * BloodPressureDataSelectedEvent opens a detail dialog for the selected point. Both settings can
 * arrive as arguments, so a page opened from another one keeps them.
 */
package com.quadalia.freescan.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.R;
import com.quadalia.freescan.event.BloodPressureDataSelectedEvent;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.BloodPressureGraphView;
import com.quadalia.freescan.view.EventFilterDialog;
import com.quadalia.freescan.view.HeaderBar;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ChartFragmentBase extends FragmentBase {
    private static final String TAG = "ChartFragment";
    private FrameLayout frameLayout;
    private BloodPressureGraphView mBpGraphView = null;

    /**
     * Non-null only while a detail dialog is open; both ways of closing that dialog set it back to
     * null.
     */
    private Dialog mBpDetailDialog = null;
    /**
     * Passed unchanged to the graph on every updateUI.
     */
    private String mChartStartDate = "2030/12/31 23:59:59";

    /**
     * Static, so every instance shares these labels; each initUI overwrites them with the labels
     * from the layout it has just inflated.
     */
    public static TextView tvDia;
    public static TextView tvSys;

    protected SRAccountInfo srAccountInfo;

    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();

    /**
     * Values above 0 select one event; 0 or below shows all records and the plain filter icon.
     */
    protected int displayEventFilter = -1;
    // Display interval: 1 hourly, 3 daily, 6 monthly, 8 by event
    protected int mSelectedDisplayInterval = 1;
    private static final int MENU_TABLE = 0;
    private static final int MENU_FILTER = 1;
    protected String headerTitle = "";


    public ChartFragmentBase() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            displayEventFilter = getArguments().getInt("event_filter", -1);
            mSelectedDisplayInterval = getArguments().getInt("display_interval", 1);
        }

        // Created after the arguments are read; subclasses can use it once super.onCreate returns.
        srAccountInfo = new SRAccountInfo(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chart, container, false);

        initUI(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subclasses set headerTitle before this runs so that the header shows it.
        initHeaderBar();
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);

        // Events are not received between onStop and onStart, so reloading here picks up any
        // records that changed in the meantime.
        prepareRecordData();
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    private void initUI(View view) {
        tvDia = (TextView) view.findViewById(R.id.charts_dia_tag);
        tvSys = (TextView) view.findViewById(R.id.charts_sys_tag);

        frameLayout = (FrameLayout) view.findViewById(R.id.bp_chart_layout);
        mBpGraphView = new BloodPressureGraphView(getContext());
        frameLayout.addView(mBpGraphView);
    }

    private void initHeaderBar() {
        headerBar.resetHeaderItems();
        headerBar.setTitle(headerTitle);
        headerBar.addBackButton(getActivity());
        // These tags are what onRightItemClick receives and what updateUI looks up with
        // getMenuItem.
        headerBar.addRightView(R.drawable.btn_list_view_normal, MENU_TABLE);
        headerBar.addRightView(R.drawable.btn_down_arrow_normal, MENU_FILTER);

        headerBar.setOnHeaderItemClickListener(new HeaderBar.OnHeaderItemClickListener() {
            @Override
            public void onRightItemClick(int tag) {
                switch (tag) {
                    case MENU_TABLE:
                        switchToTablePage();
                        break;
                    case MENU_FILTER:
                        showFilterDialog();
                        break;
                }
            }
        });
    }

    abstract protected void switchToTablePage();

    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final EventFilterDialog eventFilterDialog = new EventFilterDialog(getContext());
        eventFilterDialog.setDayFilter(mSelectedDisplayInterval);
        // The dialog keeps its own default event choice unless an event filter is active.
        if (displayEventFilter > 0) {
            eventFilterDialog.setEventFilter(displayEventFilter);
        }
        builder.setView(eventFilterDialog);
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both values are taken from the dialog only on confirm; the cancel button has no
                // listener and leaves the state untouched.
                mSelectedDisplayInterval = eventFilterDialog.getDayFilter();
                displayEventFilter = eventFilterDialog.getEventFilter();

                prepareRecordData();
            }
        });
        builder.setNeutralButton(R.string.cancel, null);
        builder.show();
    }

    public void onEventMainThread(BloodPressureDataSelectedEvent event) {
        // Only one detail dialog is shown at a time
        synchronized (getContext()) {
            if (mBpDetailDialog == null) {
                mBpDetailDialog = new Dialog(getContext(), R.style.TranslucentTheme);
                mBpDetailDialog.setContentView(R.layout.dialog_bp_detail);

                mBpDetailDialog.getWindow().setGravity(Gravity.FILL);

                mBpDetailDialog.setCancelable(true);

                View bg_layout = (View) mBpDetailDialog.findViewById(R.id.background_layout);

                TextView date_textview = (TextView) mBpDetailDialog.findViewById(R.id.date_textview);

                ImageView sys_status_bubble_imageview = (ImageView) mBpDetailDialog.findViewById(R.id.sys_status_bubble_imageview);
                TextView sys_value_textview = (TextView) mBpDetailDialog.findViewById(R.id.sys_value_textview);

                ImageView dia_status_bubble_imageview = (ImageView) mBpDetailDialog.findViewById(R.id.dia_status_bubble_imageview);
                TextView dia_value_textview = (TextView) mBpDetailDialog.findViewById(R.id.dia_value_textview);

                TextView pulse_value_textview = (TextView) mBpDetailDialog.findViewById(R.id.pulse_value_textview);


                SimpleDateFormat sdf;

                String ymd = DateFormatHelper.getYearMonthDayFormat();

                // Daily (3) and by-event (8) points cover a whole day, so the text shows a
                // full-day range; the hour pattern for the other intervals prints the point's hour
                // twice, e.g. a point at 14:xx shows "14:00 - 14:59".
                if (mSelectedDisplayInterval == 3) {
                    sdf = new SimpleDateFormat(ymd + ", " + "00:00 - 23:59", Locale.getDefault());
                } else if (mSelectedDisplayInterval == 6) {

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(event.getDate());

                    // The real length of that month, e.g. 29 for February 2024 or 30 for April, so
                    // the range ends on the month's last day.
                    int last_day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    sdf = new SimpleDateFormat(DateFormatHelper.getYearMonthWithDay("01") + " - " + DateFormatHelper.getYearMonthWithDay(last_day + ""), Locale.getDefault());
                } else if (mSelectedDisplayInterval == 8) {
                    sdf = new SimpleDateFormat(ymd + ", " + "00:00 - 23:59", Locale.getDefault());
                } else {
                    sdf = new SimpleDateFormat(ymd + ", " + "HH:00 - HH:59", Locale.getDefault());
                }
                sdf.setTimeZone(TimeZone.getDefault());
                String date_string = sdf.format(event.getDate());
                date_textview.setText(date_string);

                int sbp = event.getSbp();

                // The systolic bubble is hidden below 120, yellow from 120 to 139 and red from
                // 140; the diastolic bubble below uses 80 and 90 as its bounds. For 135/92, the
                // systolic bubble is yellow and the diastolic one red.
                if (sbp < 120) {
                    sys_status_bubble_imageview.setVisibility(View.INVISIBLE);
                } else if (sbp >= 120 && sbp < 140) {
                    sys_status_bubble_imageview.setVisibility(View.VISIBLE);
                    sys_status_bubble_imageview.setImageResource(R.drawable.light_yellow);
                } else {
                    sys_status_bubble_imageview.setVisibility(View.VISIBLE);
                    sys_status_bubble_imageview.setImageResource(R.drawable.light_red);
                }
                sys_value_textview.setText("" + sbp);

                int dbp = event.getDbp();
                if (dbp < 80) {
                    dia_status_bubble_imageview.setVisibility(View.INVISIBLE);
                } else if (dbp >= 80 && dbp < 90) {
                    dia_status_bubble_imageview.setVisibility(View.VISIBLE);
                    dia_status_bubble_imageview.setImageResource(R.drawable.light_yellow);
                } else {
                    dia_status_bubble_imageview.setVisibility(View.VISIBLE);
                    dia_status_bubble_imageview.setImageResource(R.drawable.light_red);
                }
                dia_value_textview.setText("" + dbp);

                pulse_value_textview.setText("" + event.getPulse());

                // Tapping the background and cancelling both drop the dialog reference and clear
                // the graph's selection, so the next selection event can open a new dialog.
                bg_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBpDetailDialog != null) {
                            mBpDetailDialog.dismiss();
                        }
                        mBpDetailDialog = null;
                        mBpGraphView.clearSelection();
                    }
                });

                mBpDetailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mBpDetailDialog != null) {
                            mBpDetailDialog.dismiss();
                        }
                        mBpDetailDialog = null;
                        mBpGraphView.clearSelection();
                    }
                });
                mBpDetailDialog.show();
            }
        }
    }

    abstract protected ArrayList<MeasureRecord> getMeasureRecords();

    protected void prepareRecordData() {

        // Copying into a list owned here keeps measureRecords apart from the list object the
        // subclass returns; that method must not return null, since addAll would throw.
        measureRecords.clear();
        measureRecords.addAll(getMeasureRecords());

        updateUI();
    }

    private void updateUI() {

        // The menu item may be absent, so the icon is swapped only when it exists.
        if (headerBar.getMenuItem(MENU_FILTER) != null)
            headerBar.getMenuItem(MENU_FILTER).setImageResource(displayEventFilter > 0 ? R.drawable.btn_down_arrow_filtered : R.drawable.btn_down_arrow_normal);

        ArrayList<MeasureRecord> filterRecords = new ArrayList<>();
        ADLog.d(TAG, "displayEventFilter = " + displayEventFilter);
        if (displayEventFilter > 0) {
            filterRecords.addAll(MeasureRecordFilterUtil.getRecordsByEvent(measureRecords, displayEventFilter));
        } else {
            filterRecords.addAll(measureRecords);
        }

        ADLog.d(TAG, "mSelectedDisplayInterval = " + mSelectedDisplayInterval);
        // Intervals 3 and 8 both average per day, and an interval other than 1, 3, 6 or 8 leaves
        // the records unaveraged. For example, interval 6 with event filter 2 plots one averaged
        // point per month, built from the event-2 records.
        switch (mSelectedDisplayInterval) {
            case 1:
                filterRecords = MeasureRecordFilterUtil.getAverageRecordsByHour(filterRecords);
                break;
            case 8:
                filterRecords = MeasureRecordFilterUtil.getAverageRecordsByDay(filterRecords);
                break;
            case 3:
                filterRecords = MeasureRecordFilterUtil.getAverageRecordsByDay(filterRecords);
                break;
            case 6:
                filterRecords = MeasureRecordFilterUtil.getAverageRecordsByMonth(filterRecords);
                break;
        }

        mBpGraphView.setData(filterRecords, mSelectedDisplayInterval);
        mBpGraphView.setStartDate(mChartStartDate);
        mBpGraphView.setVisibility(View.VISIBLE);
    }

}
