/*
 * Runs a four-step tutorial in a ViewPager with a row of step dots and left and right arrows. The
 * index field follows the current page. Swipes update it through onPageSelected, and the arrows
 * change it before moving the pager. updateIndicator redraws the dots and hides the arrow that
 * would move past the first or last of the four steps.
 */
package com.quadalia.freescan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quadalia.freescan.R;
import com.quadalia.freescan.adapter.TutorialPagerAdapter;

public class BtTutorialActivity extends BaseActivity {
    private ViewPager tutorialPager;
    private View[] indicatorSteps;
    private View indicatorLeft, indicatorRight;
    private int index;
    private TutorialPagerAdapter tutorialPagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_tutorial);
        initUI();
    }

    private void initUI(){
        tutorialPager = (ViewPager) findViewById(R.id.pager_tutorial);
        // There are exactly four dots. updateIndicator treats indicatorSteps.length - 1, which is
        // 3, as the last page, so the adapter's pages must line up with them.
        indicatorSteps = new View[4];
        indicatorSteps[0] = findViewById(R.id.indicator_step1);
        indicatorSteps[1] = findViewById(R.id.indicator_step2);
        indicatorSteps[2] = findViewById(R.id.indicator_step3);
        indicatorSteps[3] = findViewById(R.id.indicator_step4);

        indicatorLeft = findViewById(R.id.indicator_left);
        indicatorRight = findViewById(R.id.indicator_right);

        tutorialPagerAdapter = new TutorialPagerAdapter(this);
        tutorialPager.setAdapter(tutorialPagerAdapter);
        // The first page is drawn by hand here because the page-change listener is only added
        // afterwards.
        tutorialPager.setCurrentItem(0);
        index = 0;
        updateIndicator(index);
        tutorialPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                updateIndicator(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        indicatorLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pre-decrement moves index before the pager is asked to change, and
                // onPageSelected then writes the same value back. For example, index 2 becomes 1.
                // The left arrow is hidden on page 0, so a tap from there never happens.
                tutorialPager.setCurrentItem(--index);
            }
        });

        indicatorRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but forward. The right arrow is hidden on the last page,
                // which keeps index at 3 or below.
                tutorialPager.setCurrentItem(++index);
            }
        });

        // Unlike the other screens here, the toolbar is set up at the end of initUI rather than in
        // onCreate.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.title_bt_tutorial), true);
    }

    private void updateIndicator(int index){
        for(int i=0; i<indicatorSteps.length; i++) {
            // The selected drawable goes only to the dot whose position equals index, and every
            // other dot is reset.
            indicatorSteps[i].setBackgroundResource(index == i ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }

        // On the first page only the right arrow shows, on the last page (index 3) only the left,
        // and on pages 1 and 2 both.
        if(index == 0){
            indicatorLeft.setVisibility(View.GONE);
            indicatorRight.setVisibility(View.VISIBLE);
        }else if(index == indicatorSteps.length - 1) {
            indicatorLeft.setVisibility(View.VISIBLE);
            indicatorRight.setVisibility(View.GONE);
        }else{
            indicatorLeft.setVisibility(View.VISIBLE);
            indicatorRight.setVisibility(View.VISIBLE);
        }
    }
}
