/*
 * Supplies the single page of the arrhythmia chart pager, either the user's own statistics or a
 * friend's, depending on the constructor used. Each created page fragment gets the record filter
 * as an argument, and is kept in fragmentMap until the pager destroys it. getItemByIndex reads
 * that map.
 */
package com.quadalia.freescan.page.arrhythmia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.quadalia.freescan.page.recordfilter.RecordFilter;

import java.util.HashMap;

public class ArrhythmiaPagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds the page fragments currently created, keyed by position; destroyItem removes entries,
     * so getItemByIndex returns null for a page that is not alive.
     */
    private HashMap<Integer, Fragment> fragmentMap = new HashMap<>();
    private RecordFilter recordFilter;
    private boolean isPersonal = true;
    private String accountUid = null;

    public ArrhythmiaPagerAdapter(Context context, FragmentManager fragmentManager, RecordFilter recordFilter) {
        super(fragmentManager);
        this.recordFilter = recordFilter;
    }

    public ArrhythmiaPagerAdapter(Context context, FragmentManager fragmentManager, RecordFilter recordFilter, boolean isPersonal, String friendUid) {
        super(fragmentManager);
        this.recordFilter = recordFilter;
        this.isPersonal = isPersonal;
        this.accountUid = friendUid;

    }

    @Override
    public Fragment getItem(int position) {

        Fragment  fragment = null;
        Bundle bundle = new Bundle();
        switch (position) {

            case 0 :
                if(isPersonal) {
                    fragment = ArrhythmiaStatisticFragment.newInstance();
                } else {
                    fragment = ArrhythmiaStatisticFriendFragment.newInstance();
                    bundle.putString("friend_uid", accountUid);
                }
                break;


        }
        bundle.putParcelable("EXTRA_RECORD_FILTER", recordFilter);
        fragment.setArguments(bundle);
        fragmentMap.put(position, fragment);

        return fragmentMap.get(position);

    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentMap.remove(position);
    }

    public Fragment getItemByIndex(int index) {
        return fragmentMap.get(index);
    }
}
