/*
 * Draws blood pressure (systolic and diastolic) and pulse readings as two stacked, horizontally
 * scrollable line charts with tap selection. setData copies the records, rounds the axis limits in
 * calcLimit and, in tagDataByInterval, overwrites each record's ID with its slot: how many display
 * intervals it lies before the first record, which takes slot 0. onDraw maps slot k to x =
 * ViewWidth - (k * HorizontalGap + mViewportStart), so higher slots sit further left. onTouchEvent
 * turns drags into viewport shifts and short touches into a selection posted on the EventBus.
 * setStartDate stores a slot shift that the next onDraw turns into pixels, since the slot width is
 * only known there.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.event.BloodPressureDataSelectedEvent;
import com.quadalia.freescan.fragment.ChartFragment;
import com.quadalia.freescan.fragment.ChartFragmentBase;
import com.quadalia.freescan.util.DateFormatHelper;
import com.quadalia.freescan.models.MeasureRecord;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BloodPressureGraphView extends View {

    /**
     * Display interval codes accepted by setData. Each one fixes how long a slot is, how many
     * slots span the width (HorizontalParts) and which slots get an axis label. setData replaces
     * any value below 1 with DISPLAY_INTERVAL_HOUR.
     */
    public static final int DISPLAY_INTERVAL_HOUR = 1;
    public static final int DISPLAY_INTERVAL_SIX_HOUR = 2;
    public static final int DISPLAY_INTERVAL_DAY = 3;
    public static final int DISPLAY_INTERVAL_HALF_MONTH = 5;
    public static final int DISPLAY_INTERVAL_MONTH = 6;
    public static final int DISPLAY_INTERVAL_DAY_WEEK = 8;
    /**
     * Axis limits set by setDefaultRange when setData receives no records. Both ranges divide
     * evenly by the 8 and 4 steps onDraw uses: 80 / 8 = 10 and 20 / 4 = 5.
     */
    private static final int DEFAULT_MAX_PRESSURE = 140;
    private static final int DEFAULT_MIN_PRESSURE = 60;
    private static final int DEFAULT_MAX_HEART_RATE = 80;
    private static final int DEFAULT_MIN_HEART_RATE = 60;

    /**
     * Grid line counts. Labels go on every other line, so the pressure chart shows 5 values from
     * MAX down to MIN and the pulse chart shows 3.
     */
    private static final int BP_LINES = 9;
    private static final int PULSE_LINES = 5;

    static final long HOUR = 3600000;    // 1H = 3600s = 3600000ms
    static final long DAY = HOUR * 24;   // 1D = 24 * 3600s

    private String TAG = SystemData.TAG;
    /**
     * Fraction of a slot width kept as HorizontalBorder. With half a slot, a tap within half a
     * slot on either side of a point selects that point.
     */
    static final double BORDER_RATIO = 0.5;
    /**
     * Touch tracking for onTouchEvent. A last position of zero means no move has been recorded
     * since the last down, up or cancel.
     */
    protected float lastTouchEventX = 0;
    protected float lastTouchEventY = 0;
    /**
     * Sum of absolute x and y movement in pixels since the last up or cancel. Less than 2 dp at
     * release counts as a tap.
     */
    protected float totalMove = 0;
    protected boolean scrollingStarted = false;

    /**
     * Working copy of the records given to setData. Their IDs are overwritten with slot numbers,
     * and the last record is taken as the farthest slot when the viewport is bounded.
     */
    ArrayList<MeasureRecord> mData = new ArrayList<MeasureRecord>();

    // positions of the selected record's points
    float mSelDiaY;
    /**
     * Each position is reset to -1 at the start of onDraw. It is set only when a record in the
     * selected slot is drawn in the multi-record branch.
     */
    float mSelLineX;
    float mSelPulseX;
    float mSelPulseY;
    float mSelSysY;
    float selectedDiaX;
    float selectedSysX;

    private Paint paintHeader;
    private Paint paintRow;
    private Paint paintBoldRow;
    private Paint paintVerticalLabel;
    private Paint paintHorizontalLabel;
    private Paint paintDataLine;

    /**
     * The view height is split into VerticalParts rows of VerticalGap pixels each; onDraw resets
     * it to the portrait count on every frame.
     */
    double VerticalPartsPortrait = 30;
    double VerticalPartsLandscape = 31;
    /**
     * Number of slots across the width. tagDataByInterval sets it per display interval (35 for
     * days, 7 for day-week) and onDraw divides ViewWidth by it.
     */
    double HorizontalParts = 12;
    double VerticalParts = VerticalPartsPortrait;

    /**
     * Layout metrics recomputed at the start of every onDraw. They stay -1 until the first draw,
     * which is why setData checks HorizontalBorder before using it.
     */
    float ViewHeight = -1;
    float ViewWidth = -1;
    /**
     * Upper bound for mVerticalShift; a touch release snaps the shift either to 0 or to this
     * value.
     */
    float AdditionalHeight = 0;
    float HorizontalGap = -1;
    float HorizontalBorder = -1;
    float VerticalGap = -1;
    float VerticalBorder = -1;
    float TextShift = -1;

    /**
     * Vertical anchors in pixels, with y growing downward. BloodPressureVerticalEnd is the top of
     * the pressure grid and BloodPressureVerticalStart is its bottom line, where MIN_PRESSURE is
     * plotted. HeartRateVerticalStart is the pulse grid's bottom line, where MIN_HEART_RATE is
     * plotted.
     */
    float BloodPressureVerticalEnd = -1;
    float BloodPressureVerticalStart = -1;
    float HeartRateVerticalStart = -1;

    /**
     * Top of each grid, where the white label backgrounds and the y-axis labels start.
     */
    float BpVerticalLineStart = -1;
    float HrVerticalLineStart = -1;

    /**
     * Step to which calcLimit rounds all four limits outward.
     */
    float fBpInterval = 10;

    /**
     * Selected slot, compared with record IDs; any negative value means nothing is selected.
     */
    private int mDisplayInterval = DISPLAY_INTERVAL_DAY;
    private int mSelectedDataPosition = -1;
    /**
     * Calendar reused by onDraw and tagDataByInterval; every use overwrites its state.
     */
    private Calendar mCalendar = Calendar.getInstance();

    private float mSlop = 20;

    private Context mContext = null;

    /**
     * Pixel sizes read once from dimension resources in initMargin.
     */
    private int marginTopBpChart = 0;
    private int marginTopPulseChart = 0;
    private int verticalLabelWidth = 0;
    private int lineWidth = 0;
    private int pointRadius = 0;

    private float density;

    /**
     * Colours for each series and for the selection marker. Only the lengths of the two label
     * arrays are used: 14 and 8 rows of VerticalGap set the heights of the pressure and pulse
     * grids. The label text itself comes from the computed limits.
     */
    protected static final class BpViewConfig {
        static final int BLOOD_PRESSURE_LINE_COLOR = Color.argb(0x80, 0, 0, 0);;
        static final int SELECTION_LINE_COLOR = Color.argb(0x20, 255, 255, 255);
        static final int BP_SYS_LINE_COLOR = Color.rgb(0, 204, 187);
        static final int BP_DIA_LINE_COLOR = Color.rgb(24, 171, 239);
        static final int HR_LINE_COLOR = Color.rgb(179, 24, 172);
        static final int AlproColor = Color.argb(0, 255, 255, 255);
        static final String[] BLOOP_PRESSURE_LABELS = {"190", "180", "170", "160", "150", "140", "130", "120", "110", "100", "90", "80", "70", "60"};
        static final String[] HEART_RATE_LABELS = {"120", "110", "100", "90", "80", "70", "60", "50"};
    }

    /**
     * Horizontal viewport. mViewportStart is how far slot 0 sits left of the right edge, so
     * raising it moves every point left. onDraw clamps it into [ViewportMin, ViewportMax], which
     * prepareVisibleData sets so that neither the newest nor the oldest slot can be scrolled past
     * the horizontal centre.
     */
    private float StartUpBorder = 50;
    private float mViewportStart = StartUpBorder;
    /**
     * Pending shift in slots, set by setStartDate. onDraw applies it only when it is above zero,
     * then resets it to -1.
     */
    private float mViewportShiftParts = -1;
    private float ViewportMax = StartUpBorder;
    private float ViewportMin = -10000;
    /**
     * Vertical offset subtracted from every y in onDraw. onTouchEvent snaps it to 0 or
     * AdditionalHeight on release.
     */
    private float mVerticalShift = 0;

    /**
     * Axis limits. calcLimit replaces these extreme sentinels with rounded values, and
     * setDefaultRange replaces them with the defaults.
     */
    int MAX_PRESSURE = Integer.MIN_VALUE;
    int MIN_PRESSURE = Integer.MAX_VALUE;
    int MAX_HEART_RATE = Integer.MIN_VALUE;
    int MIN_HEART_RATE = Integer.MAX_VALUE;

    /**
     * Formatter shared by getTimeMark, setStartDate and getStartDate. The previous caller leaves a
     * different pattern, so each one applies its own pattern right before formatting or parsing.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

    /**
     * Runs the one-argument constructor first, then rebuilds the layout parameters from the
     * attribute set and repeats the paint and margin setup.
     */
    public BloodPressureGraphView(Context context, AttributeSet attrs) {
        this(context);

        int width = attrs.getAttributeIntValue("android", "layout_width", ViewGroup.LayoutParams.MATCH_PARENT);
        int height = attrs.getAttributeIntValue("android", "layout_height", ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        mContext = context;
        density = getResources().getDisplayMetrics().density;
        initPaint();
        initMargin();
        ADLog.d(TAG, "Device density=" + density);
    }

    /**
     * Fills the parent by default and loads the paints and pixel sizes from resources; onDraw
     * depends on both.
     */
    public BloodPressureGraphView(Context context) {
        super(context);
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mContext = context;
        density = getResources().getDisplayMetrics().density;
        initPaint();
        initMargin();
        ADLog.d(TAG, "Device density=" + density);
    }

    /**
     * Reads margins, label width, line width and point radius as pixel sizes, so the chart scales
     * with screen density.
     */
    private void initMargin() {
        marginTopBpChart = getResources().getDimensionPixelSize(R.dimen.chart_margin_top);
        marginTopPulseChart = getResources().getDimensionPixelSize(R.dimen.chart_margin_top_pulse);
        verticalLabelWidth = getResources().getDimensionPixelSize(R.dimen.chart_vertical_label_width);
        lineWidth = getResources().getDimensionPixelSize(R.dimen.chart_line_width);
        pointRadius = getResources().getDimensionPixelSize(R.dimen.chart_point_radius);
    }

    /**
     * Creates the reusable paints. Header text is left-aligned, y labels are right-aligned at
     * verticalLabelWidth, and time labels are centred on their slot. Even-numbered grid lines use
     * the light row paint and odd ones the darker paint. paintDataLine gets its colour and stroke
     * width in onDraw.
     */
    private void initPaint() {

        paintHeader = new Paint();
        paintHeader.setColor(Color.BLACK);
        paintHeader.setTextAlign(Paint.Align.LEFT);
        paintHeader.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_title_font_size));
        paintHeader.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        paintRow = new Paint();
        paintRow.setColor(Color.LTGRAY);
        paintRow.setStrokeWidth(2);

        paintBoldRow = new Paint();
        paintBoldRow.setColor(Color.GRAY);
        paintBoldRow.setStrokeWidth(2);

        paintVerticalLabel = new Paint();
        paintVerticalLabel.setColor(Color.DKGRAY);
        paintVerticalLabel.setTextAlign(Paint.Align.RIGHT);
        paintVerticalLabel.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_label_font_size));
        paintVerticalLabel.setShadowLayer(1f, 1f, 1f, Color.GRAY);


        paintHorizontalLabel = new Paint();
        paintHorizontalLabel.setColor(Color.DKGRAY);
        paintHorizontalLabel.setTextAlign(Paint.Align.CENTER);
        paintHorizontalLabel.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_label_font_size));
        paintHorizontalLabel.setShadowLayer(1f, 1f, 1f, Color.GRAY);

        paintDataLine = new Paint();
    }

    /**
     * Draws in a fixed order: layout metrics, pressure header and grid, pulse header and grid,
     * data, selection markers, time labels, and last the white-backed y labels, which cover any
     * data scrolled under the left edge. Worked layout: a 1080 x 1500 view with 35 slots gives
     * HorizontalGap = (int)(1080 / 35) = 30, HorizontalBorder = 15, VerticalGap = 1500 / 30 = 50,
     * VerticalBorder = 25 and TextShift = 12.5.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // show systolic/diastolic label
        ChartFragment.tvDia.setVisibility(View.VISIBLE);
        ChartFragment.tvSys.setVisibility(View.VISIBLE);

        ViewHeight = this.getHeight();
        ViewWidth = this.getWidth();

        VerticalParts = VerticalPartsPortrait;

        HorizontalGap = (int) (ViewWidth / HorizontalParts);
        HorizontalBorder = (int) (HorizontalGap * BORDER_RATIO);

        VerticalGap = (int) (ViewHeight / VerticalParts);
        VerticalBorder = (int) (VerticalGap * BORDER_RATIO);

        TextShift = VerticalBorder / 2;

        // A slot shift from setStartDate becomes pixels only here, once HorizontalGap is known. 3
        // slots with a 30 px gap set mViewportStart to -90, which puts slot 3 at the right edge.
        // The result is clamped further down like any drag.
        if (mViewportShiftParts > 0) {
            mViewportStart = mViewportShiftParts * HorizontalGap * -1;
            mViewportShiftParts = -1;
        }

        // Every y position starts from minus the vertical shift, so a positive shift moves both
        // charts up. The clamp below only takes effect on the next frame.
        float curr_y = 0 - mVerticalShift;
        if (mVerticalShift < 0) {
            mVerticalShift = 0;
        }
        if (mVerticalShift > AdditionalHeight) {
            mVerticalShift = AdditionalHeight;
        }

        // blood pressure header
        curr_y += VerticalGap;

        // The header baseline sits TextShift above the grid top, which is also where the selection
        // line starts.
        curr_y += marginTopBpChart;
        BloodPressureVerticalEnd = curr_y;
        canvas.drawText(getResources().getString(R.string.blood_pressure) + "(mmHg)", 0, curr_y - TextShift, paintHeader);


        // blood pressure grid
        // y axis lines
        BpVerticalLineStart = curr_y;

        int line_value_interval = Math.round((MAX_PRESSURE - MIN_PRESSURE) / 8);

        float bp_gap = BpViewConfig.BLOOP_PRESSURE_LABELS.length * VerticalGap / BP_LINES;
        for (int i = 1; i <= BP_LINES; i++) {
            float pos_y = (i * bp_gap + curr_y) - TextShift;
            // The odd lines carry the labels and use the darker paint.
            if (i % 2 == 0) {
                canvas.drawLine(0, pos_y, ViewWidth, pos_y, paintRow);
            } else {
                canvas.drawLine(0, pos_y, ViewWidth, pos_y, paintBoldRow);
            }
        }

        // Bottom line of the pressure grid. A reading v is plotted (v - MIN_PRESSURE) /
        // line_value_interval grid gaps above it.
        curr_y += BpViewConfig.BLOOP_PRESSURE_LABELS.length * VerticalGap;
        BloodPressureVerticalStart = curr_y - TextShift;

        // pulse header
        curr_y += VerticalBorder;

        // The space between the charts is VerticalBorder, plus the pulse margin, plus another half
        // border.
        curr_y += marginTopPulseChart;
        curr_y += VerticalBorder / 2;
        canvas.drawText(getResources().getString(R.string.pulse) + " (bpm)", 0, VerticalGap + curr_y - TextShift, paintHeader);

        // heart-rate grid
        // y axis lines
        curr_y += VerticalGap;
        HrVerticalLineStart = curr_y;

        // Pulse step. calcLimit makes the range a positive multiple of 20 split into 4 steps, so a
        // range of 60 to 80 gives 5 bpm per line and the labels 80, 70 and 60.
        int line_pulse_value_interval = Math.round((MAX_HEART_RATE - MIN_HEART_RATE) / (PULSE_LINES - 1));

        float hr_gap = BpViewConfig.HEART_RATE_LABELS.length * VerticalGap / PULSE_LINES;
        for (int i = 1; i <= PULSE_LINES; i++) {
            float pos_y = (i * hr_gap + curr_y) - TextShift;
            if (i % 2 == 0) {
                canvas.drawLine(0, pos_y, ViewWidth, pos_y, paintRow);
            } else {
                canvas.drawLine(0, pos_y, ViewWidth, pos_y, paintBoldRow);
            }
        }

        curr_y += BpViewConfig.HEART_RATE_LABELS.length * VerticalGap;
        HeartRateVerticalStart = curr_y - TextShift;

        // Returns every record unfiltered and recomputes the viewport bounds from the current
        // width, which is why the clamp follows this call.
        List<MeasureRecord> should_be_draw = prepareVisibleData();

        if (mViewportStart > ViewportMax)
            mViewportStart = ViewportMax;
        if (mViewportStart < ViewportMin)
            mViewportStart = ViewportMin;

        // The minimums are floats, so the y formulas divide in floating point. With MIN 80 and
        // step 10, a systolic value of 145 is plotted 6.5 gaps above the bottom line.
        float bp_min = MIN_PRESSURE;
        float hr_min = MIN_HEART_RATE;

        paintDataLine.setStrokeWidth(lineWidth);
        paintDataLine.setAntiAlias(true);

        // blood pressure
        float sbp_start_x = 0;
        float sbp_start_y = 0;
        float dbp_start_x = 0;
        float dbp_start_y = 0;
        // pulse
        float hr_start_x = 0;
        float hr_start_y = 0;

        // Starts above any slot, so no segment is drawn before the first record.
        int previous_tag = Integer.MAX_VALUE;

        // Selection positions are recomputed on every frame. -1 keeps the markers hidden unless
        // the selected slot is found.
        mSelLineX = -1;
        mSelPulseY = -1;
        mSelPulseX = -1;
        mSelDiaY = -1;
        selectedDiaX = -1;
        mSelSysY = -1;
        selectedSysX = -1;

        // A single record is drawn as three points at slot 0's position, with no segments. This
        // branch leaves mSelLineX at -1, so the large selection markers below are not drawn.
        if (should_be_draw.size() == 1) {
            MeasureRecord record = should_be_draw.get(0);

            sbp_start_x = ViewWidth - mViewportStart;
            float sbp_start_y1 = BloodPressureVerticalStart - ((record.getSbp() - bp_min) / line_value_interval) * bp_gap;
            dbp_start_x = ViewWidth - mViewportStart;
            dbp_start_y = BloodPressureVerticalStart - ((record.getDbp() - bp_min) / line_value_interval) * bp_gap;

            hr_start_x = ViewWidth - mViewportStart;
            hr_start_y = HeartRateVerticalStart - ((record.getHr() - hr_min) / line_pulse_value_interval) * hr_gap;

            paintDataLine.setColor(BpViewConfig.BP_SYS_LINE_COLOR);
            canvas.drawCircle(sbp_start_x, sbp_start_y1, pointRadius, paintDataLine);

            paintDataLine.setColor(BpViewConfig.BP_DIA_LINE_COLOR);
            canvas.drawCircle(dbp_start_x, dbp_start_y, pointRadius, paintDataLine);

            paintDataLine.setColor(BpViewConfig.HR_LINE_COLOR);
            canvas.drawCircle(hr_start_x, hr_start_y, pointRadius, paintDataLine);

            if (mSelectedDataPosition >= 0) {
                paintDataLine.setColor(BpViewConfig.SELECTION_LINE_COLOR);
                canvas.drawLine(sbp_start_x, BloodPressureVerticalEnd, sbp_start_x, HeartRateVerticalStart, paintDataLine);
            }


        } else if (should_be_draw.size() > 1) {
            // Each record after the first is joined to the previous one. The start variables hold
            // the previous record's position and are updated after the segment is drawn.
            for (int i = 0; i < should_be_draw.size(); i++) {
                MeasureRecord record = should_be_draw.get(i);
                // pos is the slot that tagDataByInterval wrote into the ID.
                int pos = record.getID();

                if (i != 0) {
                    float sbp_end_x = ViewWidth - ((pos * HorizontalGap) + mViewportStart);
                    float sbp_end_y = BloodPressureVerticalStart - ((record.getSbp() - bp_min) / line_value_interval) * bp_gap;
                    float dbp_end_x = ViewWidth - ((pos * HorizontalGap) + mViewportStart);
                    float dbp_end_y = BloodPressureVerticalStart - ((record.getDbp() - bp_min) / line_value_interval) * bp_gap;
                    float hr_end_x = ViewWidth - ((pos * HorizontalGap) + mViewportStart);
                    float hr_end_y = HeartRateVerticalStart - ((record.getHr() - hr_min) / line_pulse_value_interval) * hr_gap;

                    // A segment is skipped only when both of its ends lie left of the view. Every
                    // other segment is drawn, and the canvas clips whatever falls outside.
                    if ((sbp_start_x <= ViewWidth && sbp_start_x >= 0) || sbp_end_x >= 0 || (sbp_start_x > ViewWidth && sbp_end_x < 0)) {


                        // Records are joined only when the slot grows. Slots 0, 1, 1, 3 give the
                        // segments 0-1 and 1-3: the two readings in slot 1 are not joined to each
                        // other, and a drop in slot draws nothing.
                        if (previous_tag < record.getID()) {
                            paintDataLine.setColor(BpViewConfig.BP_SYS_LINE_COLOR);
                            canvas.drawLine(sbp_start_x, sbp_start_y, sbp_end_x, sbp_end_y, paintDataLine);

                            paintDataLine.setColor(BpViewConfig.BP_DIA_LINE_COLOR);
                            canvas.drawLine(dbp_start_x, dbp_start_y, dbp_end_x, dbp_end_y, paintDataLine);

                            paintDataLine.setColor(BpViewConfig.HR_LINE_COLOR);
                            canvas.drawLine(hr_start_x, hr_start_y, hr_end_x, hr_end_y, paintDataLine);
                        }
                    }
                }

                // This record becomes the start of the next segment whether or not a segment was
                // drawn.
                sbp_start_x = ViewWidth - ((pos * HorizontalGap) + mViewportStart);
                sbp_start_y = BloodPressureVerticalStart - ((record.getSbp() - bp_min) / line_value_interval) * bp_gap;
                dbp_start_x = ViewWidth - ((pos * HorizontalGap) + mViewportStart);
                dbp_start_y = BloodPressureVerticalStart - ((record.getDbp() - bp_min) / line_value_interval) * bp_gap;
                hr_start_x = ViewWidth - ((pos * HorizontalGap) + mViewportStart);
                hr_start_y = HeartRateVerticalStart - ((record.getHr() - hr_min) / line_pulse_value_interval) * hr_gap;

                previous_tag = record.getID();

                record.getDate();
                // Points are drawn only when the slot's x lies within the view width.
                if (sbp_start_x >= 0 && sbp_start_x <= ViewWidth) {
                    paintDataLine.setColor(BpViewConfig.BP_SYS_LINE_COLOR);
                    canvas.drawCircle(sbp_start_x, sbp_start_y, pointRadius, paintDataLine);
                    paintDataLine.setColor(BpViewConfig.BP_DIA_LINE_COLOR);
                    canvas.drawCircle(dbp_start_x, dbp_start_y, pointRadius, paintDataLine);
                    paintDataLine.setColor(BpViewConfig.HR_LINE_COLOR);
                    canvas.drawCircle(hr_start_x, hr_start_y, pointRadius, paintDataLine);
                }

                // Records whose slot equals the selection set the marker positions; when several
                // records share the slot, the last one in the list wins.
                if (mSelectedDataPosition >= 0 && mSelectedDataPosition == pos) {
                    float shift_x = 0;
                    float shift_y = 0;

                    selectedSysX = sbp_start_x - shift_x;
                    mSelSysY = sbp_start_y - shift_y;
                    selectedDiaX = dbp_start_x - shift_x;
                    mSelDiaY = dbp_start_y - shift_y;
                    mSelPulseX = hr_start_x - shift_x;
                    mSelPulseY = hr_start_y - shift_y;

                    mSelLineX = sbp_start_x;
                }

            }
        }

        // Markers appear only when the selected point's x is at or right of the left edge. Each
        // series gets a filled circle with a white ring inside it, and a translucent guide line
        // runs from the top of the pressure grid to the bottom of the pulse grid.
        if (mSelLineX >= 0) {

            int circleSize = getResources().getDimensionPixelSize(R.dimen.chart_select_point_radius);
            Paint paintSelectedCircle = new Paint();
            paintSelectedCircle.setAntiAlias(true);
            paintSelectedCircle.setStyle(Paint.Style.FILL);

            // Biggest BP SBP circle
            paintSelectedCircle.setColor(BpViewConfig.BP_SYS_LINE_COLOR);
            canvas.drawCircle(selectedSysX, mSelSysY, circleSize, paintSelectedCircle);

            // Biggest BP DBP circle
            paintSelectedCircle.setColor(BpViewConfig.BP_DIA_LINE_COLOR);
            canvas.drawCircle(selectedDiaX, mSelDiaY, circleSize, paintSelectedCircle);

            // Biggest HR circle
            paintSelectedCircle.setColor(BpViewConfig.HR_LINE_COLOR);
            canvas.drawCircle(mSelPulseX, mSelPulseY, circleSize, paintSelectedCircle);

            // Inner circle size and stroke width
            circleSize = getResources().getDimensionPixelSize(R.dimen.chart_select_point_inner_radius);

            paintSelectedCircle.setColor(Color.WHITE);
            paintSelectedCircle.setStyle(Paint.Style.STROKE);
            paintSelectedCircle.setStrokeWidth(getResources().getDimension(R.dimen.chart_select_point_inner_width));
            canvas.drawCircle(selectedSysX, mSelSysY, circleSize, paintSelectedCircle);
            canvas.drawCircle(selectedDiaX, mSelDiaY, circleSize, paintSelectedCircle);
            canvas.drawCircle(mSelPulseX, mSelPulseY, circleSize, paintSelectedCircle);

            paintDataLine.setColor(BpViewConfig.SELECTION_LINE_COLOR);
            canvas.drawLine(mSelLineX, BloodPressureVerticalEnd, mSelLineX, HeartRateVerticalStart, paintDataLine);
        }

        // draw horizontal time axis
        if (should_be_draw.size() > 0) {
            // use first one as benchmark
            MeasureRecord record = should_be_draw.get(0);
            // The first record's time anchors every label: slot p is labelled with the time p
            // intervals before it.
            mCalendar.setTime(record.getDate());
            long time = mCalendar.getTimeInMillis();

            // Lowest slot whose x is at or left of the right edge. mViewportStart -95 with 30 px
            // slots gives 95 / 30 = 3, plus 1 for the 5 px remainder, so slot 4, which sits at
            // ViewWidth - 25.
            int start_pos = 0;
            if (mViewportStart < 0) {
                start_pos = Math.abs((int) (mViewportStart / HorizontalGap));
                if (Math.abs(mViewportStart) - start_pos * HorizontalGap > 0) {
                    ++start_pos;
                }
            }

            paintDataLine.setColor(BpViewConfig.BLOOD_PRESSURE_LINE_COLOR);
            paintDataLine.setStrokeWidth(0);
            float time_mark_y = HeartRateVerticalStart + VerticalGap - TextShift;
            float date_mark_y = (VerticalGap + time_mark_y) - TextShift;

            // -1 for half-month and month; those branches compute their dates with the calendar
            // instead.
            long interval = getIntervalInMillis();

            // half month
            int lasted_half_month = mCalendar.get(Calendar.YEAR) * 12 + mCalendar.get(Calendar.MONTH);
            // lasted_half_month holds the first record's month index, year * 12 + month.
            // half_month_mark is 1 when that record's day falls in the first half of its month,
            // which decides whether slot 0 lands on day 1 or day 16.
            int lasted_day = mCalendar.get(Calendar.DATE);
            int half_days = mCalendar.getActualMaximum(Calendar.DATE) / 2;
            int half_month_mark = 0; // if 0 need minus 1 for every 2
            if (lasted_day <= half_days) {
                half_month_mark = 1;
            }


            // Runs from five slots right of start_pos through HorizontalParts slots, so labels for
            // slots just past the right edge are tried as well; only labels with x > 0 are drawn.
            for (int i = -5; i < HorizontalParts; i++) {
                int pos = start_pos + i;

                float start_x = ViewWidth - (pos * HorizontalGap + mViewportStart);

                // Half-month slots alternate between day 1 and day 16. With half_month_mark 1 and
                // month index m, slot 0 is day 1 of m, slot 1 day 16 of m - 1, slot 2 day 1 of m -
                // 1 and slot 3 day 16 of m - 2. With mark 0, slot 0 is day 16 of m and slot 1 is
                // day 1 of m.
                if (mDisplayInterval == DISPLAY_INTERVAL_HALF_MONTH) {
                    // Negative slots lie right of the first record, so the months count forward:
                    // with mark 1, slot -1 is day 16 of m and slot -2 is day 1 of m + 1.
                    if (pos < 0) {
                        int pos_month = lasted_half_month + (Math.abs(pos) + 1 - half_month_mark) / 2;
                        // The month index is split back into the year and Calendar's zero-based
                        // month, the form Calendar.set expects.
                        int mark_year = pos_month / 12;
                        int mark_month = pos_month % 12;
                        int mark_day = (((Math.abs(pos) + 1 + half_month_mark) * 15) + 1) % 30;

                        mCalendar.set(mark_year, mark_month, mark_day);
                    } else {
                        int pos_month = lasted_half_month - ((pos + half_month_mark) / 2);
                        int mark_year = pos_month / 12;
                        int mark_month = pos_month % 12;
                        int mark_day = (((Math.abs(pos + 1) + half_month_mark) * 15) + 1) % 30;

                        mCalendar.set(mark_year, mark_month, mark_day);
                    }
                } else if (mDisplayInterval == DISPLAY_INTERVAL_MONTH) {
                    // Month slots are day 1 of each month, counting forward for negative slots and
                    // back for positive ones.
                    if (pos < 0) {
                        int pos_month = lasted_half_month + (Math.abs(pos));
                        int mark_year = pos_month / 12;
                        int mark_month = pos_month % 12;
                        int mark_day = 1;

                        mCalendar.set(mark_year, mark_month, mark_day);
                    } else {
                        int pos_month = lasted_half_month - pos;
                        int mark_year = pos_month / 12;
                        int mark_month = pos_month % 12;
                        int mark_day = 1;

                        mCalendar.set(mark_year, mark_month, mark_day);
                    }
                } else {
                    // Fixed-length intervals: slot p is the first record's exact time minus p
                    // intervals, so in the day view slot 2 is 48 hours earlier.
                    long mark_time = time - (pos * interval);
                    mCalendar.setTimeInMillis(mark_time);
                }

                // getTimeMark returns null for slots that stay unlabelled, which is how each
                // interval thins out the axis.
                String time_mark = getTimeMark(mCalendar);
                if ((time_mark != null) && start_x > 0)
                    canvas.drawText(time_mark, start_x, date_mark_y, paintHorizontalLabel);
            }
        }

        // White backgrounds are drawn after the data, so lines scrolled under the left edge do not
        // cross the y labels.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // Vertical axis mmHg labels
        float ver_text_y = BpVerticalLineStart;

        // white background for label left side of blood pressure
        canvas.drawRect(0, ver_text_y, (float)getResources().getDimensionPixelSize(R.dimen.chart_vertical_label_group_width), (float)(ver_text_y + (9 * bp_gap - 1)), paint);

        for (int i = 0; i < 9; i++) {
            ver_text_y += bp_gap;
            if (i % 2 == 0) {
                int result = (int)MAX_PRESSURE - i * line_value_interval;
                canvas.drawText(String.valueOf(result), verticalLabelWidth, ver_text_y, paintVerticalLabel);
            }
        }

        // White background for labels left side of heart rate
        ver_text_y = HrVerticalLineStart;
        canvas.drawRect(0, ver_text_y, (float)(verticalLabelWidth + 10),(float)(ver_text_y + (5 * hr_gap - 1)), paint );

        for (int i = 0; i < 5; i++) {
            ver_text_y += hr_gap;
            if (i % 2 == 0) {
                int result = (int)MAX_HEART_RATE - i * line_pulse_value_interval;
                canvas.drawText(String.valueOf(result), verticalLabelWidth, ver_text_y, paintVerticalLabel);
            }
        }

    }

    /**
     * Only the horizontal component moves the viewport. Dragging 20 px right lowers mViewportStart
     * by 20, which moves every point 20 px right and brings older slots in from the left. The y
     * value is only logged.
     */
    private void onMoveGesture(float x, float y) {
        mViewportStart -= x;

        ADLog.d(TAG, "onMoveGesture, x=" + x + ", y=" + y + ", mVerticalShift=" + mVerticalShift);

        invalidate();
    }

    /**
     * Converts the tap x to a slot: offset = ViewWidth - mViewportStart - x + HorizontalBorder.
     * Slot k sits at ViewWidth - k * gap - mViewportStart and the border is half a gap, so
     * floor(offset / gap) gives k for taps within half a gap of it. Example: width 1080, start 15,
     * gap 30, tap at 1005: offset 75, and 75 / 30 = 2.5 gives slot 2, which sits at 1005.
     */
    private void onTapGesture(float x, float y) {
        ADLog.d(TAG, "onTapGesture, x=" + x + ", y=" + y);
        float offset = mViewportStart - ViewWidth + x - HorizontalBorder;
        offset = -offset;
        // A tap right of slot 0 gives a negative slot, which onDraw treats as no selection. The
        // slot is stored even when no record has it.
        mSelectedDataPosition = (int) Math.floor(offset / HorizontalGap);

        // need set who be selected
        for (MeasureRecord record : mData) {
            // Posts the first record found in the slot to the EventBus; when no record matches,
            // nothing is posted.
            if (record.getID() == mSelectedDataPosition) {

                EventBus.getDefault().post(new BloodPressureDataSelectedEvent(record));
                break;
            }
        }


        invalidate();
    }

    /**
     * A down event starts a drag and move events shift the viewport. An up event selects a slot if
     * the finger moved less than 2 dp, then snaps the vertical shift. A cancel event resets the
     * tracking without selecting. Every handled event triggers a redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        if (!handled) {
            // start scrolling
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                scrollingStarted = true;
                handled = true;
            }

            // action up - so if user just tap view and doesn't make scroll - view won't stay in "dragging" state forever
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                scrollingStarted = false;
                lastTouchEventX = 0;
                lastTouchEventY = 0;
                handled = true;
                float density = this.getResources().getDisplayMetrics().density;
                float moved_dp = totalMove / density;

                // The threshold is in dp, so it means the same on every density: with density 3, a
                // 5 px wobble is 1.67 dp and still counts as a tap.
                if (moved_dp < 2) {
                    onTapGesture(event.getX(), event.getY());
                }


                totalMove = 0;

                // Snaps the vertical shift to whichever end is nearer and shows the systolic and
                // diastolic labels only at the top position.
                if (mVerticalShift < AdditionalHeight / 2) {
                    mVerticalShift = 0;

                    // show systolic/diastolic label
                    ChartFragmentBase.tvDia.setVisibility(View.VISIBLE);
                    ChartFragmentBase.tvSys.setVisibility(View.VISIBLE);
                } else {
                    mVerticalShift = AdditionalHeight;

                    // hide systolic/diastolic label
                    ChartFragmentBase.tvDia.setVisibility(View.INVISIBLE);
                    ChartFragmentBase.tvSys.setVisibility(View.INVISIBLE);
                }

                ADLog.d(TAG, "mVerticalShift=" + mVerticalShift);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                scrollingStarted = false;
                lastTouchEventX = 0;
                lastTouchEventY = 0;
                totalMove = 0;
                handled = true;
            }
            // user is scrolling user
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if ((scrollingStarted)) {

                    // The first move after a reset only records a position, because zero stands
                    // for no previous point.
                    if (lastTouchEventX != 0) {
                        float x_move = event.getX() - lastTouchEventX;
                        float y_move = event.getY() - lastTouchEventY;

                        // check if vertical or horizontal movement
                        if (Math.abs(x_move) > Math.abs(y_move)) {
                            // The larger axis wins, so a mostly vertical drag leaves the viewport
                            // unchanged.
                            onMoveGesture(x_move, 0);
                        } else {
                            onMoveGesture(0, y_move);
                        }

                        // Movement on both axes adds to the tap threshold, whichever axis
                        // scrolled.
                        totalMove += Math.abs(x_move) + Math.abs(y_move);
                    }
                    lastTouchEventX = event.getX();
                    lastTouchEventY = event.getY();

                    handled = true;
                }
            }

            if (handled) {
                invalidate();
            }
        } else {
            scrollingStarted = false;
            lastTouchEventX = 0;
            lastTouchEventY = 0;
        }

        return handled;
    }

    /**
     * Sets the scroll bounds for the current width and returns the whole list; onDraw itself skips
     * off-screen points. Example: width 1080, gap 30 and a last record in slot 40 give ViewportMax
     * 540 and ViewportMin 540 - 1200 = -660, which places slot 40 at x = 540, the centre.
     */
    private List<MeasureRecord> prepareVisibleData() {

        ViewportMax = ViewWidth / 2;

        if (mData != null && mData.size() > 0) {
            ViewportMin = ViewportMax - mData.get(mData.size() - 1).getID() * HorizontalGap;
        } else {
            // With no data, the viewport can range from 0 to half the width.
            ViewportMin = 0;
        }
        return mData;
    }

    /**
     * Pressure limits come from the highest systolic and lowest diastolic values, and pulse limits
     * from the pulse extremes. Each limit is rounded outward to fBpInterval. The maximum is then
     * raised until the range is a positive multiple of 40 for pressure or 20 for pulse, so
     * onDraw's 8 and 4 steps divide it exactly.
     */
    private void calcLimit() {
        MAX_PRESSURE = Integer.MIN_VALUE;
        MIN_PRESSURE = Integer.MAX_VALUE;
        MAX_HEART_RATE = Integer.MIN_VALUE;
        MIN_HEART_RATE = Integer.MAX_VALUE;

        for (MeasureRecord record : mData) {
            if (record.getSbp() > MAX_PRESSURE)
                MAX_PRESSURE = record.getSbp();
            if (record.getDbp() < MIN_PRESSURE)
                MIN_PRESSURE = record.getDbp();
            if (record.getHr() > MAX_HEART_RATE)
                MAX_HEART_RATE = record.getHr();
            if (record.getHr() < MIN_HEART_RATE)
                MIN_HEART_RATE = record.getHr();
        }

        // for bp
        float interval = fBpInterval;

        float fMAX_PRESSURE = MAX_PRESSURE;
        float fMIN_PRESSURE = MIN_PRESSURE;

        float fMAX_HEART_RATE = MAX_HEART_RATE;
        float fMIN_HEART_RATE = MIN_HEART_RATE;

        // Example: a systolic maximum of 128 and a diastolic minimum of 81 round to 130 and 80.
        MAX_PRESSURE = (int) (Math.ceil(fMAX_PRESSURE / interval) * interval);
        MAX_HEART_RATE = (int) (Math.ceil(fMAX_HEART_RATE / interval) * interval);
        MIN_PRESSURE = (int) (Math.floor(fMIN_PRESSURE / interval) * interval);
        MIN_HEART_RATE = (int) (Math.floor(fMIN_HEART_RATE / interval) * interval);

        // Continuing the example: 130 - 80 = 50 is not a multiple of 40, so MAX becomes (50 / 40 +
        // 1) * 40 + 80 = 160. A range that is already 80 is kept.
        if ((MAX_PRESSURE - MIN_PRESSURE) % 40 != 0 || ((MAX_PRESSURE - MIN_PRESSURE) < 40)) {
            MAX_PRESSURE = ((MAX_PRESSURE - MIN_PRESSURE) / 40 + 1) * 40 + MIN_PRESSURE;
        }

        // A pulse range of 64 to 77 rounds to 60 to 80 and is kept. A lone pulse of 72 gives 70 to
        // 80, which is widened to 70 to 90.
        if ((MAX_HEART_RATE - MIN_HEART_RATE) % 20 != 0 || ((MAX_HEART_RATE - MIN_HEART_RATE) < 20)) {
            MAX_HEART_RATE = ((MAX_HEART_RATE - MIN_HEART_RATE) / 20 + 1) * 20 + MIN_HEART_RATE;
        }
    }

    /**
     * Writes a slot number into every record's ID, counted back from the first record, and sets
     * HorizontalParts for the interval. It reads mData.get(0), so it needs a non-empty list;
     * setData calls it only then. Records later than the first get slot 0 or below in the
     * fixed-length cases, and 0 in the month-based cases, which clamp.
     */
    private void tagDataByInterval() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mData.get(0).getDate());
        mData.get(0).setID(0);

        if (mDisplayInterval == DISPLAY_INTERVAL_HOUR) {
            HorizontalParts = 28;

            // hour need remove min/sec value
            calendar.setTime(mData.get(0).getDate());
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // The origin is the first record's time with minutes and seconds cleared; each
            // record's slot is the number of hours back from it, rounded up.
            long origin = calendar.getTimeInMillis();
            for (int i = 1; i < mData.size(); i++) {
                MeasureRecord record = mData.get(i);
                long time = record.getDate().getTime();
                long diff = origin - time;
                // diff % HOUR is positive only for partial hours behind the origin. 90 minutes
                // back gives quotient 1 plus 1, so slot 2; exactly 60 minutes gives slot 1. A
                // record later within the origin hour gets 0, because Java's division truncates
                // toward zero.
                long remainder = (diff % HOUR);
                long quotient = (long) (diff / HOUR);
                if (remainder > 0)
                    quotient += 1;
                record.setID((int) quotient);
            }
        }

        if (mDisplayInterval == DISPLAY_INTERVAL_SIX_HOUR) {
            HorizontalParts = 28;
            mData.get(0).getDate();
            mCalendar.setTime(mData.get(0).getDate());
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            // Floors the hour to the start of its six-hour block: 14:30 becomes 12:00.
            mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.get(Calendar.HOUR_OF_DAY) / 6 * 6);

            // hour need remove min/sec value
            long origin = mCalendar.getTime().getTime();
            for (int i = 1; i < mData.size(); i++) {
                MeasureRecord record = mData.get(i);
                long time = record.getDate().getTime();
                long diff = origin - time;
                long remainder = (diff % (HOUR * 6));
                long quotient = (long) (diff / (HOUR * 6));
                if (remainder > 0)
                    quotient += 1;
                record.setID((int) quotient);
            }

        } else if (mDisplayInterval == DISPLAY_INTERVAL_DAY) {
            HorizontalParts = 35;
            mData.get(0).getDate();
            mCalendar.setTime(mData.get(0).getDate());
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            long origin = mCalendar.getTime().getTime();
            for (int i = 1; i < mData.size(); i++) {
                MeasureRecord record = mData.get(i);
                long time = record.getDate().getTime();
                // Day slots count midnights from the first record's day. A reading at 10:00 the
                // day before lies 14 h back and rounds up to slot 1; a reading on the same day
                // keeps slot 0.
                long diff = origin - time;
                long remainder = (diff % DAY);
                long quotient = (long) (diff / DAY);
                if (remainder > 0)
                    quotient += 1;
                record.setID((int) quotient);
            }
        }

        // The origin index is 2 * (year * 12 + month), less 1 when the day is in the first half,
        // so each month covers two consecutive indices. Example: first record on day 20 of a
        // 31-day month (half is 15) with month index m gives 2m. A record on day 3 of m gives 2m -
        // 1, slot 1; one on day 20 of m - 1 gives 2m - 2, slot 2.
        if (mDisplayInterval == DISPLAY_INTERVAL_HALF_MONTH) {
            HorizontalParts = 24;
            int origin = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            origin *= 2;

            int origin_day = calendar.get(Calendar.DATE);
            int half_days = calendar.getActualMaximum(Calendar.DATE) / 2;
            if (origin_day <= half_days) {
                origin -= 1;
            }

            for (int i = 1; i < mData.size(); i++) {
                MeasureRecord record = mData.get(i);
                calendar.setTime(record.getDate());
                int half_month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
                half_month *= 2;
                int day = calendar.get(Calendar.DATE);
                half_days = calendar.getActualMaximum(Calendar.DATE) / 2;
                if (day <= half_days) {
                    half_month -= 1;
                }
                int pos = (origin - half_month);
                // Records in a later half-month than the first are clamped to slot 0.
                if (pos < 0) {
                    pos = 0;
                }
                record.setID(pos);
            }
        }

        // Day-week counts midnights the same way as the day view, but fits only 7 slots across the
        // width.
        if (mDisplayInterval == DISPLAY_INTERVAL_DAY_WEEK) {
            HorizontalParts = 7;
            calendar.setTime(mData.get(0).getDate());
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            long origin = calendar.getTimeInMillis();
            for (int i = 1; i < mData.size(); i++) {
                MeasureRecord record = mData.get(i);
                long time = record.getDate().getTime();
                long diff = origin - time;
                long remainder = (diff % DAY);
                long quotient = (long) (diff / DAY);
                if (remainder > 0)
                    quotient += 1;
                record.setID((int) quotient);
            }
        }

        // Month slots are the difference of year * 12 + month indices, clamped to 0 for later
        // months.
        if (mDisplayInterval == DISPLAY_INTERVAL_MONTH) {
            HorizontalParts = 14;
            int origin = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);

            for (int i = 1; i < mData.size(); i++) {
                MeasureRecord record = mData.get(i);
                calendar.setTime(record.getDate());
                int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
                int pos = (origin - month);
                if (pos < 0) {
                    pos = 0;
                }
                record.setID(pos);
            }
        }
    }

    /**
     * Length of one fixed slot in milliseconds. It is -1 for half-month, month and any other code,
     * because those slots vary in length.
     */
    private long getIntervalInMillis() {
        long interval = -1;
        if (mDisplayInterval == DISPLAY_INTERVAL_HOUR) {
            interval = HOUR;
        } else if (mDisplayInterval == DISPLAY_INTERVAL_SIX_HOUR) {
            interval = HOUR * 6;
        } else if (mDisplayInterval == DISPLAY_INTERVAL_DAY) {
            interval = DAY;
        } else if (mDisplayInterval == DISPLAY_INTERVAL_HALF_MONTH) {
            // nop
        } else if (mDisplayInterval == DISPLAY_INTERVAL_DAY_WEEK) {
            interval = DAY;
        }

        return interval;
    }

    /**
     * Returns the label text for one slot's time, or null to leave the slot blank; the interval
     * decides how sparse the labels are. The year-month-day, year-month and month-day patterns
     * come from DateFormatHelper.
     */
    private String getTimeMark(Calendar calendar) {
        String timeMark = null;
        String ymd = DateFormatHelper.getYearMonthDayFormat();
        String ym = DateFormatHelper.getYearMonthFormat();
        String md = DateFormatHelper.getMonthDayFormat();

        // Hourly view: midnight shows the year on the first day of the year and the month-day
        // otherwise. Other hours are labelled only at 4, 8, 12, 16 and 20, as H:00.
        if (mDisplayInterval == DISPLAY_INTERVAL_HOUR) {
            int day_of_year = calendar.get(Calendar.DAY_OF_YEAR);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour == 0) {
                if (day_of_year == 1) {
                    mDateFormat.applyPattern("yyyy");
                    timeMark = mDateFormat.format(calendar.getTime());
                } else {
                    mDateFormat.applyPattern(md);
                    timeMark = mDateFormat.format(calendar.getTime());
                }
            } else {
                if (hour % 4 == 0) {
                    timeMark = hour + ":00";
                }
            }
        } else if (mDisplayInterval == DISPLAY_INTERVAL_SIX_HOUR) {
            // Six-hour view: only the slot whose time falls between 0:00 and 5:59 is labelled, so
            // each day gets one label, with the full date on the first day of the year.
            int day_of_year = calendar.get(Calendar.DAY_OF_YEAR);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (day_of_year == 1 && (hour >= 0 && hour < 6)) {
                mDateFormat.applyPattern(ymd);
                timeMark = mDateFormat.format(calendar.getTime());
            } else if (hour >= 0 && hour < 6) {
                mDateFormat.applyPattern(md);
                timeMark = mDateFormat.format(calendar.getTime());
            }
        } else if (mDisplayInterval == DISPLAY_INTERVAL_DAY) {
            // Daily view: the year is shown on the first day of the year, then month-day on days
            // 1, 7, 13, 19 and 25. The test (day - 1) % 6 == 0 also matches 31, which is excluded.
            int day_of_year = calendar.get(Calendar.DAY_OF_YEAR);
            int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
            if (day_of_year == 1) {
                mDateFormat.applyPattern("yyyy");
                timeMark = mDateFormat.format(calendar.getTime());
            } else if (day_of_month == 1) {
                mDateFormat.applyPattern(md);
                timeMark = mDateFormat.format(calendar.getTime());
            } else if (((day_of_month - 1) % 6 == 0) && day_of_month != 31) {
                mDateFormat.applyPattern(md);
                timeMark = mDateFormat.format(calendar.getTime());
            }
        } else if (mDisplayInterval == DISPLAY_INTERVAL_HALF_MONTH) {
            // Half-month view: only slots before mid-month qualify, which in the draw loop are the
            // day-1 slots. Of those, January, May and September show year-month, and March, July
            // and November show the month number.
            int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
            int half_days = calendar.getActualMaximum(Calendar.DATE) / 2;
            if (day_of_month < half_days) {
                int month = calendar.get(Calendar.MONTH);
                if (month % 4 == 0) {
                    mDateFormat.applyPattern(ym);
                    timeMark = mDateFormat.format(calendar.getTime());
                } else if (month % 2 == 0) {
                    mDateFormat.applyPattern("M");
                    timeMark = mDateFormat.format(calendar.getTime());
                }
            }
        } else if (mDisplayInterval == DISPLAY_INTERVAL_DAY_WEEK) {
            // Day-week view labels every slot, with the year on the first day of the year.
            if (calendar.get(Calendar.DAY_OF_YEAR) == 1) {
                mDateFormat.applyPattern("yyyy");
                timeMark = mDateFormat.format(calendar.getTime());
            } else {
                mDateFormat.applyPattern(md);
                timeMark = mDateFormat.format(calendar.getTime());
            }
        } else if (mDisplayInterval == DISPLAY_INTERVAL_MONTH) {
            // Month view uses the same choice as half-month: year/MM for January, May and
            // September and the month number for March, July and November. Other months stay
            // blank.
            int month = calendar.get(Calendar.MONTH);

            mDateFormat.applyPattern("yyyy");
            if (month % 4 == 0) {
                mDateFormat.applyPattern("yyyy/MM");
                timeMark = mDateFormat.format(calendar.getTime());
            } else if (month % 2 == 0) {
                mDateFormat.applyPattern("M");
                timeMark = mDateFormat.format(calendar.getTime());
            }
        } else {
            // Unknown interval codes get an empty label, which draws nothing visible.
            timeMark = "";
        }

        return timeMark;
    }

    /************************/
    /* DATA AND INTERACTION */
    /************************/

    public void setData(List<MeasureRecord> data, int display_interval) {
        // Replaces the data and redraws. With records, the viewport returns to the newest end:
        // half a slot in from the right once laid out, otherwise StartUpBorder pixels. Limits are
        // computed before the slots are tagged. Without records, the default limits are used and
        // HorizontalParts keeps its last value. The selected slot is kept either way.
        mData.clear();
        mDisplayInterval = display_interval;
        if (mDisplayInterval < 1)
            mDisplayInterval = DISPLAY_INTERVAL_HOUR;
        if (data != null && data.size() > 0) {
            mViewportStart = (HorizontalBorder > 0) ? HorizontalBorder : StartUpBorder;
            mData.addAll(data);
            calcLimit();
            tagDataByInterval();
        } else {
            setDefaultRange();
        }

        invalidate();
    }

    private void setDefaultRange() {
        MAX_PRESSURE = DEFAULT_MAX_PRESSURE;
        MIN_PRESSURE = DEFAULT_MIN_PRESSURE;
        MAX_HEART_RATE = DEFAULT_MAX_HEART_RATE;
        MIN_HEART_RATE = DEFAULT_MIN_HEART_RATE;
    }

    /**
     * remove the selected data position
     */
    public void clearSelection() {
        mSelectedDataPosition = -1;
        invalidate();
    }

    /**
     * Set the current displayed date by give one
     *
     * @param str_start_date
     */
    public void setStartDate(String str_start_date) {
        // Parses the wanted date as yyyy/MM/dd HH:mm:ss and falls back to the current time when it
        // does not parse. It acts only while mViewportStart is above zero, as it is right after
        // setData, and only when the wanted date is not after the first record. The slot count is
        // stored for onDraw; a count of zero leaves the viewport unchanged, because onDraw applies
        // only positive counts.
        mDateFormat.applyPattern("yyyy/MM/dd HH:mm:ss");
        Date start_date;
        if (mData != null && !mData.isEmpty()) {
            if (mViewportStart <= 0) {
                // not need shift
            } else {
                try {
                    start_date = mDateFormat.parse(str_start_date);
                } catch (ParseException e) {
                    start_date = new Date();
                }

                Date date = mData.get(0).getDate();

                long diff = date.getTime() - start_date.getTime();
                if (diff >= 0) {
                    if (mDisplayInterval == DISPLAY_INTERVAL_HALF_MONTH) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // This half-month index is year * 24 + month * 2, plus 1 for days past half
                        // the month length. In a 30-day month, day 10 adds 0 and day 20 adds 1.
                        int newest_half_month = calendar.get(Calendar.YEAR) * 24 + calendar.get(Calendar.MONTH) * 2 + (calendar.get(Calendar.DATE) > calendar.getActualMaximum(Calendar.DATE) / 2 ? 1 : 0);
                        calendar.setTime(start_date);
                        int target_half_month = calendar.get(Calendar.YEAR) * 24 + calendar.get(Calendar.MONTH) * 2 + (calendar.get(Calendar.DATE) > calendar.getActualMaximum(Calendar.DATE) / 2 ? 1 : 0);
                        // The half-month shift is the index difference plus one. Newest on day 10
                        // of month m (index 2m) and a target on day 20 of m - 1 (index 2m - 1)
                        // give 2 slots.
                        mViewportShiftParts = (int) (newest_half_month - target_half_month + 1);
                    } else if (mDisplayInterval == DISPLAY_INTERVAL_MONTH) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        int newest_month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
                        calendar.setTime(start_date);
                        int target_month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
                        // The month shift is the plain month difference.
                        mViewportShiftParts = newest_month - target_month;
                    } else {
                        long interval = getIntervalInMillis();
                        // Fixed intervals truncate: in the day view, a wanted date 2 days 21 hours
                        // before the newest record shifts 2 slots.
                        long parts = diff / interval;
                        mViewportShiftParts = parts;
                    }
                    invalidate();
                }
            }
        }
    }

    /**
     * The reverse of setStartDate: turns the current viewport into a yyyy/MM/dd HH:mm:ss string.
     * With no data, or when mViewportStart is not negative, it returns the current time. Otherwise
     * it counts the whole slots scrolled, truncating, and steps back that many slots from the
     * first record.
     */
    public String getStartDate() {
        mDateFormat.applyPattern("yyyy/MM/dd HH:mm:ss");

        String str_start_date = "";
        if (mData != null && !mData.isEmpty()) {
            if (mViewportStart >= 0) {
                // not need shift
                str_start_date = mDateFormat.format(new Date());
            } else {

                Date date = mData.get(0).getDate();

                // Example: mViewportStart -95 with 30 px slots gives 3 slots.
                int parts = Math.abs((int) (mViewportStart / HorizontalGap));
                long wanted_time_millis = 0;
                if (mDisplayInterval == DISPLAY_INTERVAL_HALF_MONTH) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int half_month = calendar.get(Calendar.YEAR) * 24 + calendar.get(Calendar.MONTH) * 2 + (calendar.get(Calendar.DATE) > calendar.getActualMaximum(Calendar.DATE) / 2 ? 1 : 0);
                    // Inverts year * 24 + month * 2 + half. An even index maps to day 1 and an odd
                    // one to day 16 of its month, keeping the first record's time of day.
                    int target = half_month - parts;
                    calendar.set(Calendar.YEAR, target / 24);
                    calendar.set(Calendar.MONTH, (target % 24) / 2);
                    calendar.set(Calendar.DATE, (target % 2 == 0) ? 1 : 16);
                    wanted_time_millis = calendar.getTimeInMillis();
                } else if (mDisplayInterval == DISPLAY_INTERVAL_MONTH) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Steps back whole months, then moves to day 1.
                    calendar.add(Calendar.MONTH, -parts);
                    calendar.set(Calendar.DATE, 1);
                    wanted_time_millis = calendar.getTimeInMillis();
                } else {
                    long interval = getIntervalInMillis();
                    long interval_in_total = interval * parts;

                    // Fixed intervals: the first record's time minus parts intervals.
                    wanted_time_millis = date.getTime() - interval_in_total;
                }

                Date start_date = new Date(wanted_time_millis);
                str_start_date = mDateFormat.format(start_date);
            }
        } else {
            str_start_date = mDateFormat.format(new Date());
        }
        return str_start_date;
    }

}
