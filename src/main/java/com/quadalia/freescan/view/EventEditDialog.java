/*
 * Shows a grid of event icons with a clear button and tracks at most one selected event. The inner
 * adapter builds one item per event in MedSenseEvents, leaving out the last six names. It keeps
 * the selection as a 0-based position, with -1 meaning none. The outer getters and setters turn
 * that position into a 1-based ID, with 0 meaning none. Each tap swaps the icon between its normal
 * and pressed resource, tells the optional listener the new position and redraws the grid. In
 * filter mode, tapping the selected event clears the selection.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.util.MedSenseEvents;

import java.util.ArrayList;

public class EventEditDialog extends RelativeLayout{
    private Context context;
    private GridView gridEvent;
    private EventGridAdapter eventGridAdapter;
    private View btnClear;
    private OnEventItemClickListener onEventItemClickListener;
    private TextView labelTitle;
    // filter mode in EventFilterDialog
    private boolean isFilterMode = false;

    public EventEditDialog(Context context) {
        super(context);
        this.context=context;
        initUI();
    }

    public EventEditDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initUI();
    }

    private void initUI(){
        LayoutInflater.from(context).inflate(R.layout.dialog_event_edit,this,true);
        gridEvent = findViewById(R.id.event_grid_view);
        btnClear = findViewById(R.id.btn_clear_event);
        eventGridAdapter =new EventGridAdapter();
        gridEvent.setAdapter(eventGridAdapter);
        // Both values read the same dimension, so all four padding sides are equal.
        final int margin= getResources().getDimensionPixelSize(R.dimen.dialog_content_margin_left);
        int marginLR = getResources().getDimensionPixelSize(R.dimen.dialog_content_margin_left);
        this.setPadding(marginLR,margin,marginLR,margin);
        // Clear resets the adapter, which also redraws the grid. It then reports -1 to the
        // listener, which is the adapter's 0-based "none" and not the 1-based 0 that
        // getSelectedEvent returns.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventGridAdapter.clearSelected();
                if(onEventItemClickListener!=null){
                    onEventItemClickListener.onEventItemClick(-1);
                }
            }
        });
        labelTitle = (TextView) findViewById(R.id.label_event);
    }

    /**
     * When true, a second tap on the selected item clears it. When false, a tap always selects, so
     * a selection can only be removed with the clear button.
     */
    public void setFilterMode(boolean filterMode){
        isFilterMode=filterMode;
    }

    public void setOnEventItemClickListener(OnEventItemClickListener listener){
        onEventItemClickListener=listener;
    }

    public void setTitle(String text){
        labelTitle.setText(text);
    }

    /**
     * Returns a 1-based ID. For example, position 4 gives 5, and no selection (-1) gives 0.
     */
    public int getSelectedEvent(){
        return eventGridAdapter.getSelectedEvent();
    }

    /**
     * Takes a 1-based ID, so 3 selects position 2 and 0 clears the selection. No redraw is
     * requested here, so the grid shows the change the next time its rows are bound.
     */
    public void setSelectEvent(int index){
        eventGridAdapter.setSelectedEvent(index);
    }

    // The Adapter
    class EventItem{
        /**
         * Rewritten from selectedIndex each time the row is bound, so it always follows the
         * adapter's index.
         */
        public boolean selected;
        public String name;
        public int icon;
    }

    /**
     * Stored as the tag of an inflated row, so a recycled row reuses its views without looking
     * them up again.
     */
    class ViewHolder{
        public TextView labelEvent;
        public ImageView imgEvent;
        public View rootView;
    }

    private class EventGridAdapter extends BaseAdapter{
        /**
         * 0-based position of the selected item, or -1 when nothing is selected. Only one item can
         * be selected at a time.
         */
        private int selectedIndex=-1;
        private ArrayList<EventItem> eventItems;
        public EventGridAdapter(){
            eventItems=new ArrayList<EventItem>();
            // add EventItem to list
            int eventSize = MedSenseEvents.EVENT_NAME_RESOURCE_LIST.length-6;
            // The count is the name list's length minus 6; a 20-name list gives 14 items. Index i
            // is also used in EVENT_RESOURCE_LIST and EVENT_RESOURCE_PRESS_LIST, so those arrays
            // must have at least that many entries.
            for(int i=0;i<eventSize;i++){
                EventItem eventItem = new EventItem();
                eventItem.name = context.getString(MedSenseEvents.EVENT_NAME_RESOURCE_LIST[i]);
                eventItem.icon= MedSenseEvents.EVENT_RESOURCE_LIST[i];
                eventItem.selected=false;

                eventItems.add(eventItem);
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;
            final ViewHolder clickHolder;
            if(convertView==null){
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.grid_item_event, null);
                viewHolder = new ViewHolder();
                viewHolder.imgEvent=(ImageView)convertView.findViewById(R.id.event_icon);
                viewHolder.labelEvent = (TextView) convertView.findViewById(R.id.event_label);
                viewHolder.rootView=convertView.findViewById(R.id.event_grid_root);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Captured as final so the click listener below can flip this item's flag.
            final EventItem eventItem = eventItems.get(position);
            viewHolder.imgEvent.setImageResource(eventItems.get(position).icon);
            viewHolder.labelEvent.setText(eventItems.get(position).name);

            clickHolder=viewHolder;

            // The icon and selected state come from selectedIndex and replace the icon set just
            // above. A recycled row therefore never keeps the look of the item it showed before.
            if(selectedIndex!=position){
                eventItems.get(position).selected=false;
                viewHolder.rootView.setSelected(false);
                viewHolder.imgEvent.setImageResource(MedSenseEvents.EVENT_RESOURCE_LIST[position]);
            }else{
                eventItems.get(position).selected = true;
                viewHolder.rootView.setSelected(true);
                viewHolder.imgEvent.setImageResource(MedSenseEvents.EVENT_RESOURCE_PRESS_LIST[position]);
            }

            // A new listener is attached on every bind, holding this row's position, item and
            // holder.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unselecting happens only in filter mode. In every other case the tapped item
                    // becomes the selection. The previous selection is not touched here;
                    // notifyDataSetChanged rebinds it as unselected.
                    if (eventItem.selected && isFilterMode) {
                        eventItem.selected = false;
                        selectedIndex = -1;
                        clickHolder.imgEvent.setImageResource(MedSenseEvents.EVENT_RESOURCE_LIST[position]);
                    } else {
                        eventItem.selected = true;
                        selectedIndex = position;
                        clickHolder.imgEvent.setImageResource(MedSenseEvents.EVENT_RESOURCE_PRESS_LIST[position]);
                    }
                    // The listener gets the raw 0-based position, or -1 after a filter-mode
                    // unselect.
                    if (onEventItemClickListener != null) {
                        onEventItemClickListener.onEventItemClick(selectedIndex);
                    }
                    EventGridAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public int getSelectedEvent(){
            return selectedIndex+1;
        }

        public void setSelectedEvent(int index){
            selectedIndex = index-1;
        }

        public void clearSelected(){
            selectedIndex=-1;
            notifyDataSetChanged();
        }
    }

    /**
     * The argument is a 0-based grid position, or -1 when the selection was cleared.
     */
    public interface OnEventItemClickListener{
        public void onEventItemClick(int selectedIndex);
    }
}
