/*
 * Shows and edits one MeasurementSchedule: its name, a time of day, an on/off switch and one
 * toggle button per weekday. initUI inflates the layout, wires the listeners, builds the weekday
 * buttons and then calls updateUI to copy the schedule into the widgets. Every listener writes
 * straight into the object held in measurementSchedule, so getMeasurementSchedule returns that
 * same edited object. setMeasurementSchedule swaps in another schedule and refreshes all widgets
 * from it.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasurementSchedule;
import com.quadalia.freescan.view.dialog.TimePickerDialog;

public class EditReminderView extends RelativeLayout {

    private Context mContext;

    private TextView remainderName;
    private TextView remainderTime;
    private ImageView editNameButton;
    private ImageView editTimeButton;
    private SwitchCompat switchActive;
    private String[] mWeekNames;
    private LinearLayout viewWeekGroup;
    private TextView[] btnWeeks;

    /**
     * Starts as a fresh schedule so the view works before setMeasurementSchedule is called; initUI
     * gives it a default name.
     */
    private MeasurementSchedule measurementSchedule = new MeasurementSchedule();

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initUI attaches it.
     */
    private OnClickListener btnEditTimeOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            final TimePickerDialog timePickerDialog = new TimePickerDialog(getContext());
            timePickerDialog.setIs24HourView(DateFormat.is24HourFormat(mContext));
            // The picker opens on the schedule's current hour and minute.
            timePickerDialog.setCurrentHour(measurementSchedule.hourOfDay);
            timePickerDialog.setCurrentMinute(measurementSchedule.minutes);

            builder.setView(timePickerDialog);
            builder.setPositiveButton(getContext().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the OK button stores the picked time; Cancel has a null listener, so it
                    // just closes the dialog and leaves the schedule unchanged.
                    measurementSchedule.hourOfDay = timePickerDialog.getCurrentHour();
                    measurementSchedule.minutes = timePickerDialog.getCurrentMinute();
                    remainderTime.setText(measurementSchedule.
                            getFormattingAlarmTimeWithAmPm(mContext));
                }
            });
            builder.setNegativeButton(getContext().getString(R.string.btn_cancel), null);

            builder.show();
        }
    };

    /**
     * Opens a dialog prefilled with the shown name; there is no cancel button, so closing the
     * dialog any other way keeps the old name.
     */
    private OnClickListener btnEditNameOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final View dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_reminder_name, null);
            final EditText input = (EditText) dialog.findViewById(R.id.input);
            input.setText(remainderName.getText().toString());

            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.reminder)
                    .setView(dialog)
                    .setPositiveButton(mContext.getString(R.string.btn_done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The text is taken as typed, so an empty string is stored too.
                            final String name = input.getText().toString();
                            measurementSchedule.scheduleName = name;
                            remainderName.setText(name);
                        }
                    }).show();
        }
    };

    public EditReminderView(Context context) {
        super(context);
        // initUI reads mContext, so it is set first.
        mContext = context;
        initUI();
    }

    public EditReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    /**
     * The listeners read measurementSchedule when clicked, so after this call they edit the given
     * object itself, which is not copied here.
     */
    public void setMeasurementSchedule(MeasurementSchedule mMeasurementSchedule) {
        measurementSchedule = mMeasurementSchedule;
        updateUI();
    }

    public MeasurementSchedule getMeasurementSchedule() {
        return measurementSchedule;
    }

    private void initUI() {
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // attachToRoot true makes the inflated widgets children of this view, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.view_edit_reminder, this, true);

        mWeekNames = mContext.getResources().getStringArray(R.array.weekday);
        remainderTime = (TextView) findViewById(R.id.remider_edit_time);
        remainderName = (TextView) findViewById(R.id.remider_edit_name);
        editNameButton = (ImageView) findViewById(R.id.btn_remider_edit_name);
        editTimeButton = (ImageView) findViewById(R.id.btn_remider_edit_time);
        switchActive = (SwitchCompat) findViewById(R.id.toggle_remainder_activate);
        viewWeekGroup = (LinearLayout) findViewById(R.id.btn_week_group);

        editNameButton.setOnClickListener(btnEditNameOnClickListener);
        editTimeButton.setOnClickListener(btnEditTimeOnClickListener);

        switchActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // updateUI's setChecked can fire this listener as well; it then writes back the
                // value it just read.
                measurementSchedule.isActivated = isChecked;
            }
        });

        // default name
        measurementSchedule.scheduleName = mContext.getString(R.string.edit_reminder_label_name_default);

        // Must run before updateUI, which loops over btnWeeks.
        initWeekButtons();
        updateUI();
    }

    /**
     * Builds one button per entry of the weekday string array; button i controls day bit i of the
     * schedule, so the array order decides which bit each label sets.
     */
    private void initWeekButtons() {
        btnWeeks = new TextView[mWeekNames.length];
        for (int i = 0; i < btnWeeks.length; i++) {
            final int index = i;
            // Inflated without a parent; addView below supplies the square size and equal margins.
            btnWeeks[i] = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_edit_reminder_week, null);
            btnWeeks[i].setText(mWeekNames[i]);

            final int viewSize = getResources().getDimensionPixelSize(R.dimen.btn_alarm_week_size);
            final int viewMargin = getResources().getDimensionPixelSize(R.dimen.btn_alarm_week_margin);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    viewSize, viewSize
            );
            layoutParams.setMargins(viewMargin, viewMargin, viewMargin, viewMargin);
            viewWeekGroup.addView(btnWeeks[i], layoutParams);
            btnWeeks[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the button's selected state and mirrors the new state into
                    // the schedule's day bit.
                    boolean selected = !v.isSelected();
                    v.setSelected(selected);
                    measurementSchedule.daysOfWeek.setDayBit(index, selected);
                }
            });
        }
    }

    /**
     * Copies every shown field of the current schedule into the widgets; afterwards the listeners
     * keep the two in step.
     */
    private void updateUI() {
        switchActive.setChecked(measurementSchedule.isActivated);
        remainderName.setText(measurementSchedule.scheduleName);
        remainderTime.setText(measurementSchedule.getFormattingAlarmTimeWithAmPm(mContext));

        for (int i = 0; i < btnWeeks.length; i++) {
            btnWeeks[i].setSelected(measurementSchedule.daysOfWeek.getDayBit(i));
        }
    }

}
