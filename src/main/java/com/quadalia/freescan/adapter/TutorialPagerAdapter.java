/*
 * Builds four tutorial pages in the constructor, each from the same index of three resource arrays
 * (step text, description text, image), and gives the ready views to a ViewPager. instantiateItem
 * adds the stored view for a position to the container and returns that view as its key, which
 * isViewFromObject matches by identity. destroyItem only detaches the view, so each page is built
 * once and added again when needed.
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

public class TutorialPagerAdapter extends PagerAdapter {
    private Context context;
    private View[] viewTutorials;

    public TutorialPagerAdapter(Context context) {
        this.context = context;

        // The page count 4 is fixed here, in the array below and in getCount; each of the three
        // resource arrays needs at least four entries or the loop throws.
        viewTutorials = new View[4];
        TutorialContentView[] tutorialContentView = new TutorialContentView[4];
        TypedArray tutorialImages = context.getResources().obtainTypedArray(R.array.tutorial_img);
        String[] contentArray = context.getResources().getStringArray(R.array.tutorial_content);
        String[] stepArray = context.getResources().getStringArray(R.array.tutorial_step);

        for(int i = 0;i<viewTutorials.length;i++) {
            tutorialContentView[i] = new TutorialContentView(context, stepArray[i], contentArray[i],
                    tutorialImages.getResourceId(i, -1));
            viewTutorials[i] = tutorialContentView[i].getTutorialContentView();
        }
        // Recycled only after every id has been read, since a TypedArray must not be used after
        // recycle.
        tutorialImages.recycle();
    }

    @Override
    public int getCount() {
        // Must stay equal to the length of viewTutorials, or instantiateItem would index past the
        // array.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in viewTutorials; it has to leave the container before it can be added
        // again, because a View can have only one parent.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewTutorials[position];
        container.addView(view);
        return view;
    }
    private class TutorialContentView {
        private View rootView;
        private TextView labelStep;
        private TextView labelStepDescript;
        private ImageView imgContent;
        public View getTutorialContentView() {
            return rootView;
        }

        public TutorialContentView(Context context,String stepRes,String contentRes, int imageRes) {
            // Inflated with no parent, so the root's layout parameters are not applied here; the
            // container supplies them when the page is added.
            rootView = LayoutInflater.from(context).inflate(R.layout.view_tutorial_content, null);
            labelStep = (TextView) rootView.findViewById(R.id.label_tutorial_step);
            labelStepDescript = (TextView) rootView.findViewById(R.id.label_tutorial_descript);
            imgContent = (ImageView) rootView.findViewById(R.id.img_tutorial);
            labelStep.setText(stepRes);
            labelStepDescript.setText(contentRes);
            imgContent.setImageResource(imageRes);
        }
    }
}
