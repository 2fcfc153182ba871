/*
 * Shows the blood pressure plan screen: an average of stored readings, the target values kept in
 * preferences, and a swipeable list of measurement schedules from AlarmDataModel. The lifecycle
 * order matters: onCreate fetches the alarm model before onCreateView builds the list adapter from
 * it, and onActivityCreated fetches the preference helper before onStart reads the targets. Each
 * onStart recomputes the labels, refreshes the list and registers a broadcast receiver, and onStop
 * unregisters it. Swiping a row offers a delete that goes through a confirmation dialog, tapping a
 * row opens the edit screen, and the two buttons open the target and add-reminder screens.
 */
package com.quadalia.freescan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.AddReminderActivity;
import com.quadalia.freescan.activity.BloodPressureTargetActivity;
import com.quadalia.freescan.activity.EditReminderActivity;
import com.quadalia.freescan.adapter.MeasurementScheduleAdapter;
import com.quadalia.freescan.alarm.AlarmDataModel;
import com.quadalia.freescan.models.MeasurementSchedule;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;

import java.util.ArrayList;

public class MyPlanFragment extends FragmentBase
{

    private TextView labelSys;
    private TextView labelDia;
    private TextView labelTargetSys;
    private TextView labelTargetDia;
    private SwipeMenuListView listViewSchedule;
    private View btnEdit;
    private View btnAddSchedule;

    private ArrayList<MeasureRecord> measureRecords;

    private PreferenceHelper preferenceHelper;

    private AlarmDataModel alarmDataModel;

    private MeasurementScheduleAdapter measurementScheduleAdapter;

    /**
     * Tracks whether alarmModelReceiver is registered, so registering twice is avoided and
     * unregistering a receiver that is not registered (which Android rejects with an exception)
     * never happens.
     */
    private boolean isRegistered = false;
    //*************************************************************************************************************************************
    //Dialog Attribute
    private AlertDialog dialogDeleteEvent = null;

    public MyPlanFragment()
    {

    }

    public static MyPlanFragment newInstance()
    {
        MyPlanFragment fragment = new MyPlanFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be set here, before onCreateView, because initUI hands the model's schedule list to
        // the adapter.
        alarmDataModel = AlarmDataModel.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_my_plan, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initHeaderBar();
        // Set here so it exists before onStart reads the targets from it.
        preferenceHelper = PreferenceHelper.getInstance();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        //read the Settings value
        int targetSys = preferenceHelper.getTargetSys();
        int targetDia = preferenceHelper.getTargetDia();
        // Any value of -1 or lower shows "--", so a stored target of -1 displays "--" while 120
        // displays "120".
        labelTargetSys.setText(targetSys > -1 ? String.valueOf(targetSys) : "--");
        labelTargetDia.setText(targetDia > -1 ? String.valueOf(targetDia) : "--");

        // Both refreshes run on every onStart, so results of the target, add and edit screens
        // appear on return to this fragment.
        prepareRecordData();
        updateSchedule();

        // Registration is paired with unregistration in onStop, so schedule broadcasts are handled
        // only while the fragment is started.
        registerAlarmModelReceiver();


    }

    @Override
    public void onStop()
    {
        super.onStop();
        unregisterAlarmModelReceiver();
    }

    private void initHeaderBar()
    {
        headerBar.resetHeaderItems();
        headerBar.setTitle(getResources().getString(R.string.my_plan));
    }

    private void initUI(View view)
    {
        labelSys = (TextView) view.findViewById(R.id.label_sys);
        labelDia = (TextView) view.findViewById(R.id.label_dia);
        labelTargetSys = (TextView) view.findViewById(R.id.my_plan_target_sys);
        labelTargetDia = (TextView) view.findViewById(R.id.my_plan_target_dia);
        btnAddSchedule = view.findViewById(R.id.btn_add_schedule);
        btnEdit = view.findViewById(R.id.btn_edit_target);
        listViewSchedule = (SwipeMenuListView) view.findViewById(R.id.list_my_schedule);

        btnEdit.setOnClickListener(btnEditOnClickListener);
        btnAddSchedule.setOnClickListener(btnAddScheduleOnClickListener);

        // The adapter is built once over the list returned here; later refreshes only call
        // notifyDataSetChanged, so they show changes only as far as those changes reach this same
        // list object.
        measurementScheduleAdapter = new MeasurementScheduleAdapter(getContext(), alarmDataModel.getMeasurementSchedules());
        listViewSchedule.setAdapter(measurementScheduleAdapter);
        listViewSchedule.setOnItemClickListener(onScheduleListItemClickListener);

        initSwipeMenuItem();


    }

