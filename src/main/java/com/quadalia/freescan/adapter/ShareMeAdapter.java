/*
 * Shows friends as RecyclerView rows, each wrapped in a swipe menu and showing a round avatar and
 * the friend's name. setHeadIcon picks the avatar in one of three ways: the default icon when the
 * friend has none, a bitmap already stored on the FriendData, or a Picasso load from CloudSrv's
 * URL. A successful load stores its bitmap on the FriendData so later binds skip the network, and
 * a failed load marks the friend as having no icon, so later binds use the default. Row clicks go
 * to an optional listener along with the holder's current adapter position.
 */
package com.quadalia.freescan.adapter;

import android.content.Context;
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

public class ShareMeAdapter extends RecyclerView.Adapter<ShareMeAdapter.ShareMeViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position);
    }
    private final String TAG = "ShareMeAdapter";
    class ShareMeViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView imgPortrait;
        public TextView labelName;
        public TextView labelTime;
        public ShareMeViewHolder(View itemView) {
            super(itemView);
            imgPortrait = (CircleImageView) itemView.findViewById(R.id.friend_icon);
            labelName = (TextView) itemView.findViewById(R.id.friend_name);
            labelTime = (TextView) itemView.findViewById(R.id.measure_time);
        }

        public void bindView(final FriendData friendData) {
            // With a null entry the row keeps whatever the recycled holder last showed.
            if(friendData != null) {
                Log.d(TAG, "display " + friendData.userName);
                setHeadIcon(imgPortrait, friendData);
                labelName.setText(friendData.userName);
            }
        }
    }
    private Context context;
    private ArrayList<FriendData> friendDataList;
    private SwipeMenuBuilder swipeMenuBuilder;

    private OnItemClickListener mOnItemClickListener;

    public ShareMeAdapter(Context context, ArrayList<FriendData> friendDataList, SwipeMenuBuilder swipeMenuBuilder) {
        this.context = context;
        this.friendDataList = friendDataList;
        this.swipeMenuBuilder = swipeMenuBuilder;
    }

    @Override
    public ShareMeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SwipeMenuView menuView = swipeMenuBuilder.create();

        SwipeMenuLayout swipeMenuLayout = SwapWrapperUtils.wrap(parent, R.layout.list_item_share_me, menuView,
                new BounceInterpolator(), new LinearInterpolator());
        ShareMeViewHolder shareMeViewHolder = new ShareMeViewHolder(swipeMenuLayout);
        // The click handler is attached once, when the holder is created, not on each bind.
        setListener(parent, shareMeViewHolder, viewType);
        return shareMeViewHolder;
    }
    protected void setListener(final ViewGroup parent, final ShareMeViewHolder viewHolder, int viewType) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // This is read at click time, so it can be RecyclerView.NO_POSITION (-1) for a
                    // holder that is no longer bound.
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });
    }
    @Override
    public void onBindViewHolder(ShareMeViewHolder holder, int position) {
        holder.bindView(getItem(position));
    }
    /**
     * ArrayList.get throws IndexOutOfBoundsException for an out-of-range index, unlike
     * getItemAtPosition, which returns null.
     */
    public FriendData getItem(int position) {
        return friendDataList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift with the list rather than following a friend.
        return position;
    }
    @Override
    public int getItemCount() {
        return friendDataList.size();
    }
    private void setHeadIcon(final CircleImageView imgView, final FriendData friendProfile) {
        // Any pending load into this recycled view is cancelled first; otherwise an earlier
        // friend's avatar could finish later and overwrite this row.
        Picasso.with(context).cancelRequest(imgView);
        if (!friendProfile.isExistHeadIcon) {
            Log.d(TAG, "use default " + friendProfile.userName);
            imgView.setImageResource(R.drawable.icon_avatar);
            return;
        } else if (friendProfile.headIconBitmap != null) {
            Log.d(TAG, "use loaded " + friendProfile.userName);
            imgView.setImageBitmap(friendProfile.headIconBitmap);
            return;
        } else {
            Log.d(TAG, "bitmap is null,load it " + friendProfile.userName);
            // Reached only when the friend has an icon but no bitmap has been kept yet; the
            // default avatar stays as a placeholder while loading and is used again on error.
            Picasso.with(context)
                    .load(CloudSrv.getUserHeadIconUrl(friendProfile))
                    .error(R.drawable.icon_avatar)
                    .placeholder(R.drawable.icon_avatar)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(imgView, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "onBitmapLoaded " + friendProfile.userName);
                            // The bitmap is taken from the drawable Picasso set on the view and
                            // stored on the friend, so the next bind takes the loaded-bitmap
                            // branch without a request.
                            friendProfile.headIconBitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
                        }
                        @Override
                        public void onError() {
                            Log.d(TAG, "fail use default " + friendProfile.userName);
                            // After a failure, later binds take the default-icon branch and do not
                            // try to load again.
                            friendProfile.isExistHeadIcon = false;
                        }
                    });
        }
    }
    
    /**
     * Returns null for a negative or too-large index, such as NO_POSITION (-1) from a click on a
     * row that is no longer bound.
     */
    public FriendData getItemAtPosition(int position) {
        if (position < 0 || position >= friendDataList.size()) {
            return null;
        }
        return friendDataList.get(position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
