// Stand-in for com.gxz.library (not served): a row's menu, one clickable button per SwipeMenuItem.
package com.gxz.library.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gxz.library.bean.SwipeMenu;
import com.gxz.library.bean.SwipeMenuItem;

public class SwipeMenuView extends LinearLayout {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final SwipeMenu menu;
    private OnMenuItemClickListener onMenuItemClickListener;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            addButton(this, item.getBackground(), item.getIcon(), item.getWidth(), new OnClickListener() {
                @Override
                public void onClick(View button) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(((SwipeMenuLayout) getParent()).getPosition(),
                                SwipeMenuView.this.menu, indexOfChild(button));
                    }
                }
            });
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /** Adds one full-height button of the given width (px) to a horizontal menu. */
    public static void addButton(LinearLayout menuView, Drawable background, int icon,
                                 int width, OnClickListener onClickListener) {
        ImageView button = new ImageView(menuView.getContext());
        button.setBackground(background);
        if (icon != 0) {
            button.setImageResource(icon);
        }
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setOnClickListener(onClickListener);
        menuView.addView(button, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
