// Stand-in for com.baoyz.swipemenulistview (not served): a ListView whose rows swipe left to show a menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gxz.library.view.SwipeMenuLayout;
import com.gxz.library.view.SwipeMenuView;

/**
 * Shows the rows of the adapter it is given, each wrapped with the menu the creator fills for it
 * (asked for when the row is made, so the creator may be set after the adapter). A tap on menu
 * button i calls the listener with the row position and i; the row closes unless it returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public boolean hasStableIds() {
                return adapter.hasStableIds();
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public boolean isEnabled(int position) {
                return adapter.isEnabled(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SwipeMenuLayout row = (SwipeMenuLayout) convertView;
                View content = adapter.getView(position, row == null ? null : row.getContentView(), parent);
                if (row != null && row.getContentView() == content) {
                    row.closeMenu();
                    return row;
                }
                return newRow(content);
            }
        });
    }

    private SwipeMenuLayout newRow(View content) {
        // The creator gets a menu with no view type set in this stub, unlike the library, which
        // sets the row's item view type on the menu before calling the creator so that different
        // view types can get different menus.
        final SwipeMenu menu = new SwipeMenu(getContext());
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        final LinearLayout menuView = new LinearLayout(getContext());
        final SwipeMenuLayout row = new SwipeMenuLayout(content, menuView, new DecelerateInterpolator(),
                new DecelerateInterpolator());
        for (SwipeMenuItem item : menu.getMenuItems()) {
            SwipeMenuView.addButton(menuView, item.getBackground(), item.getIcon(), item.getWidth(), new OnClickListener() {
                @Override
                public void onClick(View button) {
                    if (onMenuItemClickListener == null
                            || !onMenuItemClickListener.onMenuItemClick(row.getPosition(), menu, menuView.indexOfChild(button))) {
                        row.smoothCloseMenu();
                    }
                }
            });
        }
        return row;
    }
}
