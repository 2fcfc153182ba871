/*
 * Draws a line graph of integer samples over a striped, ruled grid, using the current view size
 * and the scaling values set through the setters. On each draw, onDraw divides the width into
 * column stripes and the height into horizontal rules, then joins consecutive samples with line
 * segments. A sample's x position grows by one column per mHorizontalDensity samples, and its
 * value rises one row per mVerticalDensity units above the bottom edge. The setters only store
 * values and do not request a redraw.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class WaveformGraphView extends View {

    public static final int LINE_COLOR_1 = Color.rgb(0, 204, 187);
    public static final int LINE_COLOR_2 = Color.rgb(0, 204, 187);
    static final int BACKGROUND_LINE_COLOR = Color.argb(51, 0, 0, 0);
    static final int BACKGROUND_COLOR_EVEN = Color.argb(26, 255, 255, 255);
    static final int BACKGROUND_COLOR_ODD = Color.argb(12, 255, 255, 255);

    int[] mData = null;
    double mHorizontalParts = 20.0;//軸分割數, 水平方向20格, 垂直方向10格
    double mVerticalParts = 10.0;
    float mVerticalDensity = 615.0f;//單位mV時間下, 垂直幾個unit

    float mHorizontalDensity = 250.0f;//單位時間下, 250個unit

    protected float lastTouchEventX;
    protected boolean scrollingStarted;
    protected float graphwidth;
    protected final Paint paint;
    /**
     * Recomputed on each draw from the current settings: 20 * 250 = 5000 samples, enough to fill
     * the width at the default settings.
     */
    int mMaxDrawingDataSize = ((int) mHorizontalParts * (int) mHorizontalDensity);

    int mLineColor = LINE_COLOR_1;


    public WaveformGraphView(Context context) {
        super(context);

        // Both -1 values mean MATCH_PARENT, so the view fills its parent in both directions.
        setLayoutParams(new LinearLayout.LayoutParams(-
                1, -1));
        paint = new Paint();
    }


    public WaveformGraphView(Context context, AttributeSet attrs) {
        this(context);

        // Falls back to -1 (fill parent) whenever the attribute cannot be read.
        int width = attrs.getAttributeIntValue("android", "layout_width", -1);
        int height = attrs.getAttributeIntValue("android", "layout_height",-1);
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();
        // Gaps are truncated to whole pixels; for example, a width of 1000 gives 1000 / 20 = 50
        // per column.
        float hor_gap = (int) (width / mHorizontalParts);
        float ver_gap = (int) (height / mVerticalParts);
        int i;
        float curr_y = 0;
        float density = getResources().getDisplayMetrics().density;

        paint.setStrokeWidth(0);


        //draw the background
        for ( int j =0; j < mHorizontalParts ; ++j )
        {
            if (j % 2 == 0) paint.setColor(BACKGROUND_COLOR_EVEN);
            else paint.setColor(BACKGROUND_COLOR_ODD);

            canvas.drawRect(j*hor_gap, 0, (j+1)*hor_gap, height, paint);
        }

        //draw the line
        for (i = 0; i <= mVerticalParts  ; ++i) {
            paint.setColor(BACKGROUND_LINE_COLOR);
            if (i == 0) {
                // The top rule is drawn as a filled band one density-independent pixel tall, so it
                // is thicker than the rules below it.
                canvas.drawRect(0, curr_y, width, curr_y + 1.0f*density, paint);
            } else {
                canvas.drawLine(0, curr_y, width, curr_y, paint);
            }
            curr_y += ver_gap;
        }


        // draw waveform
        paint.setColor(mLineColor);
        paint.setStrokeWidth(1);

        int toDraw;

        if ( null != mData && mData.length > 0 ) {

            toDraw = mData.length;
            // Caps drawing at the number of samples that fit the width, for example 20 columns *
            // 250 = 5000 samples; any extra samples are ignored.
            mMaxDrawingDataSize = ((int) mHorizontalParts * (int) mHorizontalDensity);

            if ( toDraw > mMaxDrawingDataSize )
                toDraw = mMaxDrawingDataSize;

            float x1,y1,x2,y2;

            // At least two samples are needed, so a one-element array draws nothing.
            for ( i = 0 ; i < toDraw-1 ; ++i ) {
                // For example, with density 250 and a 50-pixel column, sample 250 lands at x = 50,
                // the first column boundary.
                x1 = (i/mHorizontalDensity*hor_gap);
                x2 = ((i+1)/mHorizontalDensity*hor_gap);

                // Y counts upward from the bottom edge: a value of 615 with a 60-pixel row sits at
                // height - 60. Negative values fall below the view.
                y1 = height-(mData[i]/mVerticalDensity * ver_gap);
                y2 = height-(mData[i+1]/mVerticalDensity * ver_gap);

                canvas.drawLine(x1, y1, x2, y2, paint);
            }
        }

    }




    // Setters

    public void setData(int[] values) {
        // Keeps the caller's array reference, so later changes to that array show up at the next
        // draw.
        mData = values;
    }


    public void setVerticalParts(double mVerticalParts) {
        this.mVerticalParts = mVerticalParts;
    }


    public void setHorizontalParts(double mHorizontalParts) {
        this.mHorizontalParts = mHorizontalParts;
        // Enforces at least 5 columns.
        if (this.mHorizontalParts < 5)
            this.mHorizontalParts = 5.0;
    }

    public void setVerticalDensity(float mVerticalDensity) {
        this.mVerticalDensity = mVerticalDensity;
        // Enforces at least 1, which keeps the per-row divisor positive.
        if (this.mVerticalDensity < 1)
            this.mVerticalDensity = 1.0f;
    }

    public void setHorizontalDensity(float min) {
        this.mHorizontalDensity = min;
        if (this.mHorizontalDensity < 1)
            this.mHorizontalDensity = 1.0f;
    }

    public void setLineColor(int color)
    {
        mLineColor = color;
    }
}
