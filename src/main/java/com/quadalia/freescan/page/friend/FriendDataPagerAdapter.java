package com.quadalia.freescan.page.friend;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quadalia.freescan.R;
import com.quadalia.freescan.page.dashboard.DashboardFriendFragment;
import com.quadalia.freescan.page.history.HistoryFragmentFriend;

/**
 * The two tabs of a friend's shared data: page 0 the friend's dashboard, page 1 the friend's
 * history.
 */
public class FriendDataPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private String friendId;

    public FriendDataPagerAdapter(Context context, FragmentManager fm, String friendId) {
        super(fm);
        this.context = context;
        this.friendId = friendId;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return DashboardFriendFragment.newInstance(friendId);
        }
        return HistoryFragmentFriend.newInstance(friendId);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.tab_friend_analytic : R.string.tab_friend_history);
    }
}
