/*
 * Day filter: chart points are hourly averages from MeasureRecordFilterUtil. A point's label shows
 * the weekday and date followed by the hour span, so a time of 14:25 gives "14:00 - 14:59" in the
 * default locale.
 */
package com.quadalia.freescan.view.chart;

import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DayFilterResource implements FilterResource {
    @Override
    public String getPointViewFormatDate(Date formatDate) {
        return new SimpleDateFormat("EEE yyyy/M/d, HH:00 - HH:59").format(formatDate);
    }

    @Override
    public ArrayList<MeasureRecord> getAverageRecords(ArrayList<MeasureRecord> records) {
        return MeasureRecordFilterUtil.getAverageRecordsByHour(records);
    }
}
