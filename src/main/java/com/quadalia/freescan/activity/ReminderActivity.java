/*
 * Lists the measurement schedules from AlarmDataModel in a swipe-enabled RecyclerView. Tapping a
 * row opens EditReminderActivity with that schedule. Swiping reveals a trash item that asks for
 * confirmation before removing the schedule from the model. The toolbar's add item opens
 * AddReminderActivity. The adapter is built once over getMeasurementSchedules(), and the list is
 * redrawn with notifyDataSetChanged in onStart and whenever an ACTION_UPDATE_SCHEDULE broadcast
 * arrives. The receiver for that broadcast is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.quadalia.freescan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.gxz.library.SwipeMenuBuilder;
import com.gxz.library.bean.SwipeMenu;
import com.gxz.library.bean.SwipeMenuItem;
import com.gxz.library.view.SwipeMenuView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.adapter.ReminderAdapter;
import com.quadalia.freescan.alarm.AlarmDataModel;
import com.quadalia.freescan.models.MeasurementSchedule;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

public class ReminderActivity extends BaseActivity{
    private WrapSwapRecycleView swapRecyclerView;
    private ReminderAdapter reminderAdapter;
    private AlarmDataModel alarmDataModel;
    private SwipeMenuBuilder swipeMenuBuilder;
    private AlertDialog dialogDeleteEvent = null;
    /**
     * Guards against registering or unregistering alarmModelReceiver twice.
     */
    private boolean isRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        initToolbar(getString(R.string.reminder), true);

        swapRecyclerView = (WrapSwapRecycleView) findViewById(R.id.reminderList);
        alarmDataModel = AlarmDataModel.getInstance(this);
        init();
        registerAlarmModelReceiver();
    }


    @Override
    protected void onDestroy() {
        // Closes a delete confirmation that is still open so it does not outlive the activity.
        if (dialogDeleteEvent != null && dialogDeleteEvent.isShowing()) {
            dialogDeleteEvent.dismiss();
        }
        dialogDeleteEvent = null;
        super.onDestroy();
        unregisterAlarmModelReceiver();
    }

    private void init() {
        swapRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each create call returns a fresh SwipeMenuView from initSwipeMenu, so every row gets its
        // own menu instance.
        swipeMenuBuilder = new SwipeMenuBuilder() {
            @Override
            public SwipeMenuView create() {
                return initSwipeMenu();
            }
        };
        reminderAdapter = new ReminderAdapter(this, alarmDataModel.getMeasurementSchedules(), swipeMenuBuilder);
        swapRecyclerView.setAdapter(reminderAdapter);

        reminderAdapter.setOnItemClickListener(new ReminderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                FlurryAgent.logEvent("reminder_detail");
                Intent intent = new Intent();
                // The whole schedule object is passed under "measurement_schedule", so
                // EditReminderActivity must read it with that key.
                intent.putExtra("measurement_schedule", reminderAdapter.getItem(position));
                intent.setClass(ReminderActivity.this, EditReminderActivity.class);
                startActivity(intent);
            }
        });
    }

    private void updateSchedule() {
        reminderAdapter.notifyDataSetChanged();
    }

    private SwipeMenuView initSwipeMenu() {
        SwipeMenu swipeMenu = new SwipeMenu(this);
        SwipeMenuItem item = new SwipeMenuItem(this);
        // Builds the single menu entry: a white title on the purple panel colour, a trashcan icon,
        // and a width taken from the menuItemWidth dimension.
        item.setTitleColor(Color.WHITE).setBackground(new ColorDrawable(ContextCompat.getColor(ReminderActivity.this, R.color.purple_panel))).setIcon(R.drawable.ic_trashcan).setWidth(getResources().getDimensionPixelSize(R.dimen.menuItemWidth));
        swipeMenu.addMenuItem(item);
        SwipeMenuView swipeMenuView = new SwipeMenuView(swipeMenu);
        swipeMenuView.setOnMenuItemClickListener(mOnSwipeItemClickListener);
        return swipeMenuView;
    }

    private SwipeMenuView.OnMenuItemClickListener mOnSwipeItemClickListener = new SwipeMenuView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Index 0 is the only item the menu holds, the trashcan, so any other index is
            // ignored.
            switch (index) {
                case 0:
                    FlurryAgent.logEvent("reminder_delete");
                    final MeasurementSchedule measurementSchedule = reminderAdapter.getItem(position);
                    // The row's menu is closed before the dialog opens, so the row looks normal
                    // whether the user confirms or not.
                    swapRecyclerView.smoothCloseMenu(position);
                    showDeleteDialog(measurementSchedule);
                    break;
                default:
                    break;
            }
        }
    };

    private void showDeleteDialog(final MeasurementSchedule measurementSchedule) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_delete_reminder);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Removal happens only on Yes; No just closes the dialog.
                        alarmDataModel.removeMeasurementSchedule(measurementSchedule);
                    }
                });
        builder.setNegativeButton(R.string.no, null);
        dialogDeleteEvent = builder.show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first means each prepare rebuilds exactly one add item with id 1, never
        // duplicates.
        menu.clear();
        MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE, "menu_add");
        menuItem.setIcon(R.drawable.ic_add);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Id 1 is the add item created in onPrepareOptionsMenu; everything else goes to the base
        // class.
        if (item.getItemId() == 1) {
            FlurryAgent.logEvent("reminder_add");
            Intent intent = new Intent();
            intent.setClass(this, AddReminderActivity.class);
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws on every start, so the list reflects schedules added or edited in the screens
        // this one opens.
        updateSchedule();
    }

    private void registerAlarmModelReceiver() {
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.quadalia.freescan.ACTION_UPDATE_SCHEDULE");
            registerReceiver(alarmModelReceiver, filter);
            isRegistered = true;
        }
    }

    private void unregisterAlarmModelReceiver() {
        if (isRegistered) {
            unregisterReceiver(alarmModelReceiver);
            isRegistered = false;
        }
    }

    private BroadcastReceiver alarmModelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the schedule-update action refreshes the list, and only after init has created
            // the adapter.
            if (intent.getAction().equals("com.quadalia.freescan.ACTION_UPDATE_SCHEDULE")) {
                if (reminderAdapter != null) {
                    reminderAdapter.notifyDataSetChanged();
                }
            }
        }
    };

}
