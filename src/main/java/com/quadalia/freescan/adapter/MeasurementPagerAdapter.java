/*
 * Supplies a two-page pager: page 0 builds the blood pressure fragment and page 1 the arterial age
 * fragment. The Bundle given at construction, when not null, becomes the arguments of each
 * fragment created, so both pages receive the same Bundle instance.
 */
package com.quadalia.freescan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quadalia.freescan.page.arterial.ArterialAgeFragment;
import com.quadalia.freescan.fragment.BloodPressureFragment;

public class MeasurementPagerAdapter extends FragmentPagerAdapter {

    private Bundle bundle = null;

    public MeasurementPagerAdapter(FragmentManager fm, Bundle bundle) {
        super(fm);
        this.bundle = bundle;
    }

    @Override
    public Fragment getItem(int i) {

        Fragment fragment = null;
        // Any index other than 0 or 1 returns null; getCount of 2 keeps the pager to those two
        // indexes.
        switch (i) {
            case 0:
                Fragment bloodPressureFragment = BloodPressureFragment.newInstance();
                if(bundle != null) {
                    bloodPressureFragment.setArguments(bundle);
                }
                fragment = bloodPressureFragment;
                break;
            case 1:
                Fragment arterialAgeFragment = ArterialAgeFragment.newInstance();
                if(bundle != null) {
                    arterialAgeFragment.setArguments(bundle);
                }
                fragment = arterialAgeFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return  2;
    }
}
