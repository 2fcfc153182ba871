/*
 * Wraps a WrapSwapRecycleView so that it lists measurement records in a vertical
 * LinearLayoutManager, backed by a RecordAdapter built over the caller's ArrayList. Row taps are
 * forwarded to an OnRecordItemClickListener as a position, and swipe-menu taps as the record at
 * that position. The class keeps a reference to the caller's list, so deleteRecord's removal also
 * changes the caller's list. Each refresh call (updateList, editRecord, deleteRecord) also sets
 * the background color from whether that list is empty. When isSwiped is true, each swipe menu
 * holds three items in a fixed order, edit, divider and delete, and taps are told apart by their
 * index.
 */
package com.quadalia.freescan.page.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.gxz.library.SwipeMenuBuilder;
import com.gxz.library.bean.SwipeMenu;
import com.gxz.library.bean.SwipeMenuItem;
import com.gxz.library.view.SwipeMenuView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.view.wrapswap.WrapSwapRecycleView;

import java.util.ArrayList;

public class RecordListView {
    private WrapSwapRecycleView recordListView;
    private SwipeMenuBuilder swipeMenuBuilder;
    private RecordAdapter recordAdapter;
    private boolean isSwiped;
    /**
     * Replaced by the list passed to the constructor, which is held by reference and not copied.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();
    private OnRecordItemClickListener onRecordItemClickListener;
    private Context context;
    /**
     * Passed unchanged to RecordAdapter in init and not read anywhere else here.
     */
    private int type;
    private boolean isMale;

    public interface OnRecordItemClickListener {
        void onRecordDetail(int position);

        void onRecordEdit(MeasureRecord measureRecord);

        void onRecordDelete(MeasureRecord measureRecord);
    }

    /**
     * View-type codes 1 to 5, one for each record kind plus one for an empty row.
     */
    public static class RecordViewHolderType {
        public static final int BP_ITEM = 0x1;
        public static final int PWV_ITEM = 0x2;
        public static final int ARRHY_ITEM = 0x3;
        public static final int AFIB_ITEM = 0x4;
        public static final int EMPTY_ITEM = 0x5;
    }

    /**
     * Needs recordAdapter, which every constructor creates through init before returning.
     */
    public void setIsMale (boolean isMale) {
        this.isMale = isMale;
        recordAdapter.setIsMale(isMale);
    }

    /**
     * Only sets the flag on the adapter and does not call notifyDataSetChanged, so a list already
     * on screen redraws only on the next refresh call.
     */
    public void setNoDataType(boolean filtered) {
        recordAdapter.setEmptyTypeFiltered(filtered);
    }

    public RecordListView(Context context, WrapSwapRecycleView recordListView, boolean isSwiped, ArrayList<MeasureRecord> measureRecords, int type, OnRecordItemClickListener onRecordItemClickListener, boolean isFiltered) {
        this.recordListView = recordListView;
        this.context = context;
        this.isSwiped = isSwiped;
        this.onRecordItemClickListener = onRecordItemClickListener;
        this.measureRecords = measureRecords;
        this.type = type;
        init(isFiltered);
    }

    /**
     * Same as the other constructor, with isFiltered fixed to true.
     */
    public RecordListView(Context context, WrapSwapRecycleView recordListView, boolean isSwiped, ArrayList<MeasureRecord> measureRecords, int type, OnRecordItemClickListener onRecordItemClickListener){
        this.recordListView = recordListView;
        this.context = context;
        this.isSwiped = isSwiped;
        this.onRecordItemClickListener = onRecordItemClickListener;
        this.measureRecords = measureRecords;
        this.type = type;
        init(true);
    }

    /**
     * ArrayList.remove matches the first element by equals. If nothing matches, the list is
     * unchanged, but the refresh and background update still run.
     */
    public void deleteRecord(MeasureRecord measureRecord) {
        measureRecords.remove(measureRecord);
        recordAdapter.notifyDataSetChanged();
        updateListBkg();
    }

