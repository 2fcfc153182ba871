/*
 * Draws a scrolling line chart: evenly spaced horizontal grid rows, plus a waveform of the latest
 * samples at one pixel per sample. Callers push sample batches through addData, which appends them
 * to a running list and rebuilds the visible window. onLayout reads the margin and label-strip
 * dimensions and sizes that window to the plot width. onDraw draws nothing until layout has run,
 * and draws the wave only after the first addData call. The value range passed with each batch
 * sets the vertical scale.
 */
package com.quadalia.freescan.view.LineChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.quadalia.freescan.R;

import java.util.ArrayList;

public class RealTimeChart extends View {
    /**
     * Number of horizontal grid lines; the top and bottom ones are drawn thicker than the inner
     * ones.
     */
    private int numRow = 4;
    /**
     * Set in onLayout; until then sizes are unknown, so drawing and invalidate calls are skipped.
     */
    private boolean isOnLayout = false;

    ///For wave
    private int viewMargin;
    /**
     * Height reserved at the bottom for labels; the plot area is the view height minus this.
     */
    private int horizontalHeight;
    /**
     * Turns true on the first addData and never back, so the wave is drawn from then on.
     */
    private boolean updateWave = false;

    ///初始全部資料
    private ArrayList<int[]> data = new ArrayList<int[]>();

    ///資料過多時 移動資料時使用
    //取出totalData裡的資料做動態顯示
    private ArrayList<Integer> totalData = new ArrayList<Integer>();
    //實際動態顯示的資料
    private ArrayList<Integer> drawData = new ArrayList<Integer>();

    private int paintWaveColor = Color.rgb(138, 180, 90);
    /**
     * Sample value mapped to the plot bottom; it must differ from maxRowData, because their
     * difference is the divisor in drawWave.
     */
    private int minRowData;
    private int maxRowData;

    ///顯示動態資料的X軸長度
    private int drawLength = 50;
    ///總資料長度
    private int totalDataLength = 0;
    ///最新資料長度不足繪圖長度時使用 需要從哪裡開始補資料
    private int startSpace = -1;

    public RealTimeChart(Context context) {
        super(context);
    }

    public RealTimeChart(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // Set before the redraw below so that onDraw passes its layout check.
        isOnLayout = true;
        horizontalHeight = getResources().getDimensionPixelSize(R.dimen.waveform_horizontal_height);
        viewMargin = getResources().getDimensionPixelSize(R.dimen.waveform_view_margin);
        // With one sample per pixel, the visible window equals the view width between the margins.
        // Before layout it stays 50.
        drawLength = getWidth() - viewMargin * 2;
        invalidate();
    }

    /**
     * 繪圖執行
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Grid and wave both depend on the margins and drawLength set in onLayout.
        if (isOnLayout) {
            drawRow(canvas);
            if (updateWave)
                drawWave(canvas);
        }
    }

    /**
     * Before layout, no redraw is requested; the invalidate in onLayout picks up the new count.
     */
    public void setNumRow(int row) {
        this.numRow = row;
        if (isOnLayout)
            invalidate();
    }


    /**
     * Appends the batch to totalData, then rebuilds drawData. Below drawLength samples, drawData
     * is a plain copy. Otherwise the samples are split into pages of drawLength: the newest
     * partial page fills the window from the left and the previous page fills the rest, like a
     * sweep display. For example, drawLength 50 and 120 samples give overFlow 20 and overFlowCount
     * 2, so window slots 0-19 hold samples 100-119 and slots 20-48 hold samples 70-98. The loops
     * stop before drawLength - 1, so a full window holds drawLength - 1 samples.
     */
    public void addData(Integer[] realtimeData, int minRowData, int maxRowData) {
        for (Integer in : realtimeData) {
            totalData.add(in);
        }
        drawData.clear();
        if (totalData.size() < drawLength) {
            for (int i = 0; i < totalData.size(); i++) {
                drawData.add(i, totalData.get(i));
            }
            startSpace = -1;
        } else {
            //取得資料長度與drawLength的餘數
            int overFlow = totalData.size() % drawLength;
            //取得資料長度可分為幾個drawLength
            int overFlowCount = totalData.size() / drawLength;
            // startSpace marks where the newest samples end, so drawWave can break the line there.
            // The bound keeps startSpace + 100 at or below drawLength - 2, the last index of the
            // window, which drawWave reads. With drawLength 50 the bound is negative, so no break
            // is ever made.
            if (overFlow < drawLength - 101) {
                startSpace = (overFlow);
            } else {
                startSpace = -1;
            }
            if (overFlow > 0) {
                for (int i = 0; i < overFlow; i++) {
                    drawData.add(i, totalData.get(overFlowCount * drawLength + i));
                }
                for (int i = overFlow; i < drawLength - 1; i++) {
                    drawData.add(i, totalData.get((overFlowCount - 1) * drawLength + i));
                }
            } else {
                for (int i = 0; i < drawLength - 1; i++) {
                    drawData.add(i, totalData.get((overFlowCount - 1) * drawLength + i));
                }
            }


        }
        this.minRowData = minRowData;
        this.maxRowData = maxRowData;
        // The range is stored on every batch, so the whole window is rescaled to the range of the
        // latest call.
        this.updateWave = true;

        if (isOnLayout)
            invalidate();
    }

    /**
     * Does not request a redraw; the new colour shows on the next draw.
     */
    public void setPaintWaveColor(int paintWaveColor) {
        this.paintWaveColor = paintWaveColor;
    }

