/*
 * Base helper that builds swipe-menu rows for RecyclerAdapter. initViewHolder wraps the layout
 * resource with a fresh menu from the builder, stores it as a holder and lets the subclass look up
 * its views. Subclasses supply initViewHolderUI to find views and bindViewHolder to fill them, and
 * the adapter calls both again before every bind.
 */
package com.quadalia.freescan.view.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;

import com.gxz.library.SwapWrapperUtils;
import com.gxz.library.SwipeMenuBuilder;
import com.gxz.library.view.SwipeMenuLayout;
import com.gxz.library.view.SwipeMenuView;

public abstract class RecyclerViewHolder<T> {
    private int resLayout;
    /**
     * Only the last created holder is kept; the adapter must read it right after initViewHolder.
     */
    private RecyclerViewHolder<T>.ViewHolder viewHolder;
    private Context context;

    public RecyclerViewHolder(Context context, int resLayout) {
        this.context = context;
        this.resLayout = resLayout;
    }

    public void initViewHolder(ViewGroup parent, SwipeMenuBuilder swipeMenuBuilder) {
        // View lookup runs on creation as well as before each bind, so subclass fields are set
        // even before the first bind.
        viewHolder = new ViewHolder(createSwipeItem(parent, swipeMenuBuilder));
        initViewHolderUI(viewHolder.itemView);
    }

    public RecyclerViewHolder<T>.ViewHolder getViewHolder() {
        return viewHolder;
    }

    private SwipeMenuLayout createSwipeItem(ViewGroup itemView, SwipeMenuBuilder swipeMenuBuilder) {
        // A new menu view is created for every row, so the builder must be non-null and create a
        // fresh menu on each call.
        SwipeMenuView menuView = swipeMenuBuilder.create();
        return SwapWrapperUtils.wrap(itemView,
                resLayout,
                menuView,
                new BounceInterpolator(),
                new LinearInterpolator());
    }

    /**
     * Called again for every bind with a possibly different row, so an implementation must
     * reassign all of its view fields from the given view each time.
     */
    protected abstract void initViewHolderUI(View view);

    protected abstract void bindViewHolder(T data);

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
