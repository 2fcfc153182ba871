/*
 * Describes one repeating or one-shot measurement reminder: its time of day, on/off flag, name and
 * a DaysOfWeek mask with Monday as bit 0. It can be passed through a Parcel.
 * calculateNextAlarmTime turns the schedule into the next trigger time in epoch milliseconds, or
 * -1. The formatting helpers render the stored hour and minute through DateFormatHelper.
 */
package com.quadalia.freescan.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.quadalia.freescan.util.DateFormatHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MeasurementSchedule implements Parcelable {
    private static final String TAG = "MeasurementSchedule";
    /**
     * Serves both as the id of an unsaved schedule and as the "no alarm" result of
     * calculateNextAlarmTime.
     */
    public static final long INVALID_ID = -1;

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<MeasurementSchedule> CREATOR = new Creator<MeasurementSchedule>() {
        @Override
        public MeasurementSchedule createFromParcel(Parcel source) {
            return new MeasurementSchedule(source);
        }

        @Override
        public MeasurementSchedule[] newArray(int size) {
            return new MeasurementSchedule[size];
        }
    };
    public long id;
    public int hourOfDay;
    public int minutes;
    public boolean isActivated;
    public String scheduleName;
    public DaysOfWeek daysOfWeek;

    /**
     * A new schedule is active, has no name and no days, and defaults to the current hour and
     * minute.
     */
    public MeasurementSchedule() {
        isActivated = true;
        scheduleName = "";
        final Calendar now = Calendar.getInstance();
        this.id = INVALID_ID;
        this.hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        this.minutes = now.get(Calendar.MINUTE);
        this.daysOfWeek = new DaysOfWeek(0);
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, hour, minutes,
     * active flag, day mask, name.
     */
    protected MeasurementSchedule(Parcel in) {
        this.id = in.readLong();
        this.hourOfDay = in.readInt();
        this.minutes = in.readInt();
        this.isActivated = in.readByte() != 0;
        this.daysOfWeek = new DaysOfWeek(in.readInt());
        this.scheduleName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.hourOfDay);
        dest.writeInt(this.minutes);
        dest.writeInt(this.isActivated ? 1 : 0);
        dest.writeInt(this.daysOfWeek.getDayBitSet());
        dest.writeString(this.scheduleName);
    }

    /**
     * 计算基于目前日期的下一次提醒（"now"）
     *
     * @return 下一个警报时间，或在未激活或没有有效id时返回-1
     */
    public long calculateNextAlarmTime() {
        // An id of 0 is treated like INVALID_ID, so only positive ids get an alarm.
        long returnVal = INVALID_ID;

        if (isActivated && id > 0) {
            Calendar now = Calendar.getInstance();
            Calendar nextAlarm = Calendar.getInstance();

            // Starts from today at the scheduled hour and minute, with seconds and milliseconds
            // zeroed.
            nextAlarm.set(Calendar.HOUR_OF_DAY, hourOfDay);
            nextAlarm.set(Calendar.MINUTE, minutes);
            nextAlarm.set(Calendar.SECOND, 0);
            nextAlarm.set(Calendar.MILLISECOND, 0);

            if (daysOfWeek.getDayBitSet() != DaysOfWeek.NO_DAY_SET) {
                // Calendar numbers Sunday 1 to Saturday 7. Adding 5 mod 7 maps Monday (2) to 0 and
                // Sunday (1) to 6, matching the DaysOfWeek bit order.
                int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                int addition = 0;
                // Moves forward one day at a time until the weekday's bit is set and the time is
                // not in the past. For example, on Wednesday (index 2) with only Monday set, the
                // loop runs five times. A time exactly equal to now is kept here.
                while (!daysOfWeek.getDayBit((today + addition) % 7)
                        || nextAlarm.getTime().before(now.getTime())) {
                    addition++;
                    nextAlarm.add(Calendar.DAY_OF_WEEK, 1);
                }
            } else if (nextAlarm.getTimeInMillis() <= now.getTimeInMillis()) {
                nextAlarm.add(Calendar.DAY_OF_YEAR, 1);
            }


            // Logs the computed alarm next to the current time, both to the millisecond.
            Log.v(TAG, "next alarm " + id + ", " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS").format(nextAlarm.getTime()) +
                    ", " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS").format(now.getTime()));
            returnVal = nextAlarm.getTimeInMillis();
        }
        return returnVal;
    }

    public String getFormattingAlarmTime(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minutes);
        // Only the hour and minute fields are set. DateFormatHelper receives a 24-hour pattern and
        // a 12-hour pattern.
        return DateFormatHelper.getFormattingBy24Hour(context, calendar, "HH : mm", "hh : mm");
    }

    public String getFormattingAmPm(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        // The 24-hour pattern is empty, so only the 12-hour pattern produces the AM/PM marker.
        return DateFormatHelper.getFormattingBy24Hour(context, calendar, "", "a");
    }

    public String getFormattingAlarmTimeWithAmPm(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minutes);
        return DateFormatHelper.getFormattingBy24Hour(context, calendar, "HH : mm", "hh : mm a");
    }

}
