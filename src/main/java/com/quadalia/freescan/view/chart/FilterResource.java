/*
 * Strategy for one chart time filter: how a point's date is labelled, and how raw records are
 * averaged into chart points.
 */
package com.quadalia.freescan.view.chart;

import com.quadalia.freescan.models.MeasureRecord;

import java.util.ArrayList;
import java.util.Date;

public interface FilterResource {
    String getPointViewFormatDate(Date formatDate);

    ArrayList<MeasureRecord> getAverageRecords(ArrayList<MeasureRecord> records);
}
