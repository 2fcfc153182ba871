/*
 * Year filter: points are monthly averages. A point's label spans the first to the last day of the
 * month its date falls in.
 */
package com.quadalia.freescan.view.chart;

import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class YearFilterResource implements FilterResource {
    @Override
    public String getPointViewFormatDate(Date formatDate) {
        // Copies the point's date, then moves it to the first day of its month.
        Calendar minDate = Calendar.getInstance();
        minDate.setTime(formatDate);
        minDate.set(Calendar.DAY_OF_MONTH, minDate.getActualMinimum(Calendar.DAY_OF_MONTH));

        // getActualMaximum follows the real month length, so a 30-day month ends on day 30, and
        // February ends on day 28 or 29.
        Calendar maxDate = Calendar.getInstance();
        maxDate.setTime(formatDate);
        maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));

        // For SimpleDateFormat, a year field of other than two letters prints the full year, so
        // "yyy" shows four digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy/M/d");
        return simpleDateFormat.format(minDate.getTime()) + " - " + simpleDateFormat.format(maxDate.getTime());
    }

    @Override
    public ArrayList<MeasureRecord> getAverageRecords(ArrayList<MeasureRecord> records) {
        return MeasureRecordFilterUtil.getAverageRecordsByMonth(records);
    }
}
