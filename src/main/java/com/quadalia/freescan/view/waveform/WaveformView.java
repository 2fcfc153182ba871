/*
 * Draws a chart made of a background band, horizontal grid rows, a polyline of integer samples
 * scaled between a given min and max, and five numbered labels underneath. onLayout loads the
 * sizes and wave color from resources and sets the flag that permits drawing, so nothing is drawn
 * before the first layout. The wave and labels appear only after setData has been called. The
 * setters store values and invalidate only once layout has happened, and onDraw reads the shared
 * fields to repaint the whole chart.
 */
package com.quadalia.freescan.view.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quadalia.freescan.R;

import java.util.ArrayList;

public class WaveformView extends View {

    /**
     * Pixel band kept below the chart for the labels; the chart height is the view height minus
     * this.
     */
    private int horizontalHeight;
    private int viewMargin;
    /**
     * Stays false until the first onLayout, because sizes and resource dimensions are not loaded
     * before then.
     */
    private boolean isOnLayout = false;
    private boolean updateWave = false;
    private int maxRowData;
    private int minRowData;
    /**
     * Count of horizontal lines, including the top and bottom ones; drawRow divides by numRow - 1
     * before its guard, so the value must be at least 2.
     */
    private int numRow;
    private int[] data;
    private int paintWaveColor = Color.GREEN;

