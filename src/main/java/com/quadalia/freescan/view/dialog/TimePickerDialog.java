/*
 * Custom view for picking a time of day from three NumberPickers: hour, minute and an AM/PM
 * column. setIs24HourView gives each picker a zero-based index range with text labels. The hour
 * getter and setter convert between hour of day (0-23) and those indexes. Call setIs24HourView
 * before setting or reading a time, since the ranges and the is24Hour flag that the conversions
 * depend on are set only there.
 */
package com.quadalia.freescan.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.quadalia.freescan.R;

public class TimePickerDialog extends LinearLayout{

    private Context context;
    private NumberPicker pickerAmPm;
    private NumberPicker pickerHour;
    private NumberPicker pickerMin;

    /**
     * Chooses the hour mapping: in 24-hour mode the picker index equals the hour, otherwise
     * indexes 0-11 show labels 01-12.
     */
    private boolean is24Hour = false;
    private String TAG = "Timpicker";

    public TimePickerDialog(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public TimePickerDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    private void initUI() {
        LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, this, true);

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setPadding(20, 20, 20, 20);
        this.setGravity(Gravity.CENTER);

        pickerAmPm = findViewById(R.id.time_picker_ampm);
        pickerHour = findViewById(R.id.time_picker_hour);
        pickerMin = findViewById(R.id.time_picker_min);
    }

    public void setIs24HourView(boolean is24Hour) {
        this.is24Hour = is24Hour;
        String[] hourArray;
        if(is24Hour) {
            // 00-23
            hourArray = getFormatTimeLabels(0, 23);
            pickerAmPm.setVisibility(View.GONE);
        }
        else {
            // 01-12
            hourArray = getFormatTimeLabels(1, 12);
            pickerAmPm.setVisibility(View.VISIBLE);
        }
        // 00-59
        String[] minArray = getFormatTimeLabels(0, 59);

        setPickerFormatter(pickerHour, hourArray);
        setPickerFormatter(pickerMin, minArray);
        setPickerFormatter(pickerAmPm, getFormatAmPmLabels());
    }

    /**
     * Each picker value is an index into labels, from 0 to labels.length-1, and both the displayed
     * values and the formatter show labels[value].
     */
    private void setPickerFormatter(NumberPicker numberPicker, final String[] labels) {
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(labels.length-1);
        numberPicker.setDisplayedValues(labels);
        numberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return labels[value];
            }
        });
    }

    /**
     * Builds two-digit labels for every number from start to end inclusive. For 1 to 12 the array
     * has 12 entries, with "01" at index 0 and "12" at index 11.
     */
    private String[] getFormatTimeLabels(int start, int end) {
        String[] formatLabels = new String[end-start+1];
        for(int i=start; i<=end; i++) {
            formatLabels[i-start] = String.format("%02d", i);
        }
        return formatLabels;
    }

    private String[] getFormatAmPmLabels() {
        String[] formatLabels = new String[2];
        formatLabels[0] = context.getString(R.string.am);
        formatLabels[1] = context.getString(R.string.pm);
        return formatLabels;
    }

    public void setCurrentHour(int hourOfDay) {
        Log.d(TAG,"hour="+hourOfDay);
        if(is24Hour) {
            pickerHour.setValue(hourOfDay);
        } else {
            // Hours 0 and 12 map to index 11, label "12". Other hours use hour%12-1, so 15 gives
            // index 2, label "03", with PM chosen below.
            if(hourOfDay%12==0)
                pickerHour.setValue(11);
            else
                pickerHour.setValue(hourOfDay%12-1);
            setAmPm(hourOfDay<12);
        }
    }

    public void setCurrentMinute(int minute) {
        pickerMin.setValue(minute);
    }

    private boolean isAm(NumberPicker numberPicker) {
        return (numberPicker.getValue() == 0);
    }

    public int getCurrentHour() {
        int hour = 0;
        if(is24Hour)
            hour = pickerHour.getValue();
        else {
                // Reverses setCurrentHour: index 11 gives 0 in AM and 12 in PM, and index 2 in PM
                // gives 2+1+12 = 15.
                if(pickerHour.getValue()==11)
                    hour = isAm(pickerAmPm) ? 0 : 12;
                else
                    hour = pickerHour.getValue()+1 + ((pickerAmPm.getValue()==0) ? 0 : 12);
        }
        return hour;
    }

    public int getCurrentMinute() {
        return pickerMin.getValue();
    }

    /**
     * AM is index 0 and PM index 1, matching the label order of getFormatAmPmLabels and the isAm
     * check.
     */
    private void setAmPm(boolean isAm) {
        Log.d(TAG,"setAmPm="+isAm);
        if(isAm)
            pickerAmPm.setValue(0);
        else
            pickerAmPm.setValue(1);
    }
}
