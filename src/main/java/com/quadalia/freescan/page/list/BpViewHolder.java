/*
 * Binds one blood pressure record row: the long-format date, systolic, diastolic and pulse as
 * numbers, the three status icons, and level colours for the systolic and diastolic values.
 */
package com.quadalia.freescan.page.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.RangeColorUtil;

public class BpViewHolder extends RecordViewHolder {

    private TextView labelSys;
    private TextView labelDia;
    private TextView labelPulse;
    private TextView labelTime;
    private ImageView imgStatus;
    private ImageView imgStress;
    private ImageView imgEvent;

    public BpViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initUI(View viewHolder){
        labelSys = (TextView)viewHolder.findViewById(R.id.labelSys);
        labelDia = (TextView)viewHolder.findViewById(R.id.labelDia);
        labelPulse = (TextView)viewHolder.findViewById(R.id.labelPulse);
        labelTime = (TextView)viewHolder.findViewById(R.id.recordDate);
        imgStatus = (ImageView)viewHolder.findViewById(R.id.imgStatus);
        imgStress = (ImageView)viewHolder.findViewById(R.id.imgStress);
        imgEvent = (ImageView)viewHolder.findViewById(R.id.imgEvent);
    }

    @Override
    public void bindView(MeasureRecord data) {
        String dateString = DateFormatHelper.getSystemLongDateTimeFormat(context,data.getDate().getTime());
        labelTime.setText(dateString);

        // Values are printed as they are with String.valueOf; unlike the PWV row, no placeholder
        // replaces a default value.
        labelSys.setText(String.valueOf(data.getSbp()));
        labelDia.setText(String.valueOf(data.getDbp()));
        labelPulse.setText(String.valueOf(data.getHr()));

        // Icons come from the base class lookups, keyed by BP status, HRV level and event id.
        imgStatus.setImageResource(getStatusImageRes(data.getBpStatus()));
        imgStress.setImageResource(getStressRes(data.getHrvLevel()));
        imgEvent.setImageResource(getEventRes(data.getEventId()));

        // Each colour is found in two steps: RecordAlgorithmUtil turns the reading into a level,
        // then RangeColorUtil maps that level to a dashboard colour. Pulse keeps its layout
        // colour.
        labelSys.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(RecordAlgorithmUtil.calculateSYSLevel(data.getSbp()),context));
        labelDia.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(RecordAlgorithmUtil.calculateDIALevel(data.getDbp()),context));
    }
}
