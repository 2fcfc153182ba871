// Stand-in for com.gxz.library (not served): one swipe-menu button (background, icon, width in px).
package com.gxz.library.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private Drawable background;
    private int icon;
    private int width;

    public SwipeMenuItem(Context context) {
    }

    /** The buttons show no title, so the colour has nothing to paint. */
    public SwipeMenuItem setTitleColor(int titleColor) {
        return this;
    }

    public SwipeMenuItem setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public SwipeMenuItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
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
