/*
 * Hosts the settings tab: it inflates a shared tab layout and, on first creation, places a
 * SettingsFragment inside it through its child fragment manager, using switchToNestedFragment from
 * FragmentBase.
 */
package com.quadalia.freescan.fragment.tabcontainer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalia.freescan.R;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.fragment.tabroot.SettingsFragment;

public class TabSettingFragment extends FragmentBase {

    public TabSettingFragment() {
        super();
    }

    /**
     * The page argument is ignored, so every call returns the same fresh fragment with no
     * arguments.
     */
    public static TabSettingFragment newInstance(int page) {
        TabSettingFragment fragment = new TabSettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the child fragment manager restores the nested fragment itself, so
        // adding one only when the container is empty keeps a second SettingsFragment from
        // stacking on top.
        if (getChildFragmentManager().findFragmentById(R.id.nested_fragment) == null){
            switchToNestedFragment(getChildFragmentManager(), SettingsFragment.newInstance(), null, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_base, container, false);

        return view;
    }

}
