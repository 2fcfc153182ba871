/*
 * Draws a blood-pressure level chart: five nested rounded rectangles anchored at the graph's
 * bottom-left corner, with diastolic on the x axis and systolic on the y axis. Each rectangle is
 * colored by level, and optional dots mark a current reading and a target. The constructors load
 * the paints, fixed label sizes and the level list. onLayout derives the graph size from the view
 * size and enables redraws; setCurrentRecord and setTarget only invalidate after layout has
 * happened. Both axes start at 40 and end at the largest level value, 140 diastolic and 200
 * systolic, and every coordinate maps linearly into that range.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quadalia.freescan.R;

import java.util.ArrayList;

public class BloodPressureLevelView extends View{

    /**
     * False until the first layout; until then the graph sizes are zero, so the setters store
     * values without redrawing.
     */
    private boolean isOnLayout = false;
    private boolean drawAveragePoint = false;
    private boolean drawTargetPoint = false;

    private float   widthView;
    private float   heightView;
    private float   widthGraph;
    private float   heightGraph;


    private int     widthLabelHorizontal;
    private float   widthLabelVertical;
    private int     graphViewMargin;
    private float   markWidth;
    private float   markMargin;


    private int     averageSys;
    private int     averageDia;
    private int     targetSys;
    private int     targetDia;

    private Paint paintRoundRectangle;
    private Paint paintRoundRectangleStroke;
    private Paint paintPointCircle;


    private Resources resources;
    private ArrayList<LevelItem> levelItems = new ArrayList<>();

    /**
     * Index i of the three arrays describes one level, with the levels ordered smallest first.
     * initParameters walks RES_COLOR_LEVEL and indexes the other two arrays with it, so all three
     * must stay the same length. The last entries set the axis maxima.
     */
    private static final int[] LEVEL_DIA = new int[]{60,80,90,100, 140};
    private static final int[] LEVEL_SYS = new int[]{90,120,140,160,200 };
    private final static int[] RES_COLOR_LEVEL  = new int[]{ R.color.level_deep_green , R.color.level_light_green, R.color.level_yellow , R.color.level_pink , R.color.level_deep_red };

    private static final int MIN_SYS = 40;
    private static final int MAX_SYS = LEVEL_SYS[LEVEL_SYS.length-1];
    private static final int MIN_DIA = 40;
    private static final int MAX_DIA = LEVEL_DIA[LEVEL_DIA.length-1];

    /**
     * RANGE_SYS = 200 - 40 = 160 and RANGE_DIA = 140 - 40 = 100; every x and y mapping divides by
     * these.
     */
    private static final int RANGE_SYS = MAX_SYS-MIN_SYS;
    private static final int RANGE_DIA = MAX_DIA-MIN_DIA;

    public BloodPressureLevelView(Context context) {
        super(context);
        initPaint();
        initParameters();
    }


    public BloodPressureLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        initParameters();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        isOnLayout = true;
        initMeasuredParameters();
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shared 40/40 origin gets one tick below the x axis and one to the left of the y axis
        // before the level ticks are drawn.
        drawHorizontalLabel(widthLabelVertical,String.valueOf(MIN_SYS),canvas);
        drawVerticalLabel(graphViewMargin+heightGraph,String.valueOf(MIN_DIA),canvas);

        // Drawn from the largest level down, so each smaller rectangle paints over the larger ones
        // and stays visible. Each rectangle gets a white outline and ticks at its right edge
        // (diastolic limit) and its top edge (systolic limit).
        for(int i = levelItems.size()-1 ; i >= 0 ; i--) {
            LevelItem levelItem = levelItems.get(i);
            RectF  rect = calculateRect(levelItem);

            int level_round_size = resources.getDimensionPixelSize(R.dimen.level_graph_round_size);

            paintRoundRectangle.setColor(getResources().getColor(levelItem.resColor));
            canvas.drawRoundRect(rect,level_round_size,level_round_size,paintRoundRectangle);
            canvas.drawRoundRect(rect,level_round_size,level_round_size,paintRoundRectangleStroke);

            drawHorizontalLabel(rect.right,String.valueOf(levelItem.levelDia),canvas);
            drawVerticalLabel(rect.top,String.valueOf(levelItem.levelSys),canvas);
        }


        if (drawAveragePoint) {
            drawCurrentPoint(averageSys,averageDia,canvas);
        }
        if (drawTargetPoint) {
            drawTargetPoint(targetSys,targetDia,canvas);
        }
    }

    public void setCurrentRecord (int sys,int dia) {
        averageSys = sys;
        averageDia = dia;
        drawAveragePoint = true;
        if (isOnLayout)
            invalidate();
    }

    public void setTarget(int sys,int dia) {
        targetSys = sys;
        targetDia = dia;
        drawTargetPoint = true;
        if (isOnLayout)
            invalidate();
    }

    private void drawCurrentPoint(int sys,int dia, Canvas canvas){
        // Example on a 500x320 graph: dia 90 gives (90-40)*500/100 = 250 px right of the label
        // column, and sys 120 gives 320 - 80*320/160 = 160, halfway up, plus the top margin.
        // Out-of-range values are not clamped and land outside the graph.
        float x = (dia-MIN_DIA)*widthGraph/RANGE_DIA + widthLabelVertical;
        float y = heightGraph - (sys-MIN_SYS)*heightGraph/RANGE_SYS + graphViewMargin;
        paintPointCircle.setColor(Color.GRAY);
        canvas.drawCircle(x,y,getResources().getDimensionPixelSize(R.dimen.level_circle_out_radius),paintPointCircle);
        paintPointCircle.setColor(Color.WHITE);
        canvas.drawCircle(x,y,getResources().getDimensionPixelSize(R.dimen.level_circle_in_radius),paintPointCircle);
    }

    private void drawTargetPoint(int sys,int dia, Canvas canvas) {
        float x = (dia-MIN_DIA)*widthGraph/RANGE_DIA + widthLabelVertical;
        float y = heightGraph - (sys-MIN_SYS)*heightGraph/RANGE_SYS + graphViewMargin;
        // Uses the same mapping as drawCurrentPoint; only the outer ring color differs (the
        // purple_main resource instead of gray).
        paintPointCircle.setColor(getResources().getColor(R.color.purple_main));
        canvas.drawCircle(x,y,getResources().getDimensionPixelSize(R.dimen.level_circle_out_radius),paintPointCircle);
        paintPointCircle.setColor(Color.WHITE);
        canvas.drawCircle(x,y,getResources().getDimensionPixelSize(R.dimen.level_circle_in_radius),paintPointCircle);
    }

    /**
     * Spans from the graph's left edge and bottom out to the level's diastolic and systolic
     * limits. For level 120/80 on a 500x320 graph, w = 40*500/100 = 200 and h = 80*320/160 = 160.
     */
    private RectF calculateRect(LevelItem levelItem) {
        float w = (levelItem.levelDia-MIN_DIA)*widthGraph/RANGE_DIA;
        float h = (levelItem.levelSys-MIN_SYS)*heightGraph/RANGE_SYS;
        return new RectF(widthLabelVertical, heightGraph-h+graphViewMargin, widthLabelVertical+w, heightGraph+graphViewMargin);
    }

    /**
     * The tick starts markMargin below the graph bottom and is markWidth long. The centered text's
     * baseline sits one more margin plus one font size below the tick.
     */
    private void drawHorizontalLabel(float horizontal,String label,Canvas canvas){
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setAntiAlias(true);
        float y = heightGraph+graphViewMargin;
        y += markMargin;
        canvas.drawLine(horizontal,y,horizontal,y+markWidth,paint);

        y+=markWidth;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.level_label_font_size));
        canvas.drawText(label,horizontal,y+markMargin+resources.getDimensionPixelSize(R.dimen.level_label_font_size),paint);
    }

    /**
     * The tick extends leftward from markMargin left of the graph edge. The right-aligned text
     * ends after markWidth and three margins in all, and its baseline is lowered by half the font
     * size minus 5 px to sit roughly level with the tick.
     */
    private void drawVerticalLabel(float vertical,String label,Canvas canvas){
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setAntiAlias(true);

        float x = widthLabelVertical;
        x -= markMargin;
        canvas.drawLine(x, vertical,x-markWidth,vertical,paint);

        x -= markWidth;
        x -= markMargin;
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.level_label_font_size));
        canvas.drawText(label,x-markMargin,vertical+resources.getDimensionPixelSize(R.dimen.level_label_font_size)/2-5,paint);
    }


    private void initPaint() {
        paintRoundRectangle = new Paint();
        paintRoundRectangle.setStyle(Paint.Style.FILL);
        paintRoundRectangle.setAntiAlias(true);

        paintRoundRectangleStroke = new Paint();
        paintRoundRectangleStroke.setStyle(Paint.Style.STROKE);
        paintRoundRectangleStroke.setColor(Color.WHITE);
        paintRoundRectangleStroke.setAntiAlias(true);
        paintRoundRectangleStroke.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.level_stroke_width));

        paintPointCircle = new Paint();
        paintPointCircle.setAntiAlias(true);
        paintPointCircle.setStyle(Paint.Style.FILL);
    }

    private void  initParameters() {
        resources = getResources();
        widthLabelVertical = resources.getDimensionPixelSize(R.dimen.level_width_label_vertical);
        widthLabelHorizontal = resources.getDimensionPixelSize(R.dimen.level_width_label_horizontal);
        // The graph's top edge is offset by half the label font size, leaving room for the top
        // label, which is drawn around that edge.
        graphViewMargin = resources.getDimensionPixelSize(R.dimen.level_label_font_size)/2;

        // Builds the levels in array order, smallest first, which the reverse loop in onDraw
        // relies on.
        for(int i = 0 ; i < RES_COLOR_LEVEL.length ; i++) {
            LevelItem levelItem = new LevelItem(RES_COLOR_LEVEL[i],LEVEL_SYS[i],LEVEL_DIA[i]);
            levelItems.add(levelItem);
        }

        markWidth = resources.getDimensionPixelSize(R.dimen.level_indicator_width);
        markMargin  = resources.getDimensionPixelSize(R.dimen.level_indicator_margin);
    }

    /**
     * The width loses the label column on the left and widthLabelHorizontal on the right. The
     * height loses widthLabelHorizontal at the bottom for the x labels and graphViewMargin at the
     * top.
     */
    private void initMeasuredParameters() {
        widthView = getWidth();
        heightView = getHeight();
        widthGraph = widthView-widthLabelVertical-widthLabelHorizontal;
        heightGraph = heightView-widthLabelHorizontal-graphViewMargin;
    }

    /**
     * Holds one level's color resource id and its systolic and diastolic limits.
     */
    class LevelItem {
        public  int resColor;
        public int levelSys;
        public int levelDia;

        public LevelItem (int resColor,int levelSys,int levelDia) {
            this.resColor = resColor;
            this.levelSys = levelSys;
            this.levelDia = levelDia;
        }
    }
}
