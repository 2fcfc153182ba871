// Stand-in for com.baoyz.swipemenulistview (not served): one swipe-menu button (background colour, icon, width in px).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private int icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** @param resId a colour or drawable resource */
    public void setBackground(int resId) {
        background = ContextCompat.getDrawable(context, resId);
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getIcon() {
        return icon;
    }

    public int getWidth() {
        return width;
    }
}
