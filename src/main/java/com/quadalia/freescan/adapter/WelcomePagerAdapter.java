/*
 * Builds three welcome pages in the constructor, each taking a subtitle, a description and an
 * image from the same index of the welcome resource arrays, and gives the ready views to a
 * ViewPager. The pager adds and removes these stored views as pages come and go. Each view serves
 * as its own page key, checked by identity, so nothing is rebuilt after construction.
 */
package com.quadalia.freescan.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalia.freescan.R;

public class WelcomePagerAdapter extends PagerAdapter {
    private Context context;
    private View[] viewTutorials;

    public WelcomePagerAdapter(Context context) {
        this.context = context;

        // The count of three is fixed here, in the array below and in getCount; each welcome array
        // needs at least three entries or the loop throws.
        viewTutorials = new View[3];
        WelcomeContentView[] welcomeContentViews = new WelcomeContentView[3];
        TypedArray tutorialImages = context.getResources().obtainTypedArray(R.array.welcome_img);
        String[] subtitleArray = context.getResources().getStringArray(R.array.welcome_subtitle);
        String[] descriptionArray = context.getResources().getStringArray(R.array.welcome_description);
        for(int i = 0; i<viewTutorials.length; i++) {
            welcomeContentViews[i] = new WelcomeContentView(context, subtitleArray[i], descriptionArray[i],
                    tutorialImages.getResourceId(i, -1));
            viewTutorials[i] = welcomeContentViews[i].getTutorialContentView();
        }
        // Released only after all three ids are read, because a recycled TypedArray must not be
        // read again.
        tutorialImages.recycle();
    }

    @Override
    public int getCount() {
        // Must match the length of viewTutorials, since instantiateItem indexes it directly with
        // the position.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached; it stays stored so the pager can add it again, and it must be
        // detached first because a View can have only one parent.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewTutorials[position];
        container.addView(view);
        return view;
    }
    private class WelcomeContentView {
        private View rootView;
        private TextView labelSubtitle;
        private TextView labelDescript;
        private ImageView imgContent;
        public View getTutorialContentView() {
            return rootView;
        }

        public WelcomeContentView(Context context,String subtitleRes,String descriptionRes, int imageRes) {
            // No parent is given, so the root's layout parameters are not applied until the pager
            // adds the view.
            rootView = LayoutInflater.from(context).inflate(R.layout.view_welcome_content, null);
            labelSubtitle = (TextView) rootView.findViewById(R.id.label_welcome_subtitle);
            labelDescript = (TextView) rootView.findViewById(R.id.label_welcome_descript);
            imgContent = (ImageView) rootView.findViewById(R.id.img_welcome);

            labelSubtitle.setText(subtitleRes);
            labelDescript.setText(descriptionRes);
            imgContent.setImageResource(imageRes);
        }
    }
}
