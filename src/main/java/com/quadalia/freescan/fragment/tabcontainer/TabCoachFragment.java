/*
 * Messages tab. Its nested stack starts from a fresh CoachFragment only when no restored child
 * exists.
 */
package com.quadalia.freescan.fragment.tabcontainer;

import android.support.v4.app.Fragment;

import com.quadalia.freescan.fragment.tabroot.CoachFragment;

/**
 * The messages tab (MY_PLAN).
 */
public class TabCoachFragment extends TabContainerFragment {

    @Override
    protected Fragment newRootFragment() {
        return CoachFragment.newInstance();
    }
}
