/*
 * Feeds a ListView with measurement alarm schedules: time, AM/PM, name, one coloured label per
 * weekday and a switch that turns the alarm on or off. getView builds the weekday labels once per
 * new row view, then rebinds everything on each call, saving switch changes through
 * AlarmDataModel. It also records which view holder shows which position, so setItemViewEnabled
 * can place a touch-absorbing overlay over a single row. Rows are split into two view types by
 * activation state.
 */
package com.quadalia.freescan.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.alarm.AlarmDataModel;
import com.quadalia.freescan.models.MeasurementSchedule;

import java.util.ArrayList;

public class MeasurementScheduleAdapter extends BaseAdapter {
    private ArrayList<MeasurementSchedule> measurementSchedules = new ArrayList<MeasurementSchedule>();
    private Context context;
    /**
     * Indexed by list position. Each entry is the holder that position was last bound to, or null
     * if that holder has moved to another position or the position has not been shown.
     */
    private ArrayList<MeasurementScheduleAdapter.ViewHolder> viewHolders = new ArrayList<MeasurementScheduleAdapter.ViewHolder>();
    /**
     * The length of the weekday string array sets how many labels each row gets and how many day
     * bits are read.
     */
    private String[] weekDays;

    public MeasurementScheduleAdapter(Context context, ArrayList<MeasurementSchedule> measurementSchedules) {
        this.context = context;
        this.measurementSchedules = measurementSchedules;
        this.weekDays = context.getResources().getStringArray(R.array.weekday);
    }

    @Override
    public int getCount() {
        return measurementSchedules.size();
    }

    @Override
    public MeasurementSchedule getItem(int position) {
        return measurementSchedules.get(position);
    }

    /**
     * The values 0 and 1 have to stay inside the range 0 to getViewTypeCount() minus 1, which is 0
     * to 1.
     */
    public class MenuViewType {
        public final static int TYPE_ACTIVE = 0;
        public final static int TYPE_DEACTIVATE = 1;
    }

    private class ViewHolder {
        TextView labelName;
        TextView labelAlarmTime;
        TextView labelAmPm;
        TextView[] labelWeeks;
        SwitchCompat switchAlarm;
        View viewOverlay;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Activated rows are type 0 and inactive rows type 1, so toggling a switch changes the row's
     * type, and ListView recycles views only within one type.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).isActivated ? MenuViewType.TYPE_ACTIVE : MenuViewType.TYPE_DEACTIVATE;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            View view = convertView;
            view = LayoutInflater.from(context).inflate(R.layout.list_item_myplan_schedule, null);
            viewHolder.viewOverlay = view.findViewById(R.id.view_overlay);
            viewHolder.labelAlarmTime = (TextView) view.findViewById(R.id.label_alert_time);
            viewHolder.labelAmPm = (TextView) view.findViewById(R.id.label_am_pm);
            viewHolder.labelName = (TextView) view.findViewById(R.id.label_name);
            viewHolder.switchAlarm = (SwitchCompat) view.findViewById(R.id.clock_switch);
            // One label per weekday string, added in code instead of the layout, so the row
            // follows the length of the resource array.
            viewHolder.labelWeeks = new TextView[weekDays.length];

            LinearLayout group = (LinearLayout) view.findViewById(R.id.myplan_week_group);
            for (int i = 0; i < viewHolder.labelWeeks.length; i++) {
                viewHolder.labelWeeks[i] = new TextView(context);
                viewHolder.labelWeeks[i].setText(weekDays[i]);
                // Uses pixel units because getDimensionPixelSize has already converted the
                // dimension to pixels.
                viewHolder.labelWeeks[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.schedule_label_week_font_size));
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                int margin = context.getResources().getDimensionPixelSize(R.dimen.label_week_margin);
                param.setMargins(margin, margin, margin, margin);
                group.addView(viewHolder.labelWeeks[i], param);
            }

            // Returning true consumes every touch, so while the overlay is visible the switch and
            // row under it get no input.
            viewHolder.viewOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MeasurementSchedule measurementSchedule = measurementSchedules.get(position);
        viewHolder.labelAlarmTime.setText(measurementSchedule.getFormattingAlarmTime(context));
        viewHolder.labelName.setText(measurementSchedule.scheduleName);
        viewHolder.labelAmPm.setText(measurementSchedule.getFormattingAmPm(context));
        // The old listener is cleared first. Otherwise setChecked on a recycled switch would fire
        // the listener left from the schedule that view showed before.
        viewHolder.switchAlarm.setOnCheckedChangeListener(null);
        viewHolder.switchAlarm.setChecked(measurementSchedule.isActivated);
        viewHolder.switchAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // It acts only when the switch is on screen, its new state differs from the model,
                // and the captured schedule is still the one at this position. It then updates the
                // model, saves it, and calls notifyDataSetChanged so the row is rebound with its
                // new view type. setChecked with the same value does not fire the callback again.
                if (buttonView.isShown()) {
                    if (isChecked != measurementSchedule.isActivated) {
                        if (measurementSchedule.equals(measurementSchedules.get(position))) {
                            measurementSchedule.isActivated = isChecked;
                            buttonView.setChecked(measurementSchedule.isActivated);
                            AlarmDataModel.getInstance(context).editMeasurementSchedule(measurementSchedule);
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        // Bit i matches weekDays[i]; if bit 0 is set, the first label is purple and the others
        // stay grey.
        for (int i = 0; i < weekDays.length; i++) {
            boolean checked = measurementSchedule.daysOfWeek.getDayBit(i);
            viewHolder.labelWeeks[i].setTextColor(context.getResources().getColor(checked ? R.color.purple_main : R.color.text_color_grey_dark));
        }

        // Every bind hides the overlay, so a disabled state from setItemViewEnabled lasts only
        // until the row is rebound.
        viewHolder.viewOverlay.setVisibility(View.GONE);
        // Moves the holder to its new slot. For example, a holder last at position 2 now bound to
        // position 7, with 3 entries in the list: slot 2 becomes null, the list is padded with
        // nulls to 8 entries, and slot 7 gets the holder.
        int oldPosition = viewHolders.indexOf(viewHolder);
        if (oldPosition >= 0) {
            viewHolders.set(oldPosition, null);
        }
        while (viewHolders.size() <= position) {
            viewHolders.add(null);
        }
        viewHolders.set(position, viewHolder);
        return convertView;
    }

    /**
     * false shows the overlay and true hides it. A null slot does nothing, and a position never
     * reached by getView lies past the end of the list, so ArrayList.get throws.
     */
    public void setItemViewEnabled(int position, boolean enabled) {
        ViewHolder viewHolder;
        viewHolder = viewHolders.get(position);
        if (viewHolder != null) {
            viewHolder.viewOverlay.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }
}
