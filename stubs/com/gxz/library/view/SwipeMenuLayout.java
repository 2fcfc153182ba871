// Stand-in for com.gxz.library (not served): a list row whose left swipe slides its menu in from the right.
package com.gxz.library.view;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Holds the row's content and, just right of it, the menu; opening scrolls the row left by the
 * menu's width. A row whose menu has no buttons does not swipe. In an AdapterView (which only sees
 * taps its rows leave alone) a plain tap on the row is passed on as the list's item click.
 */
public class SwipeMenuLayout extends FrameLayout {
    private static final int ANIMATION_MS = 250;

    private final View contentView;
    private final View menuView;
    private final Interpolator closeInterpolator;
    private final Interpolator openInterpolator;
    private final int touchSlop;

    private ValueAnimator animator;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean dragging;
    private boolean closingTap;
    private boolean rowTookDown;

    public SwipeMenuLayout(View contentView, View menuView, Interpolator closeInterpolator, Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        this.closeInterpolator = closeInterpolator;
        this.openInterpolator = openInterpolator;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        addView(contentView, contentParams != null ? contentParams
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    /** The row's adapter position in the enclosing RecyclerView or AdapterView, else -1. */
    public int getPosition() {
        ViewParent parent = getParent();
        if (parent instanceof RecyclerView) {
            return ((RecyclerView) parent).getChildAdapterPosition(this);
        }
        if (parent instanceof AdapterView) {
            return ((AdapterView<?>) parent).getPositionForView(this);
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams params = (MarginLayoutParams) contentView.getLayoutParams();
        int height = contentView.getMeasuredHeight() + params.topMargin + params.bottomMargin;
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(resolveSize(contentView.getMeasuredWidth() + params.leftMargin + params.rightMargin,
                widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        MarginLayoutParams params = (MarginLayoutParams) contentView.getLayoutParams();
        contentView.layout(params.leftMargin, params.topMargin, params.leftMargin + contentView.getMeasuredWidth(),
                params.topMargin + contentView.getMeasuredHeight());
        int width = right - left;
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), bottom - top);
    }

    public boolean isMenuOpen() {
        return getScrollX() > 0;
    }

    public void smoothOpenMenu() {
        animateTo(menuView.getMeasuredWidth(), openInterpolator);
    }

    public void smoothCloseMenu() {
        animateTo(0, closeInterpolator);
    }

    public void closeMenu() {
        if (animator != null) {
            animator.cancel();
        }
        scrollTo(0, 0);
    }

    private void animateTo(int scrollX, Interpolator interpolator) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), scrollX);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int menuWidth = menuView.getMeasuredWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                // A tap on the content of an open row only closes the menu.
                closingTap = isMenuOpen() && ev.getX() < getWidth() - getScrollX();
                if (closingTap) {
                    smoothCloseMenu();
                    return true;
                }
                rowTookDown = super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (closingTap) {
                    return true;
                }
                float dx = ev.getX() - downX;
                if (!dragging && menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    scrollTo(Math.max(0, Math.min(menuWidth, downScrollX - (int) dx)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (closingTap) {
                    return true;
                }
                if (dragging) {
                    if (getScrollX() > menuWidth / 2) {
                        smoothOpenMenu();
                    } else {
                        smoothCloseMenu();
                    }
                    return true;
                }
                boolean handled = super.dispatchTouchEvent(ev);
                if (!rowTookDown && ev.getActionMasked() == MotionEvent.ACTION_UP && getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) getParent();
                    int position = list.getPositionForView(this);
                    list.performItemClick(this, position, list.getItemIdAtPosition(position));
                }
                return handled;
        }
        return super.dispatchTouchEvent(ev);
    }
}
