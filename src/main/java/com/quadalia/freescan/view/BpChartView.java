/*
 * Plots blood-pressure records across a fixed span of days. The upper two thirds show systolic and
 * diastolic lines with dashed average lines and average labels. The lower third shows pulse bars,
 * with date labels under the bottom line. setMeasureRecord turns records into BpData with a day
 * index counted from startDate and passes them to setData, which computes the vertical range and
 * the averages. onLayout loads dimension resources and sets isOnLayout, and onDraw draws nothing
 * until then. Date labels read startDate and duration, so setMeasureRecord should run before the
 * view is first drawn.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MathUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BpChartView extends View {
    /**
     * Day zero of the x axis: record indices are counted from it and label dates are added to it.
     */
    private Date startDate;

    private int viewChartMarginLeft, viewChartMarginRight;
    private int avgLineMargin, avgTextMarginRight;  // for average lines

    private int bpChartHeight, pulseChartHeight;   // to draw bp chart and pulse chart
    private int horizontalHeight;
    private int bottomLineMarginLeft, globalViewMargin, pulseLabelMarginBottom;

    /**
     * The x step is chart width / (duration - 1), so day 0 sits at the left margin and day
     * duration-1 at the right end of the plot area.
     */
    private int duration;   //  number of days
    /**
     * Set in onLayout and never cleared; until then every margin field is still zero, so drawing
     * waits for it.
     */
    private boolean isOnLayout = false;
    private boolean updateWave = false;

    private int paintWaveColor = Color.GREEN;

    // bp row
    private int minBpRow;
    /**
     * BP values mapped to the bottom (minBpRow) and top (maxBpRow) of the BP area; both are padded
     * in updateChartRowData.
     */
    private int maxBpRow;
    /**
     * A pulse of 180 reaches the top of the pulse area; 90 reaches halfway.
     */
    private final int maxPulseRow = 180;

    private int[] pulse;

    // bp waveform statistics
    private int avgSys;
    /**
     * Rounded averages drawn as dashed lines by drawSysWave and as numbers by drawDiaWave.
     */
    private int avgDia;

    private BpData[] bpData;

    public BpChartView(Context context) {
        super(context);
    }

    public BpChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        isOnLayout = true;

        horizontalHeight = getResources().getDimensionPixelSize(R.dimen.bottomHorizontalHeight);
        globalViewMargin = getResources().getDimensionPixelSize(R.dimen.globalViewMargin);
        bottomLineMarginLeft = getResources().getDimensionPixelSize(R.dimen.bottomLineMarginLeft);
        viewChartMarginLeft = getResources().getDimensionPixelSize(R.dimen.bpChartMarginLeft);
        viewChartMarginRight = getResources().getDimensionPixelSize(R.dimen.bpChartMarginRight);
        avgLineMargin = getResources().getDimensionPixelSize(R.dimen.avgLineMarginLeft);
        avgTextMarginRight = getResources().getDimensionPixelOffset(R.dimen.avgTextMarginRight);
        pulseLabelMarginBottom = getResources().getDimensionPixelOffset(R.dimen.pulseLabelMarginBottom);

        // Redraws so the first draw after layout uses the freshly loaded sizes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(isOnLayout) {
            // init layout sizes
            bpChartHeight = (getHeight() / 3) * 2 - horizontalHeight;
            pulseChartHeight = (getHeight() / 3) * 1 - horizontalHeight;

            drawBottomLine(canvas);
            drawHorizontalLabels(canvas);

            // The wave methods read bpData[0], so they run only with at least one record.
            if(bpData != null && bpData.length > 0) {
                drawSysWave(canvas);
                drawDiaWave(canvas);
                drawPulse(canvas);

                updateWave = false;
            }
        }
    }

    public void setData(BpData[] data) {
        bpData = data;

        // An empty array skips updateChartRowData, which reads data[0] and divides by the length;
        // data must not be null.
        if(data.length > 0) {
            updateChartRowData();
            updateWave = true;
        }

        // Before layout the data is only stored; the invalidate in onLayout draws it later.
        if(isOnLayout)
            invalidate();
    }

    public void setPaintWaveColor(int color) {
        paintWaveColor = color;
    }

    private void drawSysWave(Canvas canvas) {
        float chartWidth = getWidth() - viewChartMarginLeft - viewChartMarginRight;

        // draw average lines
        Paint paintAvg = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAvg.setStyle(Paint.Style.STROKE);
        paintAvg.setColor(Color.WHITE);
        paintAvg.setStrokeWidth(3f);
        // Dash pattern of 1 on, 2 off, 4 on and 8 off pixels, starting at phase 1.
        PathEffect effects = new DashPathEffect(new float[]{1,2,4,8}, 1);
        paintAvg.setPathEffect(effects);
        paintAvg.setStrokeCap(Paint.Cap.ROUND);

        float endX = getWidth() - globalViewMargin;
        // vertical value
        float valDia = ((avgDia - minBpRow) * bpChartHeight / (maxBpRow-minBpRow));
        float valYDia = bpChartHeight - valDia;
        Path avgPath = new Path();
        avgPath.moveTo(avgLineMargin, valYDia);
        avgPath.lineTo(endX, valYDia);
        canvas.drawPath(avgPath, paintAvg);

        // vertical value
        float valSys = ((avgSys - minBpRow) * bpChartHeight / (maxBpRow-minBpRow));
        float valYSys = bpChartHeight - valSys;
        // The path still holds the diastolic segment, so the second drawPath strokes both average
        // lines.
        avgPath.moveTo(avgLineMargin, valYSys);
        avgPath.lineTo(endX, valYSys);

        canvas.drawPath(avgPath, paintAvg);

        // draw systolic wave
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.chart_sys_line));
        paint.setStrokeWidth(10f);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // sys parameters
        float[] sysVertical = new float[bpData.length];
        float valRowBp;
        for(int i = 0;i<bpData.length;i++) {
            // vertical value
            valRowBp = ((bpData[i].sys - minBpRow) * bpChartHeight / (maxBpRow-minBpRow));
            sysVertical[i] = bpChartHeight - valRowBp;
        }

        // Example: plot width 700 and duration 8 give 100 px per day, so day index 3 lands at
        // margin + 300.
        float interval = chartWidth / (duration - 1);

        // draw wave form
        if(bpData.length > 1) {
            Path path = new Path();
            path.moveTo(viewChartMarginLeft + bpData[0].index * interval, sysVertical[0]);

            for (int i = 1; i < bpData.length; i++) {
                // Points below the view are pinned just past its bottom edge, while points above
                // the top become -1 and are skipped. Their neighbours are then joined directly.
                // The first point is never adjusted.
                if(sysVertical[i] > getHeight()) {
                    sysVertical[i] = getHeight() + 1;
                } else if(sysVertical[i] < 0f) {
                    sysVertical[i] = -1;
                }

                if(sysVertical[i] < 0f)
                    continue;

                path.lineTo(viewChartMarginLeft + bpData[i].index * interval, sysVertical[i]);
            }

            canvas.drawPath(path, paint);
        } else {
            canvas.drawPoint(viewChartMarginLeft + bpData[0].index * interval, sysVertical[0], paint);
        }
    }

    private void drawDiaWave(Canvas canvas) {
        float chartWidth = getWidth() - viewChartMarginLeft - viewChartMarginRight;

        // draw diastolic wave
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.chart_dia_line));
        paint.setStrokeWidth(10f);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // dia parameters
        float[] diaVertical = new float[bpData.length];
        float valRowBp;
        for(int i = 0;i<bpData.length;i++) {
            // A dia of -1 (the BpData default) marks a missing reading; y = -1 makes the drawing
            // loop skip it.
            if(bpData[i].dia < 0) {
                diaVertical[i] = -1;
            } else {
                // vertical value
                valRowBp = ((bpData[i].dia - minBpRow) * bpChartHeight / (maxBpRow - minBpRow));
                diaVertical[i] = bpChartHeight - valRowBp;
            }
        }

        float interval = chartWidth / (duration - 1);

        // draw wave form
        if(bpData.length > 1) {
            Path path = new Path();
            // The path starts at the first valid reading; later valid readings are joined over any
            // missing ones.
            boolean started = diaVertical[0] >= 0f;
            if(started)
                path.moveTo(viewChartMarginLeft + bpData[0].index * interval, diaVertical[0]);

            for (int i = 1; i < bpData.length; i++) {
                if(diaVertical[i] > getHeight()) {
                    diaVertical[i] = getHeight() + 1;
                } else if(diaVertical[i] < 0f) {
                    diaVertical[i] = -1;
                }

                if(diaVertical[i] < 0f)
                    continue;

                if(started) {
                    path.lineTo(viewChartMarginLeft + bpData[i].index * interval, diaVertical[i]);
                } else {
                    path.moveTo(viewChartMarginLeft + bpData[i].index * interval, diaVertical[i]);
                    started = true;
                }
            }

            canvas.drawPath(path, paint);
        } else {
            canvas.drawPoint(viewChartMarginLeft + bpData[0].index * interval, diaVertical[0], paint);
        }

        // vertical positions of the average values
        float valDia = ((avgDia - minBpRow) * bpChartHeight / (maxBpRow-minBpRow));
        float valYDia = bpChartHeight - valDia;
        float valSys = ((avgSys - minBpRow) * bpChartHeight / (maxBpRow-minBpRow));
        float valYSys = bpChartHeight - valSys;

        // draw average texts
        Paint paintVerticalLabel = new Paint();
        paintVerticalLabel.setColor(Color.DKGRAY);
        paintVerticalLabel.setTextAlign(Paint.Align.RIGHT);
        paintVerticalLabel.setTextSize(getResources().getDimensionPixelSize(R.dimen.avgTextFont));
        // This reduces to viewChartMarginLeft - avgTextMarginRight, so the right-aligned average
        // numbers end just left of the plot area, on the baseline of their dashed lines.
        float endX = getWidth() - viewChartMarginRight - chartWidth - avgTextMarginRight;
        canvas.drawText(String.valueOf(avgDia), endX, valYDia, paintVerticalLabel);
        canvas.drawText(String.valueOf(avgSys), endX, valYSys, paintVerticalLabel);
    }

    private void drawPulse(Canvas canvas) {
        float chartWidth = getWidth() - viewChartMarginLeft - viewChartMarginRight;

        // draw pulse bars
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // Thinner bars for spans over 30 days keep adjacent bars from merging.
        paint.setStrokeWidth(duration > 30 ? 6f : 10f);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // pulse parameters
        float[] pulseVertical = new float[bpData.length];
        float valRowBp;
        for(int i = 0;i<bpData.length;i++) {
            // Example: pulse 90 with a 270 px band gives 90*270/180 = 135, so the bar rises from
            // 840 to 570+135 = 705. A pulse of 200 gives 270-300 = -30, which is skipped below.
            valRowBp = ((bpData[i].pulse * pulseChartHeight) / maxPulseRow);
            pulseVertical[i] = pulseChartHeight - valRowBp;
        }

        float interval = chartWidth / (duration - 1);

        // draw pulse form
        for(int i=0;i<bpData.length; i++) {
            if(pulseVertical[i] < 0)
                continue;

            canvas.drawLine(viewChartMarginLeft + bpData[i].index * interval, bpChartHeight+pulseChartHeight,
                    viewChartMarginLeft + bpData[i].index * interval, bpChartHeight + pulseVertical[i], paint);
        }
    }

    private void drawBottomLine(Canvas canvas) {
        Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        float endX = getWidth() - globalViewMargin;
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setColor(Color.WHITE);
        paintLine.setStrokeWidth(5f);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        // Two lines: the bottom of the pulse band and the border between the BP area and the pulse
        // band.
        canvas.drawLine(bottomLineMarginLeft, bpChartHeight+pulseChartHeight, endX, bpChartHeight+pulseChartHeight, paintLine);
        canvas.drawLine(bottomLineMarginLeft, bpChartHeight, endX, bpChartHeight, paintLine);

        Paint paintVerticalLabel = new Paint();
        paintVerticalLabel.setColor(Color.WHITE);
        paintVerticalLabel.setTextSize(getResources().getDimensionPixelSize(R.dimen.avgTextFont));
        canvas.drawText(getContext().getString(R.string.pulse), globalViewMargin, bpChartHeight + pulseChartHeight - pulseLabelMarginBottom, paintVerticalLabel);
    }

    private void drawHorizontalLabels(Canvas canvas) {
        float chartWidth = getWidth() - viewChartMarginRight - viewChartMarginLeft;

        Paint paintMonth = new Paint();
        paintMonth.setColor(Color.DKGRAY);
        paintMonth.setTextAlign(Paint.Align.CENTER);
        paintMonth.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_label_font_size));
        paintMonth.setShadowLayer(1f, 1f, 1f, Color.GRAY);

        // init variables
        int fontSize = getResources().getDimensionPixelSize(R.dimen.chart_label_font_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.waveform_label_margin);
        float y = bpChartHeight + pulseChartHeight + margin + fontSize;
        // Labels fall on days 0, p, 2p, 3p and 4p+r, where p = (duration-1)/4 and r is the
        // remainder, so the last label is always day duration-1. Example: duration 30 gives p=7
        // and r=1, so days 0, 7, 14, 21 and 29.
        int perWeek = (duration-1) / 4;
        int perSun = (duration-1) % 4;

        float interval = chartWidth / (duration - 1);

        // draw 5 date labels, the last one on the final day
        for(int i = 0;i<5;i++) {
            // A fresh Calendar for each label keeps the day additions from piling up across
            // iterations.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);

            if(i == 4) {
                calendar.add(Calendar.DAY_OF_MONTH, ((perWeek * i) + perSun));
                canvas.drawText(new SimpleDateFormat("MM.dd").format(calendar.getTime()), viewChartMarginLeft + (((perWeek * i) + perSun) * interval), y, paintMonth);
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, (perWeek * i));
                canvas.drawText(new SimpleDateFormat("MM.dd").format(calendar.getTime()), viewChartMarginLeft + ((perWeek * i) * interval), y, paintMonth);
            }
        }
    }

    private void updateChartRowData() {
        // init row data
        minBpRow = 0;
        maxBpRow = 0;

        // Seeds the range from the first record. If its dia is missing (-1), the minBpRow < 0
        // check lets the first valid dia replace it.
        minBpRow = bpData[0].dia;  // init min row
        maxBpRow = bpData[0].sys;  // init max row

        int total_sys = 0, total_dia = 0, diaCount = 0;
        for(BpData data : bpData) {
            if(data.dia >= 0 && (minBpRow < 0 || data.dia < minBpRow))
                minBpRow = data.dia;

            if(data.sys > maxBpRow)
                maxBpRow = data.sys;

            total_sys += data.sys;
            if(data.dia >= 0) {
                total_dia += data.dia;
                diaCount++;
            }
        }

        // Padding keeps the extremes off the edges: dia min 70 and sys max 140 give a range of 40
        // to 160.
        minBpRow -= 30;
        maxBpRow += 20;

        // The systolic average counts every record; the diastolic average counts only valid
        // readings, and Math.max makes it 0 when there are none.
        avgSys = (int)(MathUtils.getFloatRoundingValue((total_sys / (float)bpData.length), 0));
        avgDia = (int)(MathUtils.getFloatRoundingValue((total_dia / (float)Math.max(diaCount, 1)), 0));
    }

    /**
     * set measure records
     * @param measureRecords => records
     * @param startDate => first date of the chart
     * @param duration => number of days shown
     */
    public void setMeasureRecord(ArrayList<MeasureRecord> measureRecords, Date startDate, int duration) {
        bpData = new BpData[measureRecords.size()];
        int totalCount = bpData.length;

        for(int i = 0; i<totalCount;i++) {
            // Fills bpData in reverse order of the list.
            MeasureRecord measureRecord = measureRecords.get(totalCount - 1 - i);
            Calendar tmpCal = Calendar.getInstance();
            tmpCal.setTime(measureRecord.getDate());

            // Whole days from startDate, truncated: a record 2 days and 5 hours later gets index
            // 2, and one 5 hours earlier also gets 0.
            int day = (int)((tmpCal.getTimeInMillis() - startDate.getTime()) / (1000 * 60 * 60 * 24));

            bpData[i] = new BpData(day, measureRecord.getSbp(), measureRecord.getDbp(), measureRecord.getHr(), measureRecord.getDate());
        }

        // Set before setData so that any redraw it triggers uses the new span and start.
        this.duration = duration;
        this.startDate = startDate;

        setData(bpData);
    }

    /**
     * One plotted point; a reading left at -1 means missing, which the diastolic line and range
     * code skip. The one-argument constructor leaves all readings missing.
     */
    public class BpData {
        public int index;
        public int sys = -1;
        public int dia = -1;
        public int pulse = -1;
        public Date date;

        public BpData(int id) {
            this.index = id;
        }

        public BpData(int id, int sys, int dia, int pulse, Date date) {
            this.index = id;
            this.sys = sys;
            this.dia = dia;
            this.pulse = pulse;
            this.date = date;
        }

        public void setData(int sys, int dia, int pulse, Date date) {
            this.sys = sys;
            this.dia = dia;
            this.pulse = pulse;
            this.date = date;
        }
    }
}
