/*
 * Draws a pulse wave velocity chart across a span of days. The chart has grid rows labelled 10
 * down to 2, five date labels along the bottom, yellow and red bands above two thresholds that
 * depend on sex, and a polyline of the measured values placed by day offset. setMeasureRecord
 * turns the records into day-indexed PwvData, stores the start date and duration, then calls
 * setData, which picks the thresholds and enables the wave. onLayout loads the margins from
 * dimension resources and sets isOnLayout, and onDraw draws nothing until that has happened.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PwvChartView extends View {

    /**
     * Points in drawing order; each index is a day offset from startDate, which places the point
     * on the x axis.
     */
    private PwvData[] pwvData;
    /**
     * Threshold values in PWV units, chosen by setData from the sex flag.
     */
    private float limitRed, limitYellow;
    /**
     * Set by the first onLayout; before that every margin field is still zero, so onDraw skips all
     * drawing.
     */
    private boolean isOnLayout = false;
    /**
     * Set by setData; only then does onDraw read pwvData to draw the bands, limit lines and wave.
     */
    private boolean updateWave = false;
    private int globalViewMargin;
    private int globalViewMarginTop;
    private int verticalMarginRight;
    private int horizontalHeight;
    private int viewChartMarginLeft, viewChartMarginRight;
    private int viewWaveMarginLeft;
    private int pwvChartHeight, pulseChartHeight;
    private int totalHeight;
    /**
     * The y axis spans 2 to 10, so a value v maps to y = pwvChartHeight - (v - 2) * pwvChartHeight
     * / 8.
     */
    private final float minPwvRow = 2;
    private final float maxPwvRow = 10;
    /**
     * Five rows over the 2 to 10 range give lines and labels at 10, 8, 6, 4 and 2.
     */
    private int numRow = 5;
    /**
     * Number of days on the x axis; one day is width / (duration - 1) pixels wide.
     */
    private int duration;
    private Date startDate;

    public PwvChartView(Context context) {
        super(context);
    }

    public PwvChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        isOnLayout = true;

        horizontalHeight = getResources().getDimensionPixelSize(R.dimen.bottomHorizontalHeight);
        globalViewMargin = getResources().getDimensionPixelSize(R.dimen.globalPwvViewMargin);
        viewChartMarginLeft = getResources().getDimensionPixelSize(R.dimen.pwvChartMarginLeft);
        viewChartMarginRight = getResources().getDimensionPixelSize(R.dimen.pwvChartMarginRight);
        verticalMarginRight = getResources().getDimensionPixelOffset(R.dimen.pwvRowLabelMarginRight);
        globalViewMarginTop = getResources().getDimensionPixelOffset(R.dimen.pwvViewMarginTop);
        viewWaveMarginLeft = getResources().getDimensionPixelOffset(R.dimen.pwvWaveMarginLeft);
        invalidate();
    }

    /**
     * Heights are derived on each draw; for example, a height of 600, a top margin of 20 and a
     * label band of 60 give totalHeight 580 and pwvChartHeight 500.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isOnLayout) {
            pulseChartHeight = 0;
            totalHeight = getHeight() - globalViewMarginTop;
            pwvChartHeight = totalHeight - horizontalHeight - globalViewMarginTop;

            // The grid goes first, so the bands, limit lines and wave drawn later paint over it.
            drawRow(canvas);
            drawHorizontalLabels(canvas);

            if (updateWave) {
                drawPwvWave(canvas);
            }
        }
    }

    public class PwvData {
        public int index;
        public float pwv;

        public PwvData(int id, double bp) {
            index = id;
            // Rounds the value to one decimal by formatting then parsing, so 6.27 becomes 6.3.
            // Locale.CHINA writes '.' as the decimal separator, which parseFloat accepts.
            pwv = Float.parseFloat(String.format(Locale.CHINA, "%.1f", bp));
        }
    }

    public void setData(PwvData[] bpData, boolean isMale) {
        pwvData = bpData;

        // Male and female thresholds differ; limitYellow is always the lower one, which puts its
        // line below limitRed's.
        if (isMale) {
            limitYellow = 5.473F;
            limitRed = 6.054F;
        } else {
            limitYellow = 4.99F;
            limitRed = 5.564F;
        }

        updateWave = true;
        // Before layout the invalidate is skipped, because onLayout will invalidate anyway.
        if (isOnLayout) {
            invalidate();
        }
    }

    private void drawPwvWave(Canvas canvas) {

        // Plot width runs from the wave's left margin to the chart's right margin, the same span
        // drawHorizontalLabels uses, so points line up with dates.
        float width = getWidth() - this.viewWaveMarginLeft - this.viewChartMarginRight;

        Paint paintLimit = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLimit.setStyle(Paint.Style.STROKE);
        paintLimit.setStrokeWidth(3);
        PathEffect effects = new DashPathEffect(new float[]{1, 2, 4, 8}, 1);
        paintLimit.setPathEffect(effects);
        paintLimit.setStrokeCap(Paint.Cap.ROUND);

        float xRightLine = getWidth() - this.viewChartMarginRight;
        // With pwvChartHeight 500, the male limitYellow 5.473 gives 3.473 * 500 / 8 = 217.1, so
        // its line sits at y = 282.9 below the chart top, and limitRed 6.054 sits at 246.6.
        float drawLimitGreenRow = ((limitYellow - minPwvRow) * this.pwvChartHeight / (maxPwvRow - minPwvRow));
        float drawLimitGreenValue = this.pwvChartHeight - drawLimitGreenRow;
        float drawLimitYellowRow = ((limitRed - minPwvRow) * this.pwvChartHeight / (maxPwvRow - minPwvRow));
        float drawLimitYellowValue = this.pwvChartHeight - drawLimitYellowRow;

        // The yellow band fills the gap between the red and yellow threshold lines, and the red
        // band fills everything from the chart top down to the red line.
        this.drawRepeatBackground(canvas, R.drawable.pwv_bkg_yellow, this.viewChartMarginLeft, (int) (this.globalViewMarginTop + drawLimitYellowValue), (int) xRightLine, (int) (this.globalViewMarginTop + drawLimitGreenValue));
        this.drawRepeatBackground(canvas, R.drawable.pwv_bkg_red, this.viewChartMarginLeft, this.globalViewMarginTop, (int) xRightLine, (int) (this.globalViewMarginTop + drawLimitYellowValue));

        Path limitPath = new Path();

        paintLimit.setColor(ContextCompat.getColor(getContext(), R.color.pwv_limit_yellow));
        limitPath.moveTo(this.viewChartMarginLeft, this.globalViewMarginTop + drawLimitGreenValue);
        limitPath.lineTo(xRightLine, this.globalViewMarginTop + drawLimitGreenValue);
        canvas.drawPath(limitPath, paintLimit);

        paintLimit.setColor(ContextCompat.getColor(getContext(), R.color.pwv_limit_red));
        limitPath.reset();
        limitPath.moveTo(this.viewChartMarginLeft, this.globalViewMarginTop + drawLimitYellowValue);
        limitPath.lineTo(xRightLine, this.globalViewMarginTop + drawLimitYellowValue);
        canvas.drawPath(limitPath, paintLimit);


        if (pwvData.length > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.chart_sys_line));
            paint.setStrokeWidth(10);
            paint.setAntiAlias(true);
            paint.setStrokeCap(Paint.Cap.ROUND);

            float[] drawPwvValue = new float[pwvData.length];
            int i;

            // For example, a width of 600 and a duration of 31 give 20 pixels per day, so day
            // index 15 lands 300 pixels right of the wave margin.
            float colInterval = width / (duration - 1);

            for (i = 0; i < pwvData.length; i++) {
                // The divisor 8 is maxPwvRow - minPwvRow, matching the threshold mapping above.
                float drawRow = (pwvData[i].pwv - minPwvRow) * this.pwvChartHeight / 8;
                drawPwvValue[i] = this.pwvChartHeight - drawRow;
            }

            // A single measurement is drawn as a dot because a one-point path has no length to
            // stroke.
            if (pwvData.length == 1) {
                canvas.drawPoint(
                        this.viewWaveMarginLeft + pwvData[0].index * colInterval,
                        drawPwvValue[0] + this.globalViewMarginTop,
                        paint);
            } else {
                Path path = new Path();
                // Off-scale values are pinned just outside the chart. A value of 12 maps to y =
                // 500 - 10 * 62.5 = -125 and is pinned to -1, while y values up to totalHeight
                // pass unchanged.
                drawPwvValue[0] = drawPwvValue[0] > totalHeight ? totalHeight + 1 : (drawPwvValue[0] < 0 ? -1 : drawPwvValue[0]);
                path.moveTo(this.viewWaveMarginLeft + pwvData[0].index * colInterval, drawPwvValue[0] + this.globalViewMarginTop);
                for (i = 1; i < pwvData.length; i++) {
                    if (drawPwvValue[i] > totalHeight) {
                        drawPwvValue[i] = totalHeight + 1;
                    } else if (drawPwvValue[i] < 0) {
                        drawPwvValue[i] = -1;
                    }
                    path.lineTo(this.viewWaveMarginLeft + pwvData[i].index * colInterval, drawPwvValue[i] + this.globalViewMarginTop);
                }
                canvas.drawPath(path, paint);
            }
        }
    }


    /**
     * Decodes the resource on every call and tiles it in both directions to fill the rectangle
     * from (xLeft, yTop) to (xRight, yBottom).
     */
    private void drawRepeatBackground(Canvas canvas, int res, int xLeft, int yTop, int xRight, int yBottom) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), res);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);

        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bitmapDrawable.setBounds(xLeft, yTop, xRight, yBottom);
        bitmapDrawable.draw(canvas);
    }

    private void drawHorizontalLabels(Canvas canvas) {
        float width = getWidth() - this.viewWaveMarginLeft - this.viewChartMarginRight;
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.pwvDateFont));
        paint.setShadowLayer(1, 1, 1, Color.GRAY);

        int textSize = getResources().getDimensionPixelSize(R.dimen.pwvDateFont);
        int margin = getResources().getDimensionPixelSize(R.dimen.pwvHorizontalMarginTop);
        // The label baseline sits below the chart's bottom line by the top margin plus one text
        // height.
        float y = this.globalViewMarginTop + this.pwvChartHeight + margin + textSize;

        // Spreads duration - 1 days over four gaps and gives the remainder to the last label, so
        // it lands on the final day. For a duration of 30, dateInterval is 7 and mod is 1, giving
        // labels at days 0, 7, 14, 21 and 29.
        int dateInterval = (duration - 1) / 4;
        int mod = (duration - 1) % 4;
        float colInterval = width / (duration - 1);

        for (int i = 0; i < 5; i++) {
            // A fresh Calendar is made for each label because add changes it in place.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);

            if (i == 4) {
                calendar.add(Calendar.DAY_OF_MONTH, dateInterval * i + mod);
                canvas.drawText(
                        new SimpleDateFormat("MM.dd").format(calendar.getTime()),
                        this.viewWaveMarginLeft + (dateInterval * i + mod) * colInterval,
                        y, paint);
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, dateInterval * i);
                canvas.drawText(
                        new SimpleDateFormat("MM.dd").format(calendar.getTime()),
                        this.viewWaveMarginLeft + (dateInterval * i) * colInterval,
                        y, paint);
            }
        }
    }

    private void drawRow(Canvas canvas) {

        int rowSpacing;
        int intervalValue;
        int width = getWidth() - this.viewChartMarginLeft - this.viewChartMarginRight;

        rowSpacing = this.pwvChartHeight / (numRow - 1);
        // (int) 8 / 4 gives 2, the value step between rows.
        intervalValue = (int) (maxPwvRow - minPwvRow) / (numRow - 1);


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.pwv_row_light));
        paint.setStrokeWidth(1);

        ArrayList<LinePoint> linePoints = new ArrayList<>();
        if (numRow >= 1) {


            for (int rep = 0; rep < numRow; rep++) {
                int y = 0;
                // The top and bottom rows are pinned to exactly 0 and pwvChartHeight. Middle row
                // rep sits at pwvChartHeight - (10 - (2 * rep + 2)) * pwvChartHeight / 8, so rep 1
                // lands at a quarter height, the line for 8.
                if (rep == 0) {
                    y = 0;
                } else if (rep == numRow - 1) {
                    y = this.pwvChartHeight;
                } else {
                    y = (int) (this.pwvChartHeight - ((maxPwvRow - (rep * intervalValue + minPwvRow))) * this.pwvChartHeight / (maxPwvRow - minPwvRow));
                }

                // Row y values are kept relative to the chart top; globalViewMarginTop is added
                // each time they are drawn.
                Point start = new Point(this.viewChartMarginLeft, y);
                Point stop = new Point(this.viewChartMarginLeft + width, y);
                LinePoint linePoint = new LinePoint(start, stop);

                linePoints.add(linePoint);
            }

            // Only the middle rows' slots are filled below; the slots for the first and last rows
            // stay zero, because those rows are drawn separately in white.
            float[] pts = new float[numRow * 4];

            //Mid lines
            for (int i = 1; i < numRow - 1; i++) {
                pts[(i * 4)] = linePoints.get(i).start.x;
                pts[(i * 4) + 1] = linePoints.get(i).start.y + this.globalViewMarginTop;
                pts[(i * 4) + 2] = linePoints.get(i).stop.x;
                pts[(i * 4) + 3] = linePoints.get(i).stop.y + this.globalViewMarginTop;
            }

            canvas.drawLines(pts, paint);

            //End lines
            paint.setColor(Color.WHITE);
            // The top and bottom rows are thicker and white, framing the plot area.
            paint.setStrokeWidth(5);

            LinePoint linePoint = linePoints.get(0);
            canvas.drawLine(
                    linePoint.start.x,
                    linePoint.start.y + this.globalViewMarginTop,
                    linePoint.stop.x,
                    linePoint.stop.y + this.globalViewMarginTop, paint);

            LinePoint linePointE = linePoints.get(numRow - 1);
            paint.setStrokeWidth(5);
            canvas.drawLine(linePointE.start.x, linePointE.start.y + this.globalViewMarginTop, linePointE.stop.x, linePointE.stop.y + this.globalViewMarginTop, paint);


            Paint paintVerticalLabel = new Paint();
            paintVerticalLabel.setColor(Color.DKGRAY);
            paintVerticalLabel.setTextAlign(Paint.Align.RIGHT);
            paintVerticalLabel.setTextSize(getResources().getDimensionPixelSize(R.dimen.pwvRowLabelFont));

            float interval = (maxPwvRow - minPwvRow) / (numRow - 1);

            // Labels are right-aligned just left of each row, with the baseline lowered by half
            // the font size so the text sits about centred on its line.
            for (int i = 0; i < numRow; i++) {
                canvas.drawText(String.valueOf((int) (maxPwvRow - i * interval)),
                        linePoints.get(i).start.x - this.verticalMarginRight,
                        linePoints.get(i).start.y + this.globalViewMarginTop + getResources().getDimensionPixelSize(R.dimen.pwvRowLabelFont) / 2, paintVerticalLabel);
            }

            float drawLimitYellowRow = ((minPwvRow - minPwvRow) * this.pwvChartHeight / (maxPwvRow - minPwvRow));
            float drawLimitYellowValue = (this.pwvChartHeight - drawLimitYellowRow);
        }
    }

    /**
     * Holds a row's two endpoints in chart-relative coordinates.
     */
    private class LinePoint {
        public Point start;
        public Point stop;

        public LinePoint(Point start, Point stop) {
            this.start = start;
            this.stop = stop;
        }
    }


    public void setMeasureRecord(ArrayList<MeasureRecord> measureRecords, Date startDate, int duration, boolean isMale) {
        // Reads the list back to front, so the last record becomes pwvData[0].
        pwvData = new PwvData[measureRecords.size()];

        int size = pwvData.length;
        for (int i = 0; i < size; i++) {
            MeasureRecord measureRecord = measureRecords.get(size - 1 - i);

            Calendar recordDate = Calendar.getInstance();
            recordDate.setTime(measureRecord.getDate());

            // Whole days between the record and startDate, truncated; a record 3 days and 5 hours
            // after the start gets index 3.
            int day = (int) ((recordDate.getTimeInMillis() - startDate.getTime())/(24 * 60 * 60 * 1000));

            pwvData[i] = new PwvData(day, measureRecord.getPwv());
        }

        // duration and startDate are stored before setData, so any redraw it triggers uses the new
        // axis.
        this.duration = duration;
        this.startDate = startDate;

        setData(pwvData, isMale);
    }
}
