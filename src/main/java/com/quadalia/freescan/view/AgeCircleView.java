/*
 * Draws a ring sized to the smaller side of the view. A filled circle in the outer colour comes
 * first, then a white disc inset by a dimension-resource margin, then a blurred glow in the blur
 * colour just outside that white disc. The same margin sets both the ring's width and the blur
 * radius, so the glow fills the band between the two circles.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quadalia.freescan.R;

public class AgeCircleView extends View {
    public AgeCircleView(Context context) {
        super(context);
        // Software rendering is set because BlurMaskFilter is not applied under hardware
        // acceleration, and the glow would not appear.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public AgeCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer halving of the smaller side keeps the circle inside the view: a 300x201 view
        // gives radius 100, because 201/2 truncates to 100.
        float radius = (getWidth() > getHeight()) ? (getHeight() / 2) : (getWidth() / 2);
        float marginBlurRadius = getContext().getResources().getDimensionPixelSize(R.dimen.ageCircleInsideMargin);
        Paint paintCircle1 = new Paint();
        paintCircle1.setColor(ContextCompat.getColor(getContext(), R.color.circle_out));
        canvas.drawCircle(getWidth()/2, getHeight()/2, radius, paintCircle1);
        paintCircle1.setColor(ContextCompat.getColor(getContext(), R.color.white));
        canvas.drawCircle(getWidth()/2, getHeight()/2, radius - marginBlurRadius, paintCircle1);
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.circle_blur));
        // OUTER blurs only outside the drawn shape, so the white disc stays clean and the glow
        // spreads outward into the ring.
        paint.setMaskFilter(new BlurMaskFilter(marginBlurRadius, BlurMaskFilter.Blur.OUTER));
        canvas.drawCircle(getWidth()/2, getHeight()/2, radius - marginBlurRadius, paint);
    }
}
