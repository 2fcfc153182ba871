/*
 * Draws a ring split into four colored arcs, one per share passed to setPercentages, starting at
 * the top and going clockwise. setPercentages turns the shares into start and sweep angles, picks
 * a color set from the level and requests a redraw; onDraw then sizes the ring to the view and
 * draws the arcs. Until angles exist, the whole ring is drawn in one neutral color.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quadalia.freescan.R;

import java.util.ArrayList;

public class PercentageArcView extends View {

    /**
     * Shares in percent of a full circle; the last entry does not set its own size, which is
     * whatever angle the earlier entries leave.
     */
    private float[] percentages = {25, 25, 25, 25};
    private ArrayList<DrawAngle> drawAngles = new ArrayList<>();

    /**
     * These defaults are replaced from dimension resources on every draw.
     */
    private int viewMargin = 20;
    private int viewChartWidth = 20;

    /**
     * Set only by updateColor, which runs in setPercentages, the only caller of
     * calculateDrawAngle, so they are set whenever onDraw finds angles to draw.
     */
    private int colorBrady;
    private int colorTachy;
    private int colorAfib;
    private int colorOther;

    public PercentageArcView(Context context) {
        super(context);
    }

    public PercentageArcView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewMargin = getResources().getDimensionPixelSize(R.dimen.globalArrhyViewMargin);
        viewChartWidth = getResources().getDimensionPixelSize(R.dimen.globalArrhyChartWidth);

        // The ring fits the shorter side minus a margin on each side and is centered. Example: a
        // 400 by 300 view with margin 20 gives diameter 260 and a square from (70, 20) to (330,
        // 280).
        int viewDiameter = (getWidth() > getHeight()) ? getHeight() : getWidth();
        viewDiameter = viewDiameter - viewMargin*2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.arrhythmia_tachycardia_red));
        paint.setStrokeWidth(viewChartWidth);
        paint.setStyle(Paint.Style.STROKE);

        RectF oval = new RectF();
        oval.left = ((getWidth()/2) - (viewDiameter/2));
        oval.top = ((getHeight()/2) - (viewDiameter/2));
        oval.right = ((getWidth()/2) + (viewDiameter/2));
        oval.bottom = ((getHeight()/2) + (viewDiameter/2));

        // Empty until setPercentages runs, and again after it runs with shares summing to zero or
        // less.
        if (drawAngles.isEmpty()) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.arrhythmia_arc_normal));
            canvas.drawArc(oval, -90, 360, false, paint);
        } else {
            // Each arc starts 1 degree early and sweeps 1 degree more so neighbours overlap
            // without a gap, while an empty slice keeps a sweep of 0. onDraw reads entries 0 to 3,
            // so a non-empty list needs at least four, which a four-element array gives.
            paint.setColor(colorBrady);
            canvas.drawArc(oval, drawAngles.get(0).startAngle - 1 , (drawAngles.get(0).sweepAngle == 0) ? 0 : drawAngles.get(0).sweepAngle + 1, false, paint);
            paint.setColor(colorTachy);
            canvas.drawArc(oval, drawAngles.get(1).startAngle - 1 , (drawAngles.get(1).sweepAngle == 0) ? 0 : drawAngles.get(1).sweepAngle + 1, false, paint);
            paint.setColor(colorAfib);
            canvas.drawArc(oval, drawAngles.get(2).startAngle - 1 , (drawAngles.get(2).sweepAngle == 0) ? 0 : drawAngles.get(2).sweepAngle + 1, false, paint);
            paint.setColor(colorOther);
            canvas.drawArc(oval, drawAngles.get(3).startAngle - 1 , (drawAngles.get(3).sweepAngle == 0) ? 0 : drawAngles.get(3).sweepAngle + 1, false, paint);
        }
    }

    /**
     * level chooses the color set in updateColor; the given array is stored as it is.
     */
    public void setPercentages(float[] percentages, int level) {
        this.percentages = percentages;
        calculateDrawAngle();
        updateColor(level);
        this.invalidate();
    }

    private void updateColor(int level) {
        // Levels 2 and 3 pick the yellow and red sets; level 1 and any other value use the green
        // set.
        switch (level) {
            case 1:
                colorBrady = ContextCompat.getColor(getContext(), R.color.arrhythmia_bradycardia_green);
                colorTachy = ContextCompat.getColor(getContext(), R.color.arrhythmia_tachycardia_green);
                colorAfib = ContextCompat.getColor(getContext(), R.color.arrhythmia_afib_green);
                colorOther = ContextCompat.getColor(getContext(), R.color.arrhythmia_other_green);
                break;
            case 2:
                colorBrady = ContextCompat.getColor(getContext(), R.color.arrhythmia_bradycardia_yellow);
                colorTachy = ContextCompat.getColor(getContext(), R.color.arrhythmia_tachycardia_yellow);
                colorAfib = ContextCompat.getColor(getContext(), R.color.arrhythmia_afib_yellow);
                colorOther = ContextCompat.getColor(getContext(), R.color.arrhythmia_other_yellow);
                break;
            case 3:
                colorBrady = ContextCompat.getColor(getContext(), R.color.arrhythmia_bradycardia_red);
                colorTachy = ContextCompat.getColor(getContext(), R.color.arrhythmia_tachycardia_red);
                colorAfib = ContextCompat.getColor(getContext(), R.color.arrhythmia_afib_red);
                colorOther = ContextCompat.getColor(getContext(), R.color.arrhythmia_other_red);
                break;
            default: // normal
                colorBrady = ContextCompat.getColor(getContext(), R.color.arrhythmia_bradycardia_green);
                colorTachy = ContextCompat.getColor(getContext(), R.color.arrhythmia_tachycardia_green);
                colorAfib = ContextCompat.getColor(getContext(), R.color.arrhythmia_afib_green);
                colorOther = ContextCompat.getColor(getContext(), R.color.arrhythmia_other_green);
                break;
        }
    }

    /**
     * Sweeps are measured against 100 percent, not against the sum, which is only checked to be
     * above zero. Each slice starts where the previous one ended, and the last slice takes
     * whatever remains of 360 degrees. Example: {10, 20, 30, 40} gives sweeps 36, 72 and 108
     * starting at -90, and the last slice starts at 126 with a sweep of 144.
     */
    private void calculateDrawAngle() {
        float total = 0;
        this.drawAngles.clear();

        for (float percentage: this.percentages) {
            total += percentage ;
        }

        if (total <= 0) return;

        int startAngle = -90;
        float totalDrawAngle = 0;
        for (int i = 0; i < this.percentages.length - 1; i++) {
            DrawAngle drawAngle = new DrawAngle();
            drawAngle.startAngle = (i == 0) ? startAngle: (drawAngles.get(i - 1).startAngle + drawAngles.get(i - 1).sweepAngle);
            drawAngle.sweepAngle = (this.percentages[i] * 360) / 100;
            drawAngles.add(drawAngle);
            totalDrawAngle += drawAngle.sweepAngle;
        }
        DrawAngle drawAngle = new DrawAngle();
        drawAngle.startAngle = startAngle + totalDrawAngle;
        drawAngle.sweepAngle = 360 - totalDrawAngle;
        drawAngles.add(drawAngle);
    }

    /**
     * Angles in degrees as Canvas.drawArc takes them: 0 points right, -90 points up and positive
     * sweeps go clockwise.
     */
    private class DrawAngle {
        public float startAngle;
        public float sweepAngle;
    }

}
