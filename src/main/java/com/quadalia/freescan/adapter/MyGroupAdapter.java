/*
 * Shows a friend list, each row a round avatar and a name inside a swipe-menu layout. The avatar
 * is chosen in three steps: the default icon when the friend has no head icon, the bitmap already
 * stored on the FriendData, or a Picasso load from the CloudSrv URL. A successful load stores the
 * bitmap back on the FriendData so later binds skip the network, and a failed load clears
 * isExistHeadIcon so later binds use the default. Row clicks report the holder's current adapter
 * position to the registered OnItemClickListener.
 */
package com.quadalia.freescan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.gxz.library.SwapWrapperUtils;
import com.gxz.library.SwipeMenuBuilder;
import com.gxz.library.view.SwipeMenuLayout;
import com.gxz.library.view.SwipeMenuView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.srv.CloudSrv;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MyGroupAdapter extends RecyclerView.Adapter<MyGroupAdapter.MyGroupViewHolder> {
    /**
     * An inner, non-static class, so bindView can call the adapter's setHeadIcon and use TAG.
     */
    class MyGroupViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView imgPortrait;
        public TextView labelName;

        public MyGroupViewHolder(View itemView) {
            super(itemView);
            imgPortrait = (CircleImageView) itemView.findViewById(R.id.friend_icon);
            labelName = (TextView) itemView.findViewById(R.id.friend_name);
        }

        public void bindView(FriendData friendData) {
            // A null entry leaves the row's views as they were from any earlier bind.
            if (friendData != null) {
                Log.d(TAG, "display " + friendData.userName);
                setHeadIcon(imgPortrait, friendData);
                labelName.setText(friendData.userName);
            }
        }
    }

    private final String TAG = "MyGroupAdapter";
    private Context context;
    private Bitmap bitMapDefaultHeadIcon;
    private ArrayList<FriendData> friendDataList;
    private SwipeMenuBuilder swipeMenuBuilder;

    public MyGroupAdapter(Context context, ArrayList<FriendData> friendDataList, SwipeMenuBuilder swipeMenuBuilder) {
        this.context = context;
        // The cast needs icon_avatar to resolve to a BitmapDrawable; a vector or shape drawable
        // would throw ClassCastException here.
        bitMapDefaultHeadIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_avatar)).getBitmap();
        this.friendDataList = friendDataList;
        this.swipeMenuBuilder =swipeMenuBuilder;
    }

    @Override
    public MyGroupViewHolder onCreateViewHolder(ViewGroup parent, int defaultPosition) {
        SwipeMenuView swipeMenuView = swipeMenuBuilder.create();

        SwipeMenuLayout swipeMenuLayout = SwapWrapperUtils.wrap(parent, R.layout.list_item_share_friend, swipeMenuView, new BounceInterpolator(), new LinearInterpolator());
        MyGroupViewHolder viewHolder = new MyGroupViewHolder(swipeMenuLayout);
        // The value RecyclerView passes as the second argument of onCreateViewHolder is the view
        // type, whatever the parameter is named, and it reaches setListener as viewType.
        setListener(parent, viewHolder, defaultPosition);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyGroupViewHolder holder, final int position) {
        holder.bindView(getItem(position));
    }

    public FriendData getItem(int position) {
        return friendDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return friendDataList.size();
    }


    /**
     * Writes its result into friendProfile as well as the image view, so the same FriendData
     * decides how every later bind behaves.
     */
    private void setHeadIcon(final CircleImageView imgView, final FriendData friendProfile) {
        // Cancels any pending load into this recycled view first, so a slow download for the
        // friend shown before cannot land after the rebind.
        Picasso.with(context).cancelRequest(imgView);
        if (!friendProfile.isExistHeadIcon) {
            Log.d(TAG, "use default " + friendProfile.userName);
            imgView.setImageResource(R.drawable.icon_avatar);
        } else {
            if (friendProfile.headIconBitmap != null) {
                Log.d(TAG, "use loaded " + friendProfile.userName);
                imgView.setImageBitmap(friendProfile.headIconBitmap);
            } else {
                Log.d(TAG, "bitmap is null,load it " + friendProfile.userName);
                // Picasso's memory cache is skipped for both reading and writing. The bitmap
                // stored on FriendData acts as the cache instead, and the placeholder and error
                // image are the default avatar.
                Picasso.with(context)
                        .load(CloudSrv.getUserHeadIconUrl(friendProfile))
                        .error(R.drawable.icon_avatar)
                        .placeholder(R.drawable.icon_avatar)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(imgView, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "onBitmapLoaded " + friendProfile.userName);
                                // Takes the bitmap from the drawable Picasso has just set and
                                // keeps it on the friend, so the next bind goes through the
                                // loaded-bitmap branch.
                                friendProfile.headIconBitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
                            }

                            @Override
                            public void onError() {
                                Log.d(TAG, "fail use default " + friendProfile.userName);
                                // After a failure the friend is treated as having no head icon, so
                                // later binds do not try the download again.
                                friendProfile.isExistHeadIcon = false;
                            }
                        });
            }
        }
    }

    /**
     * Returns null instead of throwing when the position is out of range, so -1
     * (RecyclerView.NO_POSITION) or size gives null.
     */
    public FriendData getItemAtPosition(int position) {
        FriendData friendData = null;
        if (position >= 0 && position < friendDataList.size()) {
            friendData = friendDataList.get(position);
        }
        return friendData;
    }


    /**
     * The listener field and the position are read when the click happens; the parent and viewType
     * arguments are not read.
     */
    protected void setListener(ViewGroup parent, final MyGroupViewHolder viewHolder, int viewType) {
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
     * Item clicks
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * define interface
     */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
