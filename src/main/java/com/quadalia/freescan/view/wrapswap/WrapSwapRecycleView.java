/*
 * Adds menu-closing calls to a RecyclerView whose rows may be swipe-menu layouts; any other kind
 * of row is skipped.
 */
package com.quadalia.freescan.view.wrapswap;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.gxz.library.view.SwipeMenuLayout;

/**
 * RecyclerView of swipe-menu rows: each row is a SwipeMenuLayout built by SwapWrapperUtils in the
 * adapters; a menu click closes its row again.
 */
public class WrapSwapRecycleView extends RecyclerView {

    public WrapSwapRecycleView(Context context) {
        super(context);
    }

    public WrapSwapRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapSwapRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing when that adapter position has no view holder laid out, or when its row is not
     * a SwipeMenuLayout.
     */
    public void smoothCloseMenu(int position) {
        ViewHolder viewHolder = findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) viewHolder.itemView).smoothCloseMenu();
        }
    }

    /**
     * Reaches only the currently attached child views, not every adapter position.
     */
    public void closeAllMenu() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout) {
                ((SwipeMenuLayout) child).closeMenu();
            }
        }
    }
}
