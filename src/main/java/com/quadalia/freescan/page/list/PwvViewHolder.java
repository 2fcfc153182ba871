/*
 * Binds one pulse wave velocity row: date, rounded PWV to one decimal, pulse, the three icons, and
 * a PWV colour whose level also depends on the sex flag given at construction.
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

public class PwvViewHolder extends RecordViewHolder {

    /**
     * Marker compared against the rounded PWV in getPWVLabel to show "--" instead of a number.
     */
    private static final int DEFAULT_VALUE = -1;

    private TextView labelPwv;
    private TextView labelPulse;
    private TextView labelTime;
    private ImageView imgStatus;
    private ImageView imgStress;
    private ImageView imgEvent;
    /**
     * Fixed for the life of the holder; bindView only reads this copy, so a changed flag needs new
     * holders.
     */
    private boolean isMale;

    public PwvViewHolder(View itemView, boolean isMale) {
        super(itemView);
        this.isMale=isMale;
    }

    @Override
    protected void initUI(View viewHolder) {
        labelPwv = (TextView)viewHolder.findViewById(R.id.labelVelocity);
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
        labelPwv.setText(getPWVLabel(data.getRoundedPWV()));
        labelPulse.setText(String.valueOf(data.getHr()));
        imgStatus.setImageResource(getStatusImageRes(data.getBpStatus()));
        imgStress.setImageResource(getStressRes(data.getHrvLevel()));
        imgEvent.setImageResource(getEventRes(data.getEventId()));

        // The colour uses the same rounded value as the label together with the stored sex flag.
        labelPwv.setTextColor(RangeColorUtil.getDashboardLabelLevelColor(RecordAlgorithmUtil.calculatePwvLevel(data.getRoundedPWV(),this.isMale),context));
    }

    /**
     * Returns "--" when the value equals -1, otherwise one decimal in the default locale; for
     * example 7.24 gives "7.2" and 12.0 gives "12.0".
     */
    private String getPWVLabel (double rPWV) {
        return rPWV == DEFAULT_VALUE ? "--" : String.format("%.1f",rPWV);
    }
}
