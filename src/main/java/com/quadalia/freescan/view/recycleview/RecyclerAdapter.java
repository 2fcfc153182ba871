/*
 * Backs a RecyclerView with a list, handing row creation and binding to one RecyclerViewHolder
 * helper and forwarding row taps to an optional listener. onCreateViewHolder asks the helper to
 * build a swipe-wrapped holder and reads it back straight away, because the helper keeps only the
 * holder it built last. onBindViewHolder makes the helper look its views up again in the recycled
 * holder before binding the item at that position. Click handlers look up the position when the
 * tap happens and pass the current item from the same list.
 */
package com.quadalia.freescan.view.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gxz.library.SwipeMenuBuilder;

import java.util.List;

public class RecyclerAdapter<T> extends RecyclerView.Adapter {
    /**
     * Set only by the four-argument constructor, and handed to the helper on every
     * onCreateViewHolder call.
     */
    private SwipeMenuBuilder swipeMenuBuilder;
    /**
     * Shared across all rows; it keeps only the most recently created holder, so its view
     * references always point at whichever row it last initialized or bound.
     */
    private RecyclerViewHolder recyclerViewHolder;
    public OnItemClickListener<T> mOnItemClickListener;
    private List<T> mData;
    private Context mContext;

    public RecyclerAdapter(Context context, List<T> mData, RecyclerViewHolder recyclerViewHolder) {
        super();
        this.mData = mData;
        this.mContext = context;
        this.recyclerViewHolder = recyclerViewHolder;
    }

    public RecyclerAdapter(Context context, List<T> data, RecyclerViewHolder recyclerViewHolder, SwipeMenuBuilder swipeMenuBuilder) {
        super();
        this.swipeMenuBuilder = swipeMenuBuilder;
        this.mData = data;
        this.mContext = context;
        this.recyclerViewHolder = recyclerViewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        recyclerViewHolder.initViewHolder(parent, swipeMenuBuilder);
        // The helper must build the holder before it is read back; with the steps swapped, the
        // listeners would attach to the holder of the previous row.
        setListener(parent, recyclerViewHolder.getViewHolder(), viewType);
        return recyclerViewHolder.getViewHolder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The helper looks its views up again in the holder passed in here, then binds the item.
        recyclerViewHolder.initViewHolderUI(holder.itemView);
        recyclerViewHolder.bindViewHolder(mData.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so the item at index 3 has id 3 and its id changes when
        // it moves.
        return position;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public T getItem(int index) {
        return mData.get(index);
    }

    /**
     * Only notifies RecyclerView. The list given to the constructor is left unchanged here, and
     * getItemCount still reads its size.
     */
    public void remove(int pos) {
        notifyItemRemoved(pos);
    }

    protected void setListener(final ViewGroup parent, final RecyclerView.ViewHolder viewHolder, int viewType) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Read at click time because holders are recycled across positions;
                    // NO_POSITION means the holder has no current adapter position, and the tap is
                    // then ignored.
                    int position = viewHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mOnItemClickListener.onItemClick(v, viewHolder, mData.get(position), position);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    // The listener's result tells Android whether the long click was consumed;
                    // without a listener or a position, it is reported as not consumed.
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, mData.get(position), position);

                }
                return false;
            }
        });
    }

    /**
     * Read on every tap, so it can be set or replaced after rows exist; null turns off both
     * callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, RecyclerView.ViewHolder viewholder, T data, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder viewholder, T data, int position);
    }
}
