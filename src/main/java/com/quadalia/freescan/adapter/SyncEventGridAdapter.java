/*
 * Supplies grid cells for a list of EventItem, each an icon above a name, and reuses cells through
 * a ViewHolder kept in the view's tag. The icon comes from MedSenseEvents' pressed or normal
 * resource arrays, indexed by cell position and chosen by the item's selected flag. A separate
 * selectedIndex is stored zero-based and read and written as a one-based event number; getView
 * does not use it.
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
import com.quadalia.freescan.util.MedSenseEvents;

import java.util.ArrayList;
import java.util.List;

public class SyncEventGridAdapter extends BaseAdapter {
    public static class EventItem {
        public int id;
        public int resIcon;
        public String name;
        public boolean selected;
        public EventItem(int id, int resIcon, String name, boolean selected) {
            this.id = id;
            this.resIcon = resIcon;
            this.name = name;
            this.selected = selected;
        }
    }
    private Context context;
    private List<EventItem> eventItems = new ArrayList<>();
    /**
     * -1 means nothing is selected, so getSelectedEvent then returns 0.
     */
    private int selectedIndex = -1;
    public SyncEventGridAdapter(Context context, List<EventItem> list) {
        this.context = context;
        this.eventItems = list;
    }
    @Override
    public int getCount() {
        return eventItems.size();
    }

    @Override
    public EventItem getItem(int position) {
        return eventItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new cell is inflated and looked up; a reused cell already carries its holder in
        // the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_item_event, null);
            holder = new ViewHolder();
            holder.imgEvent = (ImageView) convertView.findViewById(R.id.event_icon);
            holder.labelEvent = (TextView) convertView.findViewById(R.id.event_label);
            holder.rootView = convertView.findViewById(R.id.event_grid_root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EventItem eventItem = eventItems.get(position);
        holder.imgEvent.setImageResource(eventItem.resIcon);
        holder.labelEvent.setText(eventItem.name);
        // The icon comes from the MedSenseEvents arrays at this position, so the item order must
        // match those arrays and the list must not be longer than them.
        if (eventItem.selected) {
            holder.imgEvent.setImageResource(MedSenseEvents.EVENT_RESOURCE_PRESS_LIST[position]);
        } else {
            holder.imgEvent.setImageResource(MedSenseEvents.EVENT_RESOURCE_LIST[position]);
        }
        return convertView;
    }
    public class ViewHolder {
        public ImageView imgEvent;
        public TextView labelEvent;
        public View rootView;
    }

    /**
     * Example: setSelectedEvent(3) stores 2, and this returns 3.
     */
    public int getSelectedEvent() {
        return selectedIndex + 1;
    }

    public void setSelectedEvent(int event) {
        this.selectedIndex = event - 1;
    }

    public void clearSelected() {
        this.selectedIndex = -1;
        // The grid is redrawn, but cell icons follow each item's selected flag, which this method
        // does not change.
        notifyDataSetChanged();
    }
}
