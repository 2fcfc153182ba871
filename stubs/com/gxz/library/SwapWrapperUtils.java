// Stand-in for com.gxz.library (not served): wraps a row layout and its menu into a SwipeMenuLayout.
package com.gxz.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.gxz.library.view.SwipeMenuLayout;
import com.gxz.library.view.SwipeMenuView;

public class SwapWrapperUtils {

    /** Inflates layoutRes for parent (not attached) and puts menuView to its right. */
    public static SwipeMenuLayout wrap(ViewGroup parent, int layoutRes, SwipeMenuView menuView,
                                       Interpolator closeInterpolator, Interpolator openInterpolator) {
        View content = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        SwipeMenuLayout layout = new SwipeMenuLayout(content, menuView, closeInterpolator, openInterpolator);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
