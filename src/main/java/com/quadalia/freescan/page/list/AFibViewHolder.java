/*
 * Binds one AFib record row. It formats the record date with the system long date-time format,
 * sets the status, stress and event icons from the base class lookups, and fills the type label
 * only for records flagged afib.
 */
package com.quadalia.freescan.page.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.DateFormatHelper;

/**
 * This row shows date, status, stress and event icons for AFib records. The type label shows text only
 * when afib is true.
 */
public class AFibViewHolder extends RecordViewHolder {

    private static final int DEFAULT_VALUE = -1;

    private TextView labelAFib;
    private TextView labelTime;
    private ImageView imgStatus;
    private ImageView imgStress;
    private ImageView imgEvent;

    public AFibViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initUI(View viewHolder) {
        // The type label uses the same labelType id as the arrhythmia row.
        labelAFib = (TextView)viewHolder.findViewById(R.id.labelType);
        labelTime = (TextView)viewHolder.findViewById(R.id.recordDate);
        imgStatus = (ImageView)viewHolder.findViewById(R.id.imgStatus);
        imgStress = (ImageView)viewHolder.findViewById(R.id.imgStress);
        imgEvent = (ImageView)viewHolder.findViewById(R.id.imgEvent);
    }

    @Override
    public void bindView(MeasureRecord data) {

        String dateString = DateFormatHelper.getSystemLongDateTimeFormat(context,data.getDate().getTime());
        labelTime.setText(dateString);
        imgStatus.setImageResource(getStatusImageRes(data.getBpStatus()));
        imgStress.setImageResource(getStressRes(data.getHrvLevel()));
        imgEvent.setImageResource(getEventRes(data.getEventId()));
        // Non-afib records clear the label, because a recycled row would otherwise keep the text
        // of an earlier afib record.
        if (data.afib==true)
            labelAFib.setText(context.getString(R.string.afib_suspected));
        else
            labelAFib.setText("");
    }
}
