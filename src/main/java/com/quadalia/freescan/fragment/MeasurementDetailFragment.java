/*
 * Hosts one nested chart fragment chosen by the "tab_type" argument: "MEASUREMENT", or no value,
 * selects ChartFragment, and any other value selects ChartFriendFragment. Both receive the tab
 * type and "friend_uid" (default empty) in a fresh bundle.
 */
package com.quadalia.freescan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalia.freescan.R;

public class MeasurementDetailFragment extends FragmentBase {

    private static final String TAG = "MeasurementDetailFragment";

    public static MeasurementDetailFragment newInstance(){

        MeasurementDetailFragment fragment = new MeasurementDetailFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_tab_base, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adds the nested fragment only when none exists, so a child restored on recreation is not
        // added a second time. Arguments must have been set, since getArguments() is used without
        // a null check.
        if (getChildFragmentManager().findFragmentById(R.id.nested_fragment)==null) {
            Bundle bundle=new Bundle();
            bundle.putString("tab_type",getArguments().getString("tab_type","MEASUREMENT"));
            bundle.putString("friend_uid",getArguments().getString("friend_uid",""));
            if(getArguments().getString("tab_type","MEASUREMENT").equals("MEASUREMENT"))
                switchToNestedFragment(getChildFragmentManager(), ChartFragment.newInstance(), bundle, true);
            else
                switchToNestedFragment(getChildFragmentManager(), ChartFriendFragment.newInstance(), bundle, true);
        }
    }
}
