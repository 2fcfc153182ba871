/*
 * Row holder for one blood pressure record, built on RecyclerViewHolder with the list_item_record
 * layout. initViewHolderUI looks up the text and image views once, and bindViewHolder fills them
 * from a MeasureRecord. Its three private mapping helpers turn the status, stress level and event
 * id into drawables. Unlike RecordViewHolder, the event helper here falls back to empty_img
 * instead of ic_event_none.
 */
package com.quadalia.freescan.page.listviewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.util.MedSenseEvents;
import com.quadalia.freescan.view.recycleview.RecyclerViewHolder;

public class BpViewHolder extends RecyclerViewHolder<MeasureRecord> {
    private Context context;
    private TextView labelSys, labelDia, labelPulse, labelTime;
    private ImageView imgStatus, imgStress, imgEvent;

    /**
     * context is set after super returns and is read by bindViewHolder for date formatting.
     */
    public BpViewHolder(Context context) {
        super(context, R.layout.list_item_record);
        this.context = context;
    }

    @Override
    protected void initViewHolderUI(View view) {
        labelSys = (TextView) view.findViewById(R.id.labelSys);
        labelDia = (TextView) view.findViewById(R.id.labelDia);
        labelPulse = (TextView) view.findViewById(R.id.labelPulse);
        labelTime = (TextView) view.findViewById(R.id.recordDate);
        imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
        imgStress = (ImageView) view.findViewById(R.id.imgStress);
        imgEvent = (ImageView) view.findViewById(R.id.imgEvent);
    }

    @Override
    protected void bindViewHolder(final MeasureRecord record) {
        // getDate() must be non-null. The date is passed in milliseconds to be formatted with the
        // system's long date-time style.
        String dateTimeStr = DateFormatHelper.getSystemLongDateTimeFormat(context, record.getDate().getTime());
        labelTime.setText(dateTimeStr);
        // Systolic, diastolic and pulse values are shown as plain numbers with no units.
        labelSys.setText(String.valueOf(record.getSbp()));
        labelDia.setText(String.valueOf(record.getDbp()));
        labelPulse.setText(String.valueOf(record.getHr()));
        imgStatus.setImageResource(getStatusImageRes(record.getBpStatus()));
        imgStress.setImageResource(getStressRes(record.getHrvLevel()));
        imgEvent.setImageResource(getEventRes(record.getEventId()));
    }

    /**
     * Levels 0 to 5 get their own icon. Anything else, such as 7, gets empty_img.
     */
    private int getStressRes(int hrvLevel) {
        int resId;
        switch (hrvLevel) {
            case 0:
                resId = R.drawable.list_ic_stress0;
                break;
            case 1:
                resId = R.drawable.list_ic_stress1;
                break;
            case 2:
                resId = R.drawable.list_ic_stress2;
                break;
            case 3:
                resId = R.drawable.list_ic_stress3;
                break;
            case 4:
                resId = R.drawable.list_ic_stress4;
                break;
            case 5:
                resId = R.drawable.list_ic_stress5;
                break;
            default:
                resId = R.drawable.empty_img;
                break;
        }
        return resId;
    }

    /**
     * Ids start at 1: id 3 reads index 2. An id of 0 or one beyond the list length shows
     * empty_img.
     */
    private int getEventRes(int evtId) {
        int resId = R.drawable.empty_img;

        evtId--;
        if (evtId >= 0 && evtId < MedSenseEvents.EVENT_RESOURCE_LIST.length) {
            resId = MedSenseEvents.EVENT_RESOURCE_LIST[evtId];
        }

        return resId;
    }

    /**
     * 1 is device shake and 2 is irregular heartbeat. 0 and any other code show nothing.
     */
    private int getStatusImageRes(int bpStatusTag) {
        int resId;
        switch (bpStatusTag){
            case 0:
                resId = R.drawable.empty_img;
                break;
            case 1:
                resId = R.drawable.list_ic_status_device_shake;
                break;
            case 2:
                resId = R.drawable.list_ic_status_irregular_heartbeat;
                break;
            default:
                resId = R.drawable.empty_img;
                break;
        }
        return resId;
    }
}
