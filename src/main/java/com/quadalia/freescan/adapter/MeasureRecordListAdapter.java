/*
 * Binds a list of MeasureRecord objects to a list view, one row per record. Each row shows the
 * date, systolic and diastolic values with colored status bubbles, heart rate, and stress, event
 * and status icons. The backing list can be replaced, refilled or trimmed by ID, and each change
 * calls notifyDataSetChanged so the view redraws. getView inflates the row layout only for a new
 * view and caches its children in a ViewHolder stored as the view's tag. It then rebinds every
 * field from the record at that position, so a recycled row never keeps values from its previous
 * record.
 */
package com.quadalia.freescan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MedSenseEvents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MeasureRecordListAdapter extends BaseAdapter {

    private Context mContext = null;

    /**
     * Backing list for every count, item and row lookup. It is the caller's own list after the
     * ArrayList constructor or setter, and an adapter-owned copy after the List constructor.
     */
    private ArrayList<MeasureRecord> mData = new ArrayList<>();

    /**
     * Keeps a reference to the caller's ArrayList, so later changes to that list show up in the
     * adapter. An ArrayList argument selects this overload rather than the List one.
     */
    public MeasureRecordListAdapter(Context context, ArrayList<MeasureRecord> basicList) {
        this.mContext = context;
        this.mData = basicList;
    }

    /**
     * Copies the records into the adapter's initial empty list, so the passed list stays
     * independent of the adapter.
     */
    public MeasureRecordListAdapter(Context context, List<MeasureRecord> basicList) {
        this.mContext = context;
        this.mData.addAll(basicList);
    }

    /**
     * Clears and refills the current backing list in place. If that list was shared through the
     * ArrayList constructor or setter, the caller's list changes too; an ArrayList argument goes
     * to the other overload.
     */
    public void setListData(List<MeasureRecord> list_data) {
        mData.clear();
        mData.addAll(list_data);
        notifyDataSetChanged();
    }

    /**
     * From then on the adapter shares the passed list; the old list is left as it was.
     */
    public void setListData(ArrayList<MeasureRecord> list_data) {
        mData = list_data;
        notifyDataSetChanged();
    }

    public ArrayList<MeasureRecord> getListData() {
        return mData;
    }

    /**
     * Scans from the start and removes only the first record whose ID matches the given record's
     * ID, then returns it. When nothing matches it returns null and skips the redraw; the record
     * argument must not be null.
     */
    public MeasureRecord removeRecord(MeasureRecord record)
    {
        MeasureRecord removeRecord = null;
        for(int i=0; i< mData.size(); i++)
        {
            if(record.getID() == mData.get(i).getID())
            {
                removeRecord = mData.get(i);
                mData.remove(i);
                this.notifyDataSetChanged();
                break;
            }
        }
        return removeRecord;
    }

    /**
     * Returns null instead of throwing for a negative or too-large position.
     */
    public MeasureRecord getItemAtPosition(int position) {
        if ((position >= 0) && (position < mData.size())) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    /**
     * Holds a row's child views so the findViewById lookups run only when a row is first inflated.
     */
    public static class ViewHolder {
        TextView bp_cell_date_textview;
        ImageView bp_cell_sys_status_bubble_imageview;
        TextView bp_cell_sys_value_textview;
        ImageView bp_cell_dia_status_bubble_imageview;
        TextView bp_cell_dia_value_textview;
        TextView bp_cell_pulse_value_textview;
        ImageView bp_cell_stress_imageview;
        ImageView bp_cell_event_imageview;
        ImageView bp_cell_status_imageview;
        TextView bp_cell_stress_title;
        TextView bp_cell_event_title;
        TextView bp_cell_status_title;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        if ((i >= 0) && (i < mData.size())) {
            return mData.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's ID as the row ID; an out-of-range position yields 0.
        if ((position >= 0) && (position < mData.size())) {
            return mData.get(position).getID();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_home_bp_listview_cell_content, null);
            holder.bp_cell_date_textview = (TextView) convertView.findViewById(R.id.bp_cell_date_textview);
            holder.bp_cell_sys_status_bubble_imageview = (ImageView) convertView.findViewById(R.id.bp_cell_sys_status_bubble_imageview);
            holder.bp_cell_sys_value_textview = (TextView) convertView.findViewById(R.id.bp_cell_sys_value_textview);
            holder.bp_cell_dia_status_bubble_imageview = (ImageView) convertView.findViewById(R.id.bp_cell_dia_status_bubble_imageview);
            holder.bp_cell_dia_value_textview = (TextView) convertView.findViewById(R.id.bp_cell_dia_value_textview);
            holder.bp_cell_pulse_value_textview = (TextView) convertView.findViewById(R.id.bp_cell_pulse_value_textview);
            holder.bp_cell_stress_imageview = (ImageView) convertView.findViewById(R.id.bp_cell_stress_imageview);
            holder.bp_cell_event_imageview = (ImageView) convertView.findViewById(R.id.bp_cell_event_imageview);
            holder.bp_cell_status_imageview = (ImageView) convertView.findViewById(R.id.bp_cell_status_imageview);
            holder.bp_cell_stress_title = (TextView) convertView.findViewById(R.id.bp_cell_stress_title);
            holder.bp_cell_event_title = (TextView) convertView.findViewById(R.id.bp_cell_event_title);
            holder.bp_cell_status_title = (TextView) convertView.findViewById(R.id.bp_cell_status_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the position without a range check, relying on the list view to ask only for
        // positions below getCount.
        MeasureRecord record = mData.get(position);

        String ymd = DateFormatHelper.getYearMonthDayFormat();
        // Puts the abbreviated day name before the year-month-day pattern from DateFormatHelper,
        // then a 24-hour time. For example, a Monday record at 14:05 starts with "Mon, " and ends
        // with ", 14:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("ccc, " + ymd + ", HH:mm", java.util.Locale.getDefault());
        dateFormat.setTimeZone(java.util.TimeZone.getDefault());
        String date_string = dateFormat.format(record.getDate());
        holder.bp_cell_date_textview.setText(date_string);

        //BP SYS
        int sbp = record.getSbp();
        // Systolic below 120 hides the bubble, 120 to 139 (e.g. 135) shows yellow, and 140 or more
        // shows red. Every branch sets visibility, which clears the state left by a recycled row.
        if (sbp < 120) {
            holder.bp_cell_sys_status_bubble_imageview.setVisibility(View.INVISIBLE);
        } else if ((sbp >= 120) && (sbp < 140)) {
            holder.bp_cell_sys_status_bubble_imageview.setVisibility(View.VISIBLE);
            holder.bp_cell_sys_status_bubble_imageview.setImageResource(R.drawable.light_yellow);
        } else {
            holder.bp_cell_sys_status_bubble_imageview.setVisibility(View.VISIBLE);
            holder.bp_cell_sys_status_bubble_imageview.setImageResource(R.drawable.light_red);
        }
        holder.bp_cell_sys_value_textview.setText(sbp + "");

        //BP DIA
        int dbp = record.getDbp();
        // Diastolic uses the same three bands with cutoffs at 80 and 90: 79 hides the bubble, 85
        // shows yellow and 90 shows red.
        if (dbp < 80) {
            holder.bp_cell_dia_status_bubble_imageview.setVisibility(View.INVISIBLE);
        } else if ((dbp >= 80) && (dbp < 90)) {
            holder.bp_cell_dia_status_bubble_imageview.setVisibility(View.VISIBLE);
            holder.bp_cell_dia_status_bubble_imageview.setImageResource(R.drawable.light_yellow);
        } else {
            holder.bp_cell_dia_status_bubble_imageview.setVisibility(View.VISIBLE);
            holder.bp_cell_dia_status_bubble_imageview.setImageResource(R.drawable.light_red);
        }
        holder.bp_cell_dia_value_textview.setText(dbp + "");

        //Heart Rate
        holder.bp_cell_pulse_value_textview.setText(record.getHr() + "");

        //Stress
        this.setStressImageview(record.getHrvLevel(), holder.bp_cell_stress_imageview);

        //Event
        this.setEventImageview(record.getEventId(), holder.bp_cell_event_imageview, holder.bp_cell_event_title);

        //Status Event
        this.setStatusImageview(record.getBpStatus(), holder.bp_cell_status_imageview, holder.bp_cell_status_title);

        return convertView;
    }

    /**
     * Levels 0 to 5 each map to their own icon; any other value falls through to empty_img.
     */
    private void setStressImageview(int stress, ImageView imgView) {
        int res_id = R.drawable.empty_img;
        switch (stress) {
            case 0: //Stress 0
                res_id = R.drawable.list_ic_stress0;
                break;
            case 1: //Stress 1
                res_id = R.drawable.list_ic_stress1;
                break;
            case 2: //Stress 2
                res_id = R.drawable.list_ic_stress2;
                break;
            case 3: //Stress 3
                res_id = R.drawable.list_ic_stress3;
                break;
            case 4: //Stress 4
                res_id = R.drawable.list_ic_stress4;
                break;
            case 5: //Stress 5
                res_id = R.drawable.list_ic_stress5;
                break;
        }
        imgView.setImageResource(res_id);
    }

    private void setEventImageview(int event, ImageView imgView, TextView titleView) {
        int res_id = R.drawable.empty_img;
        // Event IDs are one-based: event 1 reads index 0 of EVENT_RESOURCE_LIST. Zero, negatives
        // and IDs past the array's length keep empty_img, and the title stays hidden.
        int real_event_id = event - 1;
        // Hides the title before the check so a recycled row does not keep it visible for an
        // out-of-range event.
        titleView.setVisibility(View.INVISIBLE);
        if ((real_event_id >= 0) && (real_event_id < MedSenseEvents.EVENT_RESOURCE_LIST.length)) {
            res_id = MedSenseEvents.EVENT_RESOURCE_LIST[real_event_id];
            titleView.setVisibility(View.VISIBLE);
        }
        imgView.setImageResource(res_id);
    }

    /**
     * Status 1 and 2 get their own icons, while 0 and any unlisted value show empty_img.
     */
    private void setStatusImageview(int status, ImageView imgView, TextView titleView) {
        int res_id = R.drawable.empty_img;
        switch (status) {
            case 0: //Normal
                res_id = R.drawable.empty_img;
                break;
            case 1: //Device Shake
                res_id = R.drawable.list_ic_status_device_shake;
                break;
            case 2: //Irregular Heartbeat
                res_id = R.drawable.list_ic_status_irregular_heartbeat;
                break;
        }
        imgView.setImageResource(res_id);
    }
}
