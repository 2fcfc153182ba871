/*
 * Draws a flat horizontal progress bar. A grey rectangle fills the whole view, then a coloured
 * rectangle starting at the left edge covers the stored percentage of the width. Values outside 0
 * to 100 draw an empty bar.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SimpleProgressView extends View {
    final static int BackgroundColor = Color.rgb(184, 198, 204);
    final static int BarColor = Color.rgb(191, 38, 186);

    int mPercentage = 0;

    protected final Paint paint;

    public SimpleProgressView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        paint = new Paint();
    }

    public SimpleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the width and height as ints and falls back to MATCH_PARENT when they are absent
        // or not ints.
        int w = attrs.getAttributeIntValue("android", "layout_width", LinearLayout.LayoutParams.MATCH_PARENT);
        int h = attrs.getAttributeIntValue("android", "layout_height", LinearLayout.LayoutParams.MATCH_PARENT);

        setLayoutParams(new LinearLayout.LayoutParams(w, h));

        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();

        // For example, 45 on a 200-pixel-wide view gives 0.45 and a 90-pixel bar. A value of 150
        // gives 1.5, which is reset to 0, so only the background is drawn.
        float percentage = mPercentage / 100.0f;
        // 大於100或小於0則不畫出
        if(percentage>1.0f){
            percentage=0;
        }
        if(percentage<0f){
            percentage=0;
        }

        float p = w * percentage;

        paint.setColor(BackgroundColor);
        canvas.drawRect(0f,0f,w,h, paint);

        paint.setColor(BarColor);
        canvas.drawRect(0f,0f,p,h, paint);
    }

    /**
     * Only stores the value; the view is not redrawn until invalidate is called.
     */
    public void setPercentage(int percentage){
        mPercentage = percentage;
    }
}
