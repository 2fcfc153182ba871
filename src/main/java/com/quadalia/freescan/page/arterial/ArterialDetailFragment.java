/*
 * Holds a nested container and, on first creation, fills it with the questionnaire prompt when no
 * questionnaire version is stored, or with ArterialAgeFragment otherwise; its menu comes from
 * whichever child is showing.
 */
package com.quadalia.freescan.page.arterial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.quadalia.freescan.R;
import com.quadalia.freescan.fragment.FragmentBase;

public class ArterialDetailFragment extends FragmentBase {
    private static final String TAG = "MeasurementDetailFragment";


    public static ArterialDetailFragment newInstance() {
        ArterialDetailFragment fragment = new ArterialDetailFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_base, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped when a child already exists, for example one restored after recreation, so a
        // second child is not added on top of it.
        if (getChildFragmentManager().findFragmentById(R.id.nested_fragment) == null) {
            int version = prefHelper.getQuestionnaireVersion();
            // A version of zero or below counts as no questionnaire filled yet.
            if (version <= 0) {
                switchToNestedFragment(getChildFragmentManager(), ArterialAgeQuestionnaireFragment.newInstance(), null, true);
            }
            else {
                switchToNestedFragment(getChildFragmentManager(), ArterialAgeFragment.newInstance(), null, true);
            }
        }
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        FragmentBase fragment = (FragmentBase) getChildFragmentManager().findFragmentById(R.id.nested_fragment);
        // Returns false when the container is empty, so no menu items are added.
        return fragment!=null? fragment.prepareMenu(menu) : false;
    }
}
