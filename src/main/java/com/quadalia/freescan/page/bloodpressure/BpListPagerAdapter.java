/*
 * Supplies the two pages of the blood-pressure pager: page 0 is a chart and page 1 is statistics.
 * Each page is either the user's own version or a friend's version, depending on isPersonal.
 * Friend pages get the friend's uid under "friend_uid", and every page gets the record filter
 * under "EXTRA_RECORD_FILTER". Created fragments are kept by position until destroyed, so callers
 * can reach a live page through getItemByIndex.
 */
package com.quadalia.freescan.page.bloodpressure;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.quadalia.freescan.page.recordfilter.RecordFilter;

import java.util.HashMap;

public class BpListPagerAdapter extends FragmentPagerAdapter {
    private HashMap<Integer, Fragment> fragmentMap = new HashMap<>();

    /**
     * Defaults to the user's own pages; only the five-argument constructor can switch to friend
     * pages.
     */
    private boolean isPersonal = true;
    private String accountUid = null;
    private RecordFilter recordFilter;

    public BpListPagerAdapter(Context context, FragmentManager fm, RecordFilter recordFilter) {
        super(fm);
        this.recordFilter = recordFilter;
    }

    public BpListPagerAdapter(Context context, FragmentManager fm, RecordFilter recordFilter, boolean isPersonal, String accountUid) {
        super(fm);
        this.recordFilter = recordFilter;
        this.isPersonal = isPersonal;
        this.accountUid = accountUid;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle arg = new Bundle();
        if (position == 0) {
            if(isPersonal){
                fragment = BpChartFragment.newInstance();
            } else {
                fragment = BpChartFriendFragment.newInstance();
                arg.putString("friend_uid", accountUid );
            }
        } else if (position == 1) {
            if(isPersonal){
                fragment = BpStatisticFragment.newInstance();
            } else {
                fragment = BpStatisticFriendFragment.newInstance();
                arg.putString("friend_uid", accountUid );
            }
        }
        arg.putParcelable("EXTRA_RECORD_FILTER", recordFilter);
        // Only positions 0 and 1 assign a fragment, matching getCount; any other position would
        // leave it null at this point.
        fragment.setArguments(arg);
        fragmentMap.put(position, fragment);
        return fragmentMap.get(position);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the entry keeps getItemByIndex from returning a destroyed fragment; for a page
        // not currently created it returns null.
        fragmentMap.remove(position);
    }

    public Fragment getItemByIndex(int index){
        return fragmentMap.get(index);
    }
}
