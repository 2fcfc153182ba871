/*
 * Shows the welcome pages in a ViewPager with one dot indicator per adapter page, and keeps only
 * the dot of the current page selected. The Start button marks the welcome as read in
 * AppPreferences, opens AccountLoginActivity with isNeedShowSkip set to true, and finishes so that
 * Back does not return to these pages.
 */
package com.quadalia.freescan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quadalia.freescan.R;
import com.quadalia.freescan.adapter.WelcomePagerAdapter;
import com.quadalia.freescan.util.AppPreferences;

public class WelcomeActivity extends Activity {
    private ViewPager welcomePager;
    private Button btnStart;
    private WelcomePagerAdapter welcomePagerAdapter;

    private LinearLayout indicatorGroup;
    /**
     * One view per page, sized from the adapter count at creation; it does not follow later
     * changes to the count.
     */
    private View indicators[];

    /**
     * Position of the current page, updated from onPageSelected.
     */
    private int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        welcomePager = (ViewPager)findViewById(R.id.welcome_pager);
        btnStart = (Button)findViewById(R.id.btnStart);
        welcomePagerAdapter = new WelcomePagerAdapter(this);
        welcomePager.setAdapter(welcomePagerAdapter);
        welcomePager.setCurrentItem(0);

        indicatorGroup = (LinearLayout)findViewById(R.id.indicator_group);
        indicators = new View[welcomePagerAdapter.getCount()];

        for (int i=0; i<indicators.length; i++) {
            indicators[i] = getIndicatorView();
            indicatorGroup.addView(indicators[i]);
        }
        index = 0;
        // The page listener is attached only after setCurrentItem(0), so the first dot is selected
        // directly here.
        updateCurrentPagerIndex(index);

        welcomePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                updateCurrentPagerIndex(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getAppPref(WelcomeActivity.this).setWelcomeRead(true);
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, AccountLoginActivity.class);
                intent.putExtra("isNeedShowSkip", true);
                startActivity(intent);
                // Finishing keeps this screen out of the back stack once the welcome has been
                // marked as read.
                finish();
            }
        });
    }

    private void updateCurrentPagerIndex(int index) {
        for (int i=0; i<indicators.length; i++) {
            // Exactly one dot gets the selected state, which the selector_indicator background can
            // use to draw it differently.
            indicators[i].setSelected(i==index);
        }
    }

    private View getIndicatorView() {
        View view = new View(this);
        view.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_indicator));
        // Each dot is a square, indicatorSize on each side, with indicatorMargin on all four
        // sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.indicatorSize),
                getResources().getDimensionPixelOffset(R.dimen.indicatorSize));
        params.setMargins(
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin),
                getResources().getDimensionPixelOffset(R.dimen.indicatorMargin));
        view.setLayoutParams(params);
        return view;
    }
}