    /**
     * Spaces numRow lines from y 0 down by whole-pixel steps; height 300 and numRow 4 give lines
     * at y 0, 100, 200 and 300. Integer division can leave the bottom line slightly above the plot
     * bottom.
     */
    private void drawRow(Canvas canvas) {
        int width = getWidth() - viewMargin * 2;
        int height = getHeight() - horizontalHeight;
        // A single row gets step 0, which avoids a division by zero.
        int intervalRow = numRow > 1 ? height / (numRow - 1) : 0;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(1.0F);
        ArrayList<LinePoint> linePoints = new ArrayList<LinePoint>();
        if (numRow < 1)
            return;
        for (int i = 0; i < numRow; i++) {
            Point start = new Point(viewMargin, i * intervalRow);
            Point stop = new Point(width + viewMargin, i * intervalRow);
            LinePoint l = new LinePoint(start, stop);
            linePoints.add(l);
        }

        // Only the inner lines are filled in; the first and last slots stay zero because those
        // lines are drawn below with thicker strokes.
        float[] pts = new float[numRow * 4];
        for (int i = 1; i < numRow - 1; i++) {
            pts[(i) * 4 + 0] = linePoints.get(i).start.x;
            pts[(i) * 4 + 1] = linePoints.get(i).start.y;
            pts[(i) * 4 + 2] = linePoints.get(i).stop.x;
            pts[(i) * 4 + 3] = linePoints.get(i).stop.y;
        }
        canvas.drawLines(pts, paint);
        //顯示最上面那條
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(8);
        LinePoint l = linePoints.get(0);
        canvas.drawLine(l.start.x, l.start.y, l.stop.x, l.stop.y, paint);
        //顯示最下面那條
        l = linePoints.get(numRow - 1);
        paint.setStrokeWidth(5.0F);
        canvas.drawLine(l.start.x, l.start.y, l.stop.x, l.stop.y, paint);

    }

    private void drawWave(Canvas canvas) {
        float width = getWidth() - viewMargin * 2;
        float height = getHeight() - horizontalHeight;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(paintWaveColor);
        paint.setStrokeWidth(6.0F);

        //更新最新資料長度不夠不補足
        float[] drawValue = new float[drawData.size()];
        for (int i = 0; i < drawData.size(); i++) {
            // The sample's offset from min is scaled by height over (max - min) and flipped, since
            // canvas y grows downward. For example, height 300, min 0, range 1000 and sample 500
            // give y 150.
            float rowAmoutTemp = ((drawData.get(i) - minRowData) * height) / (maxRowData - minRowData);
            drawValue[i] = height - rowAmoutTemp;
        }


        // one pixel per sample
        float xInterval = 1.0F;
        Path p = new Path();
        // Reading drawValue[0] needs at least one sample in drawData.
        p.moveTo(viewMargin, drawValue[0]);
        // With a break point, the wave is split into two paths with a 100 px gap after the newest
        // sample. For example, startSpace 30 draws slots 0-29, leaves slots 30-129 empty, and
        // resumes with the older page at slot 130.
        if (startSpace > 0) {

            Path p0 = new Path();
            Path p1 = new Path();
            p0.moveTo(viewMargin, drawValue[0]);
            p1.moveTo(viewMargin + startSpace + 100, drawValue[startSpace + 100]);
            for (int i = 1; i < startSpace; i++) {
                p0.lineTo(viewMargin + xInterval * i, drawValue[i]);
            }
            for (int i = startSpace + 100 + 1; i < drawData.size(); i++) {
                p1.lineTo(viewMargin + xInterval * i, drawValue[i]);
            }
            canvas.drawPath(p0, paint);
            canvas.drawPath(p1, paint);
        } else {
            // No break point: one continuous path across the whole window.
            for (int i = 1; i < drawData.size(); i++) {
                p.lineTo(viewMargin + xInterval * i, drawValue[i]);
            }
            canvas.drawPath(p, paint);
        }


    }

    /**
     * Paints a white strip over the label area below the plot and draws the labels 0 to 4 at
     * quarter-width steps. A 400 px plot width puts them 100 px apart, starting at the left
     * margin.
     */
    private void drawHorizontalLabels(Canvas canvas) {
        float width = getWidth() - viewMargin * 2;

        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_label_font_size));
        paint.setShadowLayer(1, 1, 1, Color.GRAY);

        Paint paintBkg = new Paint();
        paintBkg.setColor(Color.WHITE);
        canvas.drawRect(viewMargin, getHeight() - horizontalHeight, width + viewMargin, getHeight(), paintBkg);

        int textbaseline = getResources().getDimensionPixelSize(R.dimen.chart_label_font_size);
        int offset = getResources().getDimensionPixelSize(R.dimen.waveform_label_margin);
        // The baseline sits below the strip top by the label margin plus half the font size.
        float labelY = getHeight() - horizontalHeight + offset + textbaseline / 2;
        float labelInterval = width / 4.0F;

        for (int i = 0; i < 5; i++) {
            String label = Integer.toString(i);
            canvas.drawText(label, viewMargin + i * labelInterval, labelY, paint);
        }
    }

    /**
     * Endpoints of one grid line, as built in drawRow.
     */
    private class LinePoint {
        public Point start, stop;

        public LinePoint(Point start, Point stop) {
            this.start = start;
            this.stop = stop;
        }
    }
}
