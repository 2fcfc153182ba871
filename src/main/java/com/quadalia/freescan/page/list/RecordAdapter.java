/*
 * Adapts a list of measure records to RecyclerView rows, wrapping each row in a swipe-menu layout.
 * All record rows use the one type chosen at construction, 1 to 4, and unknown values fall back to
 * the BP row. When the list is empty, a single placeholder row of type 5 is shown instead. Record
 * rows get the caller's swipe menu and a click listener that reports the adapter position, while
 * the placeholder gets an item-less menu and no listener.
 */
package com.quadalia.freescan.page.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.gxz.library.SwapWrapperUtils;
import com.gxz.library.SwipeMenuBuilder;
import com.gxz.library.bean.SwipeMenu;
import com.gxz.library.view.SwipeMenuLayout;
import com.gxz.library.view.SwipeMenuView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;

import java.util.ArrayList;

/**
 * The measure record list adapter for all type
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordViewHolder> {

    /**
     * These two values only separate placeholder from record rows; the record layout itself comes
     * from the type field.
     */
    public static final int VIEW_TYPE_EMPTY = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private Context context;
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private SwipeMenuBuilder swipeMenuBuilder;


    /**
     * Record type used for every item row; getTypeViewHolder and getTypeViewRes map it to holder
     * and layout.
     */
    private int type = 1;
    /**
     * Read when a placeholder holder is created, to choose the filtered or the plain no-data
     * message.
     */
    private boolean isEmptyTypeFiltered = true;
    private boolean isMale;

    /**
     * Builds a menu view with no items added, used for the placeholder row.
     */
    private SwipeMenuBuilder emptyMenuBuilder = new SwipeMenuBuilder() {
        @Override
        public SwipeMenuView create() {
            SwipeMenu menu = new SwipeMenu(context);

            SwipeMenuView menuView = new SwipeMenuView(menu);


            return menuView;
        }
    };

    public RecordAdapter(Context context, ArrayList<MeasureRecord> measureRecords, SwipeMenuBuilder swipeMenuBuilder, int type, boolean isEmptyTypeFiltered) {
        // Keeps the caller's list itself rather than a copy, so the caller can change its contents
        // and then notify the adapter.
        this.measureRecords = measureRecords;
        this.swipeMenuBuilder = swipeMenuBuilder;
        this.type = type;
        this.context = context;
        this.isEmptyTypeFiltered = isEmptyTypeFiltered;
    }

    // record types: 1 BP, 2 PWV, 3 arrhythmia, 4 AFib, 5 empty
    private RecordViewHolder getTypeViewHolder(int type, View itemView) {
        // Only layouts that contain bp_short get its sys/dia caption; the null check lets the
        // other layouts pass.
        TextView textView = (TextView)itemView.findViewById(R.id.bp_short);
        if (textView!=null)
            textView.setText((context.getString(R.string.sys) + "/" + context.getString(R.string.dia)));

        // PWV and empty holders read isMale and isEmptyTypeFiltered at this moment, so later
        // setter calls only affect holders created afterwards.
        switch (type) {
            case 1:
                return new BpViewHolder(itemView);
            case 2:
                return new PwvViewHolder(itemView,this.isMale);
            case 3:
                return new ArrhythmiaViewHolder(itemView);
            case 4:
                return new AFibViewHolder(itemView);
            case 5:
                return new EmptyViewHolder(itemView,this.isEmptyTypeFiltered);
            default:
                return new BpViewHolder(itemView);
        }
    }

    private int getTypeViewRes(int type) {
        switch (type) {
            case 1:
                return R.layout.list_item_record;
            case 2:
                return R.layout.list_item_pwv;
            case 3:
                return R.layout.list_item_arrhythmia;
            case 4:
                return R.layout.list_item_afib;
            case 5:
                return R.layout.list_item_empty;
            default:
                return R.layout.list_item_record;
        }
    }


    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecordViewHolder viewHolder;
        if (viewType == VIEW_TYPE_EMPTY) {
            SwipeMenuView menuView = emptyMenuBuilder.create();
            // The placeholder always uses layout 5, whatever type is set.
            SwipeMenuLayout swipeMenuLayout = SwapWrapperUtils.wrap(parent, getTypeViewRes(5), menuView, new BounceInterpolator(),
                    new LinearInterpolator());
            viewHolder = getTypeViewHolder(5, swipeMenuLayout);
        }else {
            SwipeMenuView menuView = swipeMenuBuilder.create();
            SwipeMenuLayout swipeMenuLayout = SwapWrapperUtils.wrap(parent, getTypeViewRes(type), menuView, new BounceInterpolator(),
                    new LinearInterpolator());
            viewHolder = getTypeViewHolder(type, swipeMenuLayout);
            // Only record rows get a click listener, so tapping the placeholder reports nothing.
            setListener(parent, viewHolder, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        // Skips binding for the placeholder, since measureRecords.get(0) would throw on an empty
        // list.
        if (this.getItemViewType(position) == VIEW_TYPE_EMPTY)
            return;
        holder.bindView(measureRecords.get(position));
    }

    @Override
    public int getItemCount() {
        // Example: 0 records give 1 row, the placeholder; 5 records give 5 rows.
        return measureRecords.size()==0? 1:measureRecords.size();
    }

    /**
     * Affects only placeholder holders created after the call.
     */
    public void setEmptyTypeFiltered(boolean typeFiltered) {
        this.isEmptyTypeFiltered = typeFiltered;
    }

    public MeasureRecord getItem(int position) {
        return measureRecords.get(position);
    }

    protected   void setListener(final ViewGroup parent, final RecordViewHolder viewHolder, int viewType) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being
                    // removed or not yet laid out; it is passed on unchanged.
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on whether the list is empty, not on position, so either all rows are
        // placeholders or none are; with getItemCount that means at most one placeholder.
        return measureRecords.size()==0? VIEW_TYPE_EMPTY: VIEW_TYPE_ITEM;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position);
    }

    /**
     * Must be set before PWV rows are created to take effect on them.
     */
    public void setIsMale(boolean isMale){ this.isMale=isMale; }
}