    /**
     * The argument is not read. This method only does a full refresh, so changes show only if they
     * were already made to a record in the list.
     */
    public void editRecord(MeasureRecord measureRecord) {
        recordAdapter.notifyDataSetChanged();
        updateListBkg();
    }

    public void updateList(){
        recordAdapter.notifyDataSetChanged();
        updateListBkg();
    }

    /**
     * An empty list gets the record_item_bkg color and a non-empty list gets white, so this must
     * run after every change in size.
     */
    private void updateListBkg () {
        if (measureRecords.isEmpty()){
            recordListView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.record_item_bkg)));
        }
        else {
            recordListView.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
        }
    }

    /**
     * The layout manager is set before the adapter. The click listener is attached once the
     * adapter exists, and the background is set last so that it reflects the starting list.
     */
    private void init (boolean isFiltered){
        recordListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Each create() call builds a new SwipeMenuView through initSwipeMenu.
        swipeMenuBuilder = new SwipeMenuBuilder() {
            @Override
            public SwipeMenuView create() {
                return initSwipeMenu();
            }
        };
        recordAdapter = new RecordAdapter(context, measureRecords, swipeMenuBuilder, type, isFiltered);
        recordListView.setAdapter(recordAdapter);
        recordAdapter.setOnItemClickListener(onItemClickListener);
        updateListBkg();
    }

    /**
     * Field initializers run before the constructor body, so this listener is already non-null
     * when init hands it to the adapter.
     */
    private RecordAdapter.OnItemClickListener onItemClickListener = new RecordAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
            // Forwards only the position, while edit and delete forward the record looked up from
            // the adapter.
            onRecordItemClickListener.onRecordDetail(position);
        }
    };

    /**
     * With isSwiped false, the menu has no items, but a view with a click listener is still
     * returned.
     */
    private SwipeMenuView initSwipeMenu(){
        SwipeMenu menu = new SwipeMenu(context);
        if (isSwiped) {
            // Index 0 is the edit item.
            SwipeMenuItem item1 = new SwipeMenuItem(context);
            item1.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.purple_panel)))
                    .setIcon(R.drawable.btn_pen_normal)
                    .setWidth(context.getResources().getDimensionPixelSize(R.dimen.menuItemWidth));
            menu.addMenuItem(item1);

            // Index 1 is a plain white spacer that has a width but no icon.
            SwipeMenuItem item2 = new SwipeMenuItem(context);
            item2.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.white)))
                    .setWidth(context.getResources().getDimensionPixelSize(R.dimen.menuDividerWidth));
            menu.addMenuItem(item2);

            // Index 2 is the delete item. Its title color is set, but no title is given.
            SwipeMenuItem item4 = new SwipeMenuItem(context);
            item4.setTitleColor(Color.WHITE)
                    .setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.purple_panel)))
                    .setIcon(R.drawable.ic_trashcan)
                    .setWidth(context.getResources().getDimensionPixelSize(R.dimen.menuItemWidth));
            menu.addMenuItem(item4);
        }
        SwipeMenuView menuView = new SwipeMenuView(menu);
        menuView.setOnMenuItemClickListener(mOnSwipeItemClickListener);
        return menuView;
    }

    private SwipeMenuView.OnMenuItemClickListener mOnSwipeItemClickListener = new SwipeMenuView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The indexes must match the order in which initSwipeMenu adds the items. Reordering
            // them there changes which callback fires.
            if (index == 0){
                FlurryAgent.logEvent("list_edit");
                onRecordItemClickListener.onRecordEdit(recordAdapter.getItem(position));
                // The menu for that row is closed only after the listener has been called.
                recordListView.smoothCloseMenu(position);
            }
            // index 1 is the divider between the edit and delete items
            if (index == 2){
                FlurryAgent.logEvent("list_delete");
                onRecordItemClickListener.onRecordDelete(recordAdapter.getItem(position));
                recordListView.smoothCloseMenu(position);
            }
        }
    };
}
