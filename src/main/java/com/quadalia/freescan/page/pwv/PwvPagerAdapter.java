/*
 * Supplies the two pages of the PWV pager: a chart fragment at position 0 and a statistic fragment
 * at position 1. isPersonal chooses between the personal and friend variants of each page. Every
 * page gets the record filter in its arguments, and friend pages also get the uid. Created
 * fragments are tracked by position in fragmentMap and removed in destroyItem, so getItemByIndex
 * returns a page only while the adapter holds it.
 */
package com.quadalia.freescan.page.pwv;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.quadalia.freescan.page.recordfilter.RecordFilter;

import java.util.HashMap;

public class PwvPagerAdapter extends FragmentPagerAdapter {
    private HashMap<Integer, Fragment> fragmentMap = new HashMap<>();
    private RecordFilter recordFilter;
    /**
     * These defaults (personal pages, no uid) apply when the three-argument constructor is used.
     */
    private boolean isPersonal = true;
    private String accountUid = null;

    public PwvPagerAdapter(Context context, FragmentManager fm, RecordFilter recordFilter) {
        super(fm);
        this.recordFilter = recordFilter;
    }

    public PwvPagerAdapter(Context context, FragmentManager fm, RecordFilter recordFilter, boolean isPersonal, String accountUid) {
        super(fm);
        this.recordFilter = recordFilter;
        this.isPersonal = isPersonal;
        this.accountUid = accountUid;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // Any position other than 0 or 1 would leave fragment null. getCount returning 2 keeps
        // positions in that range.
        if (position == 0) {
            if(isPersonal) {
                fragment = PwvChartFragment.newInstance();
            }
            else{
                fragment = PwvChartFriendFragment.newInstance();
                bundle.putString("friend_uid", accountUid);
            }
        } else if (position == 1) {
            if(isPersonal) {
                fragment = PwvStatisticFragment.newInstance();
            }
            else{
                fragment = PwvStatisticFriendFragment.newInstance();
                bundle.putString("friend_uid", accountUid);
            }
        }

        // Added for every page, personal or friend.
        bundle.putParcelable("EXTRA_RECORD_FILTER", recordFilter);
        fragment.setArguments(bundle);

        // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for
        // that position, so the map records each newly created page.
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

        // Keeps the map limited to live pages, so getItemByIndex returns null for destroyed ones.
        fragmentMap.remove(position);
    }

    public Fragment getItemByIndex(int index) {
        return fragmentMap.get(index);
    }

}
