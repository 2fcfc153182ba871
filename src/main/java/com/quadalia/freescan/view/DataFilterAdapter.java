/*
 * Supplies spinner rows for event filtering. The rows are an optional "all events" entry, a "no
 * event" entry, then each label from MedSenseEvents. Each row shows a label and an icon. The
 * position serves as both item and id, so callers turn a selection back into an event by offset.
 * Icons index EVENT_RESOURCE_LIST by position minus the leading entries, so that array must line
 * up with getEventLabels.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.util.MedSenseEvents;

import java.util.ArrayList;
import java.util.Arrays;

public class DataFilterAdapter extends BaseAdapter {

    private Context context;
    /**
     * When true, every later entry shifts down by one position.
     */
    private boolean includeAll = false;
    private ArrayList<String> eventFilters = new ArrayList<>();

    public DataFilterAdapter(Context context, boolean includeAll) {
        this.context = context;
        this.includeAll = includeAll;

        if (includeAll) {
            eventFilters.add(context.getString(R.string.all_event));
        }

        eventFilters.add(context.getString(R.string.no_event));
        eventFilters.addAll(Arrays.asList(MedSenseEvents.getEventLabels(context)));
    }

    @Override
    public int getCount() {
        return eventFilters.size();
    }

    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Recycled rows keep their looked-up children in the tag, so only new rows pay for
        // inflation and findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_item_event, parent, false);

            holder = new ViewHolder();
            holder.labelEvent = (TextView) convertView.findViewById(R.id.labelEvent);
            holder.imgEvent = (ImageView) convertView.findViewById(R.id.imgEvent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.labelEvent.setText(eventFilters.get(position));
        if (includeAll) {
            // With the "all" entry: position 0 has no icon, 1 is "no event", and 2 onward map to
            // EVENT_RESOURCE_LIST[position - 2], so position 4 shows entry 2.
            if (position == 0) {
                holder.imgEvent.setVisibility(View.GONE);
            } else if (position == 1) {
                // A recycled view may come from position 0, where the icon was hidden, so
                // visibility is restored here.
                holder.imgEvent.setVisibility(View.VISIBLE);
                holder.imgEvent.setImageResource(R.drawable.ic_event_none);
            } else {
                holder.imgEvent.setVisibility(View.VISIBLE);
                holder.imgEvent.setImageResource(MedSenseEvents.EVENT_RESOURCE_LIST[position - 2]);
            }
        } else {
            holder.imgEvent.setVisibility(View.VISIBLE);
            if (position == 0) {
                // no event
                holder.imgEvent.setImageResource(R.drawable.ic_event_none);
            } else {
                holder.imgEvent.setImageResource(MedSenseEvents.EVENT_RESOURCE_LIST[position - 1]);
            }
        }

        return convertView;
    }

    class ViewHolder {
        public TextView labelEvent;
        public ImageView imgEvent;
    }
}
