/*
 * Formats times with fixed SimpleDateFormat patterns and returns some of those patterns as
 * strings. Each format call builds a new SimpleDateFormat, so no formatter instance is shared
 * between threads. Formatting uses the default locale and time zone.
 */
package com.quadalia.freescan.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatHelper {

    /**
     * Uses format_24_hour when the device is set to 24-hour time and format_am_pm otherwise; both
     * are SimpleDateFormat patterns.
     */
    public static String getFormattingBy24Hour(final Context c, Calendar calendar, String format_24_hour, String format_am_pm) {
        boolean b24Hour = DateFormat.is24HourFormat(c);//24小時判斷
        return (b24Hour) ? new SimpleDateFormat(format_24_hour).format(calendar.getTime()) :
                new SimpleDateFormat(format_am_pm).format(calendar.getTime());
    }

    /**
     * The context is not used. time is in epoch milliseconds, and the pattern matches
     * getSystemDateTimeFormat, so both methods give identical text whatever the 24-hour setting.
     */
    public static String getSystemLongDateTimeFormat(final Context c, long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
    }

    public static String getSystemDateWithoutWeekFormat(final Context c, long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(time);
    }

    /**
     * SimpleDateFormat patterns in the same order as the ones above.
     */
    public static String getYearMonthDayFormat() {
        return "yyyy-MM-dd";
    }

    public static String getYearMonthFormat() {
        return "yyyy-MM";
    }

    public static String getMonthDayFormat() {
        return "MM-dd";
    }

    /**
     * The year and month pattern with a fixed day: "01" gives "yyyy-MM-01".
     */
    public static String getYearMonthWithDay(String day) {
        return getYearMonthFormat() + "-" + day;
    }

    public static String getSystemDateTimeFormat(final Context c, long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
    }
}
