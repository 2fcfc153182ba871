package com.quadalia.freescan.fragment.tabcontainer;

import android.support.v4.app.Fragment;

import com.quadalia.freescan.page.friend.FriendFragment;

/**
 * The friends tab (MY_GROUP): who shares with the user and with whom the user shares.
 */
public class TabMyGroupFragment extends TabContainerFragment {

    @Override
    protected Fragment newRootFragment() {
        return FriendFragment.newInstance();
    }
}
