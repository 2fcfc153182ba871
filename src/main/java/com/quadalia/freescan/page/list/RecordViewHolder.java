/*
 * Abstract base for record rows. It takes the Context from the item view and calls the subclass's
 * initUI during construction, before any bindView. It also provides helpers that map a record's
 * stress level, event id and BP status codes to drawable resource ids.
 */
package com.quadalia.freescan.page.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MedSenseEvents;

public abstract class RecordViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    public abstract void bindView(MeasureRecord measureRecord);
    protected abstract void initUI(View itemView);

    /**
     * initUI runs inside this super constructor, before the subclass's own field initializers. A
     * subclass field that has an initializer would overwrite whatever initUI assigned to it.
     */
    public RecordViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        initUI(itemView);
    }

    /**
     * Levels 0 to 5 each map to their own icon. Any other value, such as 6 or -1, falls back to
     * empty_img.
     */
    protected int getStressRes(int hrvLevel) {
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
     * Event ids start at 1: id 1 reads index 0 of EVENT_RESOURCE_LIST. An id of 0, a negative id
     * or one above the list length gives ic_event_none.
     */
    protected int getEventRes(int evtId) {
        int resId = R.drawable.ic_event_none;

        evtId--;
        if (evtId >= 0 && evtId < MedSenseEvents.EVENT_RESOURCE_LIST.length) {
            resId = MedSenseEvents.EVENT_RESOURCE_LIST[evtId];
        }

        return resId;
    }

    /**
     * Only 1 and 2 map to status icons. 0 and every other value show empty_img.
     */
    protected int getStatusImageRes(int bpStatusTag) {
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
