package com.quadalia.freescan.fragment.tabcontainer;

import android.support.v4.app.Fragment;

import com.quadalia.freescan.page.dashboard.DashboardFragment;

/**
 * The measurement tab (MEASUREMENT): the dashboard and the pages it opens.
 */
public class TabMeasureFragment extends TabContainerFragment {

    @Override
    protected Fragment newRootFragment() {
        return DashboardFragment.newInstance();
    }
}
