/*
 * Shows coach advice messages in a RecyclerView, with each row wrapped in a swipe-menu layout made
 * by the supplied builder. onCreateViewHolder wraps the row layout around a new menu and attaches
 * a click listener that reports the holder's current adapter position to the registered
 * OnItemClickListener. onBindViewHolder picks an icon from the category, shows an unread dot while
 * the read flag is "N", and writes the message id into a label. onViewAttachedToWindow later reads
 * that label back and asks the database whether the message has been read since, hiding the dot if
 * so.
 */
package com.quadalia.freescan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.gxz.library.SwapWrapperUtils;
import com.gxz.library.SwipeMenuBuilder;
import com.gxz.library.view.SwipeMenuLayout;
import com.gxz.library.view.SwipeMenuView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.models.CoachAdvice;
import com.quadalia.freescan.util.DateFormatHelper;

import java.util.ArrayList;

public class CoachAdapter extends RecyclerView.Adapter<CoachAdapter.ViewHolder> {
    private ArrayList<CoachAdvice> coachAdvices;
    private Context context;
    /**
     * Category codes are compared with equals against CoachAdvice.category; binding gives its own
     * icon only to SYSTEM and PCS_ADVICE.
     */
    private final String CATEGORY_REMINDER = "REMINDER";
    private final String CATEGORY_EDUCATION = "HEALTH_EDUCATION";
    private final String CATEGORY_PCS_ADVICE = "PCS_ADVICE";
    private final String CATEGORY_SYSTEM = "SYSTEM";
    /**
     * create() is called once per view holder, so each wrapped row gets its own menu view.
     */
    private SwipeMenuBuilder swipeMenuBuilder;

    /**
     * The list is stored by reference and not copied, so a caller that changes it must call one of
     * the notify methods itself.
     */
    public CoachAdapter(Context context, ArrayList<CoachAdvice> coachAdvices,SwipeMenuBuilder swipeMenuBuilder) {
        this.coachAdvices = coachAdvices;
        this.context = context;
        this.swipeMenuBuilder = swipeMenuBuilder;
    }

    private OnItemClickListener mOnItemClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgCategory;
        public TextView labelSubject;
        public TextView labelTimestamp;
        public TextView labelMsgID;
        public ImageView imgReadAlready;

        public ViewHolder(View itemView) {
            super(itemView);
            imgReadAlready = (ImageView) itemView.findViewById(R.id.imgRedDot);
            imgCategory = (ImageView) itemView.findViewById(R.id.imgCoach);
            labelSubject = (TextView) itemView.findViewById(R.id.labelSubject);
            labelTimestamp = (TextView) itemView.findViewById(R.id.labelTimestamp);
            labelMsgID = (TextView) itemView.findViewById(R.id.labelMsgId);
        }
    }

    /**
     * Runs once per holder, at creation. The listener field and the position are both read at
     * click time, so a listener set later still fires, and a recycled holder reports the row it
     * shows now. getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an item is being
     * removed, and that value is passed on as it is.
     */
    protected void setListener(final ViewHolder viewHolder) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
     */
    public CoachAdvice getItem(int position) {
        return coachAdvices.get(position);
    }


    /**
     * define interface
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ViewHolder viewHolder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The dot is checked again only while it is showing. A dot already hidden is not brought
        // back here, only by the next bind when read is "N".
        if (holder.imgReadAlready.getVisibility() == View.VISIBLE) {
            // The id comes from the hidden label that onBindViewHolder fills, so this lookup
            // depends on the label holding the id of the row that is bound now.
            String msgId = holder.labelMsgID.getText().toString();
            DatabaseHandler dbHandler = new DatabaseHandler();
            if (dbHandler.isMessageRead(msgId)) {
                holder.imgReadAlready.setVisibility(View.INVISIBLE);
            } else {
                holder.imgReadAlready.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        SwipeMenuView swipeMenuView = swipeMenuBuilder.create();

        SwipeMenuLayout swipeMenuLayout =  SwapWrapperUtils.wrap(parent,R.layout.list_item_coach,swipeMenuView ,new BounceInterpolator(),new LinearInterpolator());
        ViewHolder swipeViewHolder = new ViewHolder(swipeMenuLayout);


        setListener(swipeViewHolder);

        return swipeViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        CoachAdvice coachAdvice = this.coachAdvices.get(position);
        Drawable image = null;

        // Every category other than SYSTEM and PCS_ADVICE, including REMINDER and
        // HEALTH_EDUCATION, falls through to the attention icon.
        if (coachAdvice.category.equals(CATEGORY_SYSTEM)) {
            image = context.getApplicationContext().getResources().getDrawable(R.drawable.ic_system);
        } else if (coachAdvice.category.equals(CATEGORY_PCS_ADVICE)) {
            image = context.getApplicationContext().getResources().getDrawable(R.drawable.ic_doctor);
        } else {
            image = context.getApplicationContext().getResources().getDrawable(R.drawable.ic_attention);
        }
        // Only the exact value "N" shows the dot; "Y", "n" or any other string hides it.
        holder.imgReadAlready.setVisibility(coachAdvice.read.equals("N") ? View.VISIBLE : View.INVISIBLE);

        holder.imgCategory.setImageDrawable(image);
        // An empty subject, length 0, falls back to the advice text as the row title.
        holder.labelSubject.setText((coachAdvice.subject.length() > 0) ? coachAdvice.subject : coachAdvice.advice);
        holder.labelTimestamp.setText(DateFormatHelper.getSystemLongDateTimeFormat(context, coachAdvice.timestamp));
        // This is the label that onViewAttachedToWindow reads to find the message.
        holder.labelMsgID.setText(coachAdvice.msgId);
    }


    @Override
    public int getItemCount() {
        return coachAdvices.size();
    }
}
