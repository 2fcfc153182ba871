/*
 * Week filter: the same as the month filter, using daily averages and a whole-day label with a
 * fixed "00:00 - 23:59" span.
 */
package com.quadalia.freescan.view.chart;

import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WeekFilterResource implements FilterResource {
    @Override
    public String getPointViewFormatDate(Date formatDate) {
        return new SimpleDateFormat("EEE yyyy/M/d, 00:00 - 23:59").format(formatDate);
    }

    @Override
    public ArrayList<MeasureRecord> getAverageRecords(ArrayList<MeasureRecord> records) {
        return MeasureRecordFilterUtil.getAverageRecordsByDay(records);
    }
}