    private void prepareRecordData()
    {
        measureRecords = MeasureRecordManager.getInstance().getAllRecords();
        // The list returned by getAverage7Days is what updateUI averages; the full record list is
        // kept in measureRecords.
        updateUI(MeasureRecordFilterUtil.getAverage7Days(measureRecords));
    }

    /**
     * Averages use integer division and so truncate, e.g. systolic values 121 and 124 sum to 245,
     * and 245 / 2 shows 122. When the list is empty, no text is set and the labels keep whatever
     * they showed before.
     */
    private void updateUI(ArrayList<MeasureRecord> measureRecords)
    {
        int sysTotal = 0;
        int diaTotal = 0;
        for (MeasureRecord measureRecord : measureRecords)
        {
            sysTotal += measureRecord.getSbp();
            diaTotal += measureRecord.getDbp();
        }
        int dataSize = measureRecords.size();
        if (dataSize > 0)
        {
            labelSys.setText(String.valueOf(sysTotal / dataSize));
            labelDia.setText(String.valueOf(diaTotal / dataSize));
        }
    }

    private void updateSchedule()
    {
        measurementScheduleAdapter.notifyDataSetChanged();
    }

    private void initSwipeMenuItem()
    {
        // Only one menu item is added, so it always arrives at the click listener with index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setBackground(R.color.purple_panel);
                deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.table_list_menu_width));
                deleteItem.setIcon(R.drawable.ic_trashcan);
                menu.addMenuItem(deleteItem);
            }
        };

        listViewSchedule.setMenuCreator(creator);

        listViewSchedule.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int positon, SwipeMenu menu, int index)
            {
                // The swiped row's position maps straight to the adapter item, which is captured
                // for the dialog callback.
                final MeasurementSchedule measurementSchedule = measurementScheduleAdapter.getItem(positon);
                switch (index)
                {
                    case 0:
                        showDeleteDialog(measurementSchedule);
                        break;
                }
                // Returning false lets the list close the swiped menu after the click.
                return false;
            }
        });
    }

    private void showDeleteDialog(final MeasurementSchedule measurementSchedule)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_delete_this);
        builder.setMessage(R.string.deleted_data_is_not_recoverable_);
        builder.setPositiveButton(R.string.delete_it, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Removal happens only on the positive button. The list is not refreshed here; it
                // updates when the schedule-update broadcast arrives or on the next onStart.
                alarmDataModel.removeMeasurementSchedule(measurementSchedule);
            }
        });

        // A null listener means Cancel just dismisses the dialog with no further action.
        builder.setNegativeButton(R.string.cancel, null);

        dialogDeleteEvent = builder.show();

    }

    private void registerAlarmModelReceiver()
    {
        if (!isRegistered)
        {
            IntentFilter localIntentFilter = new IntentFilter();
            // This action string must match the one checked in onReceive, or broadcasts reach the
            // receiver but are ignored.
            localIntentFilter.addAction("com.quadalia.freescan.ACTION_UPDATE_SCHEDULE");
            getContext().registerReceiver(alarmModelReceiver, localIntentFilter);
            isRegistered = true;
        }

    }

    private void unregisterAlarmModelReceiver()
    {
        if (isRegistered)
        {
            // The flag is cleared after unregistering so the next onStart registers again.
            getContext().unregisterReceiver(alarmModelReceiver);
            isRegistered = false;
        }

    }

    //*************************************************************************************************************************************
    //region Listener
    private AdapterView.OnItemClickListener onScheduleListItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            Intent intent = new Intent();
            // The selected schedule travels to the edit screen as an extra under the key
            // "measurement_schedule", which the receiving activity must read with the same key.
            intent.putExtra("measurement_schedule", measurementScheduleAdapter.getItem(position));
            intent.setClass(getContext(), EditReminderActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener btnEditOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent();
            intent.setClass(getContext(), BloodPressureTargetActivity.class);
            // Opens the screen for editing the blood pressure targets; the new values are shown by
            // the next onStart.
            MyPlanFragment.this.startActivity(intent);
        }
    };

    private View.OnClickListener btnAddScheduleOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent();
            intent.setClass(getContext(), AddReminderActivity.class);
            // Opens the add-reminder screen; a schedule added there shows up through the broadcast
            // or the next onStart refresh.
            MyPlanFragment.this.startActivity(intent);
        }
    };

    private BroadcastReceiver alarmModelReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the schedule-update action triggers a refresh. The adapter null check covers a
            // broadcast that arrives before onCreateView has created it.
            if (intent.getAction().equals("com.quadalia.freescan.ACTION_UPDATE_SCHEDULE"))
            {
                if (measurementScheduleAdapter != null) measurementScheduleAdapter.notifyDataSetChanged();
            }
        }
    };

    //endregion
}
