package com.quadalia.freescan.page.friend;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.quadalia.freescan.R;
import com.quadalia.freescan.fragment.FragmentBase;

/**
 * Root of the friends tab: page 0 lists who shares data with the user (ShareMeFragment), page 1
 * with whom the user shares (ShareFriendFragment). Each page hears when it is shown or hidden;
 * the menu item searches for someone to share with.
 */
public class FriendFragment extends FragmentBase {
    private static final int MENU_SEARCH_FRIEND = 1;

    private ViewPager viewPager;

    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_toolbar_tab_with_pager, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbar(getString(R.string.title_friend), false);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? ShareMeFragment.newInstance() : ShareFriendFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_share_me : R.string.tab_share_friend);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (Fragment page : getChildFragmentManager().getFragments()) {
                    if ((position == 0) == (page instanceof ShareMeFragment)) {
                        ((ViewPagerFragmentListener) page).onPageVisible();
                    } else {
                        ((ViewPagerFragmentListener) page).onPageInvisible();
                    }
                }
            }
        });
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return view;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SEARCH_FRIEND, Menu.NONE, R.string.dialog_search_friend_title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onActivityOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_SEARCH_FRIEND) {
            return false;
        }
        viewPager.setCurrentItem(1);
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof ShareFriendFragment) {
                ((ShareFriendFragment) page).searchFriend();
            }
        }
        return true;
    }
}
