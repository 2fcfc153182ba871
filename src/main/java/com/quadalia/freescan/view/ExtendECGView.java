/*
 * Draws a grid like ECG paper and, once data is given, a waveform over it. onLayout marks the view
 * as laid out, and onDraw draws nothing until then. The grid is drawn first and the wave last, so
 * the wave sits on top, and only after setData has run. setNumRow sets how many horizontal lines
 * there are while the vertical count is fixed, and the setters only request a redraw once the view
 * has been laid out.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ExtendECGView extends View {

    /**
     * Count of major horizontal grid lines, both edges included; it must be set before drawing
     * because drawRow divides by numRow - 1.
     */
    private int numRow;
    private double[] data;

    /**
     * Data range that maps onto the full view height in drawWave.
     */
    private int minRowData;
    private int maxRowData;

    private int graphWidth;

    private boolean isOnLayout = false;
    private boolean updateWave = false;

    private int paintWaveColor = Color.GREEN;

    public ExtendECGView(Context context) {
        super(context);
    }

    public ExtendECGView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        isOnLayout = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isOnLayout) {
            drawRow(canvas);
            drawCol(canvas);
            if (updateWave) {
                drawWave(canvas);
            }
        }
    }

    public void setNumRow(int numRow) {
        this.numRow = numRow;
        if(isOnLayout) {
            this.invalidate();
        }
    }

    public void setData(double[] data, int minRowData, int maxRowData) {
        this.data = data;
        this.minRowData = minRowData;
        this.maxRowData = maxRowData;
        this.updateWave = true;
        if(isOnLayout) {
            this.invalidate();
        }
    }

    /**
     * Does not request a redraw; the new color shows on the next draw.
     */
    public void setPaintWaveColor(int color) {
        this.paintWaveColor = color;
    }

    private void drawRow(Canvas canvas) {
        int width = this.getWidth();
        int intervalRow = this.getHeight() / (numRow-1);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        ArrayList<LinePoint> linePoints = new ArrayList<>();

        if(numRow >= 1) {
            for (int i = 0; i < numRow; i++) {
                Point start = new Point(0, i * intervalRow);
                Point stop = new Point(width, i * intervalRow);
                LinePoint linePoint = new LinePoint(start, stop);
                linePoints.add(linePoint);
            }

            // draw line rect
            float[] pts = new float[(numRow) * 4];

            // Canvas.drawLines reads four floats per segment, x0, y0, x1, y1, which is the layout
            // used for pts and ptsInter.
            for (int i = 0; i < numRow; i++) {
                pts[i * 4] = linePoints.get(i).start.x;
                pts[i * 4 + 1] = linePoints.get(i).start.y;
                pts[i * 4 + 2] = linePoints.get(i).stop.x;
                pts[i * 4 + 3] = linePoints.get(i).stop.y;
            }
            // draw line rect end

            // draw inner line rect
            float[] ptsInter = new float[(numRow - 1) * 4 * 4];
            // intervalRow / 5 is integer division, so a spacing of 103 gives minor steps of 20,
            // not 20.6.
            float intervalInter = intervalRow / 5;

            for (int i = 0; i < numRow - 1; i++) {
                for (int j = 0; j < 4; j++) {
                    int index = i * 4 * 4 + j * 4;
                    ptsInter[index] = linePoints.get(i).start.x;
                    ptsInter[index + 1] = linePoints.get(i).start.y + (j + 1) * intervalInter;
                    ptsInter[index + 2] = linePoints.get(i).stop.x;
                    ptsInter[index + 3] = linePoints.get(i).stop.y + (j + 1) * intervalInter;
                }
            }
            // draw inner line rect end

            // draw
            canvas.drawLines(pts, paint);
            paint.setColor(Color.LTGRAY);
            canvas.drawLines(ptsInter, paint);
        }
    }

    private class LinePoint {
        public Point start;
        public Point stop;

        public LinePoint(Point start, Point stop) {
            this.start = start;
            this.stop = stop;
        }
    }

    /**
     * Maps each sample to a y coordinate by scaling it with height / (maxRowData - minRowData) and
     * flipping it so larger values sit higher, then joins the points left to right. Example:
     * height 300, a range of 600 and a sample of 200 give 100, so y = 200.
     */
    private void drawWave(Canvas canvas) {

        float width = this.getWidth();
        float height = this.getHeight();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.paintWaveColor);
        paint.setStrokeWidth(3);

        float[] drawValue = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            float drawRow = (float) data[i] * height  / (maxRowData - minRowData);
            drawValue[i] = height - drawRow;
        }

        // Samples are spread evenly, so 100 samples on a view 500 wide sit 5 apart and the last
        // lands at x 495.
        float colInterval = width / data.length;

        Path path = new Path();
        path.moveTo(0, drawValue[0]);
        for(int i = 1; i < data.length; i++) {
            // Points beyond the top or bottom are pinned one pixel outside the view, so the line
            // runs off the edge instead of tracing along it; the first point is not pinned because
            // the loop starts at 1.
            if (drawValue[i] > this.getHeight()) {
                drawValue[i] = this.getHeight() + 1;
            } else if (drawValue[i] < 0) {
                drawValue[i] = -1;
            }
            if(i*colInterval > this.getWidth()) {
            }
            path.lineTo(i*colInterval, drawValue[i]);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Draws 41 black vertical lines with 40 equal gaps across the width, plus four light gray
     * minor lines in each gap. Example: width 800 gives a spacing of 20 and, by integer division,
     * minor steps of 4, with major lines from x 0 to 800.
     */
    private void drawCol(Canvas canvas) {

        float width = this.getWidth();
        int numCol = 41;
        int intervalCol = (int) (width /40);
        int height = this.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ArrayList<LinePoint> linePoints = new ArrayList<>();

        // As in drawRow, nothing is drawn while numRow is below 1.
        if(numRow >= 1) {
            for (int i = 0; i < numCol; i++) {
                Point start = new Point(i * intervalCol, 0);
                Point stop = new Point(i * intervalCol, height);
                LinePoint linePoint = new LinePoint(start, stop);
                linePoints.add(linePoint);
            }

            // draw line rect
            float[] pts = new float[(numCol) * 4];

            for (int i = 0; i < numCol; i++) {
                pts[i * 4] = linePoints.get(i).start.x;
                pts[i * 4 + 1] = linePoints.get(i).start.y;
                pts[i * 4 + 2] = linePoints.get(i).stop.x;
                pts[i * 4 + 3] = linePoints.get(i).stop.y;
            }
            // draw line rect end

            // draw inner line rect
            float[] ptsInter = new float[(numCol - 1) * 4 * 4];
            float intervalInter = intervalCol / 5;

            for (int i = 0; i < numCol - 1; i++) {
                for (int j = 0; j < 4; j++) {
                    int index = i * 4 * 4 + j * 4;
                    ptsInter[index] = linePoints.get(i).start.x + (j + 1) * intervalInter;
                    ptsInter[index + 1] = linePoints.get(i).start.y;
                    ptsInter[index + 2] = linePoints.get(i).stop.x +(j + 1) * intervalInter;
                    ptsInter[index + 3] = linePoints.get(i).stop.y;
                }
            }
            // draw inner line rect end

            // draw
            paint.setStrokeWidth(1);
            paint.setColor(Color.BLACK);
            canvas.drawLines(pts, paint);
            paint.setColor(Color.LTGRAY);
            canvas.drawLines(ptsInter, paint);
        }
    }
}