    public WaveformView(Context context) {
        super(context);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        isOnLayout = true;
        horizontalHeight = getResources().getDimensionPixelSize(R.dimen.waveform_horizontal_height);
        viewMargin = getResources().getDimensionPixelSize(R.dimen.waveform_view_margin);
        // This runs on every layout, so it replaces any color stored earlier.
        paintWaveColor = ContextCompat.getColor(getContext(), R.color.waveform_chart_line);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isOnLayout) {
            drawRow(canvas);
            if (updateWave) {
                drawWave(canvas);
                drawHorizontalLabels(canvas);
            }
        }
    }

    public void setNumRow(int numRow) {
        this.numRow = numRow;
        if (isOnLayout) {
            invalidate();
        }
    }

    public void setData(int[] data, int min, int max) {
        this.data = data;
        this.minRowData = min;
        this.maxRowData = max;
        updateWave = true;
        if (isOnLayout) {
            invalidate();
        }
    }

    // The wave color is taken from resources in onLayout
    public void setPaintWaveColor(int color) {
    }

    private void drawRow(Canvas canvas) {
        int cmHeight = getHeight() - horizontalHeight;
        int squareWidth = getWidth() - 2 * viewMargin;
        // Example: height 400, horizontalHeight 40 and numRow 5 give cmHeight 360 and squareHeight
        // 90, so rows fall at y 0, 90, 180, 270 and 360. Integer division drops any remainder,
        // e.g. 361 / 4 = 90.
        int squareHeight = cmHeight / (numRow - 1);

        Paint paintBkg = new Paint();
        paintBkg.setColor(ContextCompat.getColor(getContext(), R.color.waveform_chart_bkg));
        canvas.drawRect(viewMargin, 0, viewMargin + squareWidth, cmHeight, paintBkg);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1);

        ArrayList<LinePoint> linePoints = new ArrayList<>();
        if (numRow < 1)
            return;

        for (int row = 0; row < numRow; row++) {
            Point start = new Point(viewMargin, row * squareHeight);
            Point stop = new Point(viewMargin + squareWidth, row * squareHeight);
            LinePoint linePoint = new LinePoint(start, stop);
            linePoints.add(linePoint);
        }

        float[] pts = new float[numRow * 4];
        // Only inner rows are filled here with thin light lines; the top and bottom rows are drawn
        // separately below with thicker strokes.
        for (int i = 1; i < (numRow - 1); i++) {
            pts[i * 4] = (float) linePoints.get(i).start.x;
            pts[i * 4 + 1] = (float) linePoints.get(i).start.y;
            pts[i * 4 + 2] = (float) linePoints.get(i).stop.x;
            pts[i * 4 + 3] = (float) linePoints.get(i).stop.y;
        }
        canvas.drawLines(pts, paint);

        paint.setColor(Color.GRAY);
        // The top border uses an 8-pixel stroke and the bottom a 5-pixel one.
        paint.setStrokeWidth(8);
        LinePoint linePointS = linePoints.get(0);
        canvas.drawLine((float) linePointS.start.x, (float) linePointS.start.y,
                (float) linePointS.stop.x, (float) linePointS.stop.y, paint);

        LinePoint linePointE = linePoints.get(numRow - 1);
        paint.setStrokeWidth(5);
        canvas.drawLine((float) linePointE.start.x, (float) linePointE.start.y,
                (float) linePointE.stop.x, (float) linePointE.stop.y, paint);
    }

    private void drawWave(Canvas canvas) {
        final float width = (float) (getWidth() - 2 * viewMargin);
        final float height = (float) (getHeight() - horizontalHeight);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(paintWaveColor);
        paint.setStrokeWidth(3);

        float[] drawValue = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            // Example: min 0, max 100 and height 360 put a sample of 25 at 25 * 360 / 100 = 90
            // from the bottom, so y = 270. max must differ from min, or the float division yields
            // NaN or infinity.
            float drawRow = (float) ((data[i] - minRowData) * height / (maxRowData - minRowData));
            drawValue[i] = height - drawRow;
        }

        // Each sample gets an equal slice starting at the left margin, so the last point stops one
        // interval short of the right edge: width 800 with 100 samples gives an interval of 8 and
        // a last x of margin + 792. The data must be non-empty, because drawValue[0] is read.
        float colInterval = width / data.length;
        Path path = new Path();
        // Out-of-range samples are clamped to one pixel beyond the top or bottom border, so they
        // run along the borders instead of leaving the chart.
        drawValue[0] = Math.max(-1f, Math.min(drawValue[0], height + 1));
        path.moveTo(viewMargin, drawValue[0]);
        for (int i = 1; i < data.length; i++) {
            if (drawValue[i] > height) {
                drawValue[i] = (float) (height + 1);
            } else if (drawValue[i] < 0) {
                drawValue[i] = (float) (-1);
            }
            path.lineTo(viewMargin + i * colInterval, drawValue[i]);
        }
        canvas.drawPath(path, paint);

        // The borders are redrawn after the path so that the clamped parts of the wave sit under
        // them.
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(5);
        canvas.drawLine(viewMargin, 0, viewMargin + width, 0, paint);
        paint.setStrokeWidth(5);
        canvas.drawLine(viewMargin, height, viewMargin + width, height, paint);
    }

    private void drawHorizontalLabels(Canvas canvas) {
        final float width = (float) (getWidth() - 2 * viewMargin);
        Paint mPaintLabel = new Paint();
        mPaintLabel.setColor(Color.DKGRAY);
        mPaintLabel.setTextAlign(Paint.Align.CENTER);
        mPaintLabel.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_label_font_size));
        mPaintLabel.setShadowLayer(1f, 1f, 1f, Color.GRAY);

        int textSize = getResources().getDimensionPixelSize(R.dimen.chart_label_font_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.waveform_label_margin);
        // Labels sit in the reserved band, a margin plus half the text size below the chart,
        // measured to the baseline.
        float startY = getHeight() - horizontalHeight + margin + textSize / 2;
        // The five labels 0 to 4 are spaced over four intervals, so width 800 puts them at margin
        // + 0, 200, 400, 600 and 800, with the last one centered on the right edge.
        float interval = width / (5 - 1);
        for (int i = 0; i < 5; i++) {
            canvas.drawText((Integer.toString(i)), viewMargin + i * interval, startY, mPaintLabel);
        }
    }

    /**
     * Start and end points of one grid row, built in drawRow and read back when the lines are
     * drawn.
     */
    private class LinePoint {
        public Point start;
        public Point stop;

        public LinePoint(Point start, Point stop) {
            this.start = start;
            this.stop = stop;
        }
    }
}
