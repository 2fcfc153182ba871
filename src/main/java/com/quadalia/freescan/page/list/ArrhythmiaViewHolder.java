/*
 * Binds one arrhythmia record row: the date and the status, stress and event icons as in the other
 * record rows, plus a type label chosen from the record's arrhythmia code.
 */
package com.quadalia.freescan.page.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.DateFormatHelper;

public class ArrhythmiaViewHolder extends RecordViewHolder {

    private static final int DEFAULT_VALUE = -1;

    private TextView labelArrhythmiaType;
    private TextView labelTime;
    private ImageView imgStatus;
    private ImageView imgStress;
    private ImageView imgEvent;

    public ArrhythmiaViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initUI(View viewHolder) {
        labelArrhythmiaType = (TextView)viewHolder.findViewById(R.id.labelType);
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

        // Codes 1, 2 and 3 map to bradycardia, tachycardia and other, and any other code such as 0
        // clears the label so a recycled row drops its old type. The afib check runs after this,
        // so arrhythmia 2 with afib false shows the tachycardia text, while arrhythmia 1 with afib
        // true ends up showing the afib string.
        if (data.arrhythmia==1)
            labelArrhythmiaType.setText(context.getString(R.string.arrhy_bradycardia));
        else if (data.arrhythmia==2)
            labelArrhythmiaType.setText(context.getString(R.string.arrhy_tachycardia));
        else if (data.arrhythmia==3)
            labelArrhythmiaType.setText(context.getString(R.string.arrhy_others));
        else
            labelArrhythmiaType.setText("");

        //AFib will take higher priority to replace Arrhythmia type
        if(data.afib==true)
            labelArrhythmiaType.setText(R.string.afib);
    }
}
