package com.quadalia.freescan.fragment.tabcontainer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalia.freescan.R;
import com.quadalia.freescan.fragment.FragmentBase;

/**
 * A Home tab whose content lives as a nested child fragment inside fragment_tab_base, as in
 * TabSettingFragment; the pages the root opens are stacked in the same container.
 */
public abstract class TabContainerFragment extends FragmentBase {

    protected abstract Fragment newRootFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the child manager already holds the root fragment.
        if (getChildFragmentManager().findFragmentById(R.id.nested_fragment) == null) {
            switchToNestedFragment(getChildFragmentManager(), newRootFragment(), null, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_base, container, false);
    }
}
