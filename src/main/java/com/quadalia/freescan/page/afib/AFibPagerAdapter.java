/*
 * Supplies the AFib chart pager's one page. Position 0 gets either the personal statistic fragment
 * or, when not personal, the friend version with the friend uid in its arguments; both also
 * receive the record filter. Each created fragment is kept in a map by position until the pager
 * destroys it, so getItemByIndex can return the live page.
 */
package com.quadalia.freescan.page.afib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.quadalia.freescan.page.recordfilter.RecordFilter;

import java.util.HashMap;

public class AFibPagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds pages from creation in getItem until destroyItem, keyed by pager position.
     */
    private HashMap<Integer, Fragment> fragmentMap = new HashMap<>();

    private RecordFilter recordFilter;
    /**
     * Defaults to true, so the three-argument constructor always builds the personal page.
     */
    private boolean isPersonal = true;
    // when isPersonal == false
    private String accountUid = null;

    public AFibPagerAdapter(Context context, FragmentManager fm, RecordFilter recordFilter) {
        super(fm);
        this.recordFilter = recordFilter;

    }

    public AFibPagerAdapter(Context context, FragmentManager fm, RecordFilter recordFilter, boolean isPersonal, String accountUid) {
        super(fm);
        this.recordFilter = recordFilter;
        this.isPersonal = isPersonal;
        this.accountUid = accountUid;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle args = new Bundle();

        // Only position 0 builds a fragment, which matches getCount returning 1.
        if (position == 0) {
            if (isPersonal){
                fragment = AFibStatisticFragment.newInstance();
            } else {
                fragment = AFibStatisticFriendFragment.newInstance();
                args.putString("friend_uid", this.accountUid);
            }
        }

        // The filter is added to the arguments for both page kinds, next to "friend_uid" when
        // there is one.
        args.putParcelable("EXTRA_RECORD_FILTER", recordFilter);
        fragment.setArguments(args);
        fragmentMap.put(position, fragment);
        return fragmentMap.get(position);
    }

    /**
     * Return the total number of pages.
     */
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropping the entry means getItemByIndex returns null for a destroyed page.
        fragmentMap.remove(position);
    }

    /**
     * Returns null for a position whose page has not been created or has been destroyed.
     */
    public Fragment getItemByIndex(int index) {
        return fragmentMap.get(index);
    }

}
