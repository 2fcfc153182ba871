/*
 * Shows measurement schedules as RecyclerView rows, each wrapped in a swipe menu made by the
 * supplied SwipeMenuBuilder and filled with time, AM/PM, name, an on/off switch and one coloured
 * label per weekday. Each holder created is kept in viewHolders so that setItemViewEnabled can
 * later show or hide a row's overlay by adapter position. Flipping a row's switch writes the
 * schedule back through AlarmDataModel, refreshes the whole list and logs a Flurry event. The view
 * type follows the schedule's activation state, so a row changes type when its switch changes.
 */
package com.quadalia.freescan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.gxz.library.SwapWrapperUtils;
import com.gxz.library.SwipeMenuBuilder;
import com.gxz.library.view.SwipeMenuLayout;
import com.gxz.library.view.SwipeMenuView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.alarm.AlarmDataModel;
import com.quadalia.freescan.models.MeasurementSchedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position);
    }
    /**
     * Day names from R.array.weekday; their count sets how many weekday labels each holder builds
     * and how many day bits bindView reads.
     */
    private String[] weekDays;
    private Context context;
    private ArrayList<MeasurementSchedule> measurementSchedules = new ArrayList<>();
    /**
     * Every holder created is added here and nothing removes it, so the list grows with each new
     * holder; setItemViewEnabled searches it.
     */
    private ArrayList<ReminderViewHolder> viewHolders = new ArrayList<>();
    private SwipeMenuBuilder swipeMenuBuilder;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Values returned by getItemViewType: 0 for an active schedule, 1 for an inactive one.
     * onCreateViewHolder builds the same row for both, so the type only keeps RecyclerView from
     * reusing a holder across activation states.
     */
    public class MenuViewType {
        public static final int TYPE_ACTIVE = 0;
        public static final int TYPE_DEACTIVATE = 1;
    }

    public ReminderAdapter(Context context, ArrayList<MeasurementSchedule> measurementSchedules, SwipeMenuBuilder swipeMenuBuilder) {
        this.context = context;
        this.measurementSchedules = measurementSchedules;
        this.weekDays = context.getResources().getStringArray(R.array.weekday);
        this.swipeMenuBuilder = swipeMenuBuilder;
    }

    /**
     * The position is read when the click happens, not when the holder is created, so it follows
     * moved items; for a holder no longer bound it can be RecyclerView.NO_POSITION (-1), which is
     * passed on unchecked.
     */
    protected void setListener(final ReminderViewHolder viewHolder) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    final int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public MeasurementSchedule getItem(int position) {
         return measurementSchedules.get(position);
    }
    /**
     * The id is the position itself, so it changes when items shift and does not identify a
     * schedule.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemCount() {
        return measurementSchedules.size();
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own menu view, because an Android View can have only one parent.
        SwipeMenuView menuView = swipeMenuBuilder.create();
        SwipeMenuLayout swipeMenuLayout = SwapWrapperUtils.wrap(parent, R.layout.list_item_myplan_schedule, menuView, new BounceInterpolator(), new LinearInterpolator());
        ReminderViewHolder reminderViewHolder = new ReminderViewHolder(swipeMenuLayout);
        // Registered so setItemViewEnabled can reach this row later.
        viewHolders.add(reminderViewHolder);
        setListener(reminderViewHolder);
        return reminderViewHolder;
    }
    @Override
    public void onBindViewHolder(ReminderViewHolder holder, int position) {
        holder.bindView(measurementSchedules.get(position), position);
    }
    @Override
    public int getItemViewType(int position) {
        return getItem(position).isActivated ? MenuViewType.TYPE_ACTIVE : MenuViewType.TYPE_DEACTIVATE;
    }
    public class ReminderViewHolder extends RecyclerView.ViewHolder {
        View viewOverlay;
        TextView labelAlarmTime;
        TextView labelAmPm;
        SwitchCompat switchAlarm;
        TextView[] labelWeeks;
        TextView labelName;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            viewOverlay = itemView.findViewById(R.id.view_overlay);
            labelAlarmTime = (TextView) itemView.findViewById(R.id.label_alert_time);
            labelAmPm = (TextView) itemView.findViewById(R.id.label_am_pm);
            labelName = (TextView) itemView.findViewById(R.id.label_name);
            switchAlarm = (SwitchCompat) itemView.findViewById(R.id.clock_switch);
            // Labels are created in code and appended to myplan_week_group in order, so label j
            // lines up with day bit j in bindView.
            labelWeeks = new TextView[weekDays.length];
            LinearLayout weekGroup = (LinearLayout) itemView.findViewById(R.id.myplan_week_group);
            for (int j = 0; j < labelWeeks.length; j++) {
                labelWeeks[j] = new TextView(context);
                labelWeeks[j].setText(weekDays[j]);
                // Pixel units because getDimensionPixelSize has already converted the dimension;
                // passing the value as sp would scale it a second time.
                labelWeeks[j].setTextSize(TypedValue.COMPLEX_UNIT_PX
                        , context.getResources().getDimensionPixelSize(R.dimen.schedule_label_week_font_size));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = context.getResources().getDimensionPixelSize(R.dimen.label_week_margin);
                params.setMargins(margin, margin, margin, margin);
                weekGroup.addView(labelWeeks[j], params);
            }
        }

        public void bindView(final MeasurementSchedule measurementSchedule, final int position) {
            labelAlarmTime.setText(measurementSchedule.getFormattingAlarmTime(context));
            labelName.setText(measurementSchedule.scheduleName);
            labelAmPm.setText(measurementSchedule.getFormattingAmPm(context));
            // The old listener is removed first, so setting a recycled switch to this schedule's
            // state cannot fire the previous row's listener and save a change to the wrong
            // schedule.
            switchAlarm.setOnCheckedChangeListener(null);
            switchAlarm.setChecked(measurementSchedule.isActivated);
            switchAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes made while the switch is not on screen, such as restored view state,
                    // are ignored.
                    if (!buttonView.isShown()) return;
                    //prevent fire twice event
                    if (isChecked != measurementSchedule.isActivated) {
                        // position is the one captured at bind time; the change is saved only if
                        // the list still holds an equal schedule there, so a stale listener left
                        // after the list changed does nothing.
                        if (measurementSchedule.equals(measurementSchedules.get(position))) {
                            measurementSchedule.isActivated = isChecked;
                            buttonView.setChecked(measurementSchedule.isActivated);
                            AlarmDataModel.getInstance(context).editMeasurementSchedule(measurementSchedule);
                            // A full refresh makes getItemViewType run again, so the row is
                            // rebound under its new active or inactive type.
                            notifyDataSetChanged();
                            Map<String, String> eventParams = new HashMap<>();
                            // Example: switching a row on logs reminder_status with status "On".
                            eventParams.put("status", measurementSchedule.isActivated ? "On" : "Off");
                            FlurryAgent.logEvent("reminder_status", eventParams);
                        }
                    }
                }
            });
            for (int i = 0; i < weekDays.length; i++) {
                // Selected days are drawn purple and the rest dark grey; if bit 0 is set, the
                // first weekday label is purple.
                boolean isSelected = measurementSchedule.daysOfWeek.getDayBit(i);
                labelWeeks[i].setTextColor(context.getResources().getColor(isSelected ? R.color.purple_main : R.color.text_color_grey_dark));
            }
            // Every bind hides the overlay, so a disable set by setItemViewEnabled is lost
            // whenever the row rebinds, including after the refresh in the switch listener.
            viewOverlay.setVisibility(View.GONE);
        }
    }
    /**
     * A visible overlay marks a row disabled. A position with no holder currently bound to it
     * is ignored.
     */
    public void setItemViewEnabled(int position, boolean isEnabled) {
        // Only holders whose current adapter position equals the argument are changed; if no bound
        // holder matches, nothing happens.
        for (ReminderViewHolder viewHolder : viewHolders) {
            if (viewHolder.getAdapterPosition() == position)
                viewHolder.viewOverlay.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        }
    }
}
