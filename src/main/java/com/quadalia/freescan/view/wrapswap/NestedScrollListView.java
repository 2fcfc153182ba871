/*
 * Decides for each gesture whether the enclosing ViewPager may take the touch. On down it stops
 * the pager from intercepting, and it gives the gesture back only for a rightward drag past the
 * touch slop that began with no row menu open. Nothing happens until setNestedParent is called;
 * without a parent the list behaves as its superclass.
 */
package com.quadalia.freescan.view.wrapswap;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.gxz.library.view.SwipeMenuLayout;

/**
 * Swipe-menu list inside a ViewPager page. A left drag on the list opens a row's menu instead of
 * turning the page; a right drag turns the page unless it closes an open menu.
 */
public class NestedScrollListView extends WrapSwapRecycleView {
    private ViewPager nestedParent;
    private float downX;
    private boolean menuOpenAtDown;

    public NestedScrollListView(Context context) {
        super(context);
    }

    public NestedScrollListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNestedParent(ViewPager nestedParent) {
        this.nestedParent = nestedParent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (nestedParent != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                // Sampled once, at down: when a menu was open at that moment, a rightward drag
                // stays with the list so that it can close the menu.
                menuOpenAtDown = hasOpenMenu();
                nestedParent.requestDisallowInterceptTouchEvent(true);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !menuOpenAtDown
                    && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                // Example: with a slop of 8 px, moving from x 100 to 109 hands the gesture to the
                // pager. A left drag never does, because its difference is negative.
                nestedParent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looks only at attached child views, the rows that are laid out now.
     */
    private boolean hasOpenMenu() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SwipeMenuLayout && ((SwipeMenuLayout) getChildAt(i)).isMenuOpen()) {
                return true;
            }
        }
        return false;
    }
}
