/*
 * Tab container whose job is to host SettingsFragment in its nested_fragment area, so pages opened
 * from settings can take its place within the same tab.
 */
package com.quadalia.freescan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalia.freescan.R;

public class TabSettingFragment extends FragmentBase {

    public static TabSettingFragment newInstance(int pageNumber) {
        TabSettingFragment fragment = new TabSettingFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the child fragment manager restores its own children, so the settings
        // page is added only when the container is empty, which avoids a second copy.
        if (getChildFragmentManager().findFragmentById(R.id.nested_fragment) == null) {
            switchToNestedFragment(getChildFragmentManager(),
                    SettingsFragment.newInstance(), null, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_base, container, false);

        return view;
    }
}
