/*
 * Compound view that inflates a layout with a title, a horizontal unit label and a WaveformView,
 * then forwards setters to those children. Both constructors run initUI, which attaches the
 * inflated layout to this group and finds the children. Every setter depends on that lookup having
 * run first. Row count and sample data pass straight through to the WaveformView, which draws them
 * once laid out.
 */
package com.quadalia.freescan.view.waveform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalia.freescan.R;

public class WaveformGroup extends LinearLayout {

    private Context context;

    //UI
    private TextView labelTitle;
    private TextView labelUnit;
    private WaveformView viewWave;
    private TextView btnTitle;

    public WaveformGroup(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public WaveformGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    private void initUI() {
        // Passing this with attachToRoot true makes the layout's views children of this group, so
        // findViewById below searches them.
        LayoutInflater.from(context).inflate(R.layout.view_waveform, this, true);
        labelTitle = (TextView) findViewById(R.id.waveform_title);
        labelUnit = (TextView) findViewById(R.id.waveform_horizontal_unit);
        viewWave = (WaveformView) findViewById(R.id.view_grid);
        btnTitle = (TextView) findViewById(R.id.btn_waveform_title);
    }


    public void setTitle(String title) {
        // Visibility is forced on each time a title is set, whatever the layout first gave the
        // label.
        labelTitle.setVisibility(VISIBLE);
        labelTitle.setText(title);
    }

    public void setHorizontalUnit(String unit) {
        labelUnit.setText(unit);
    }

    public void setRow(int numRow) {
        viewWave.setNumRow(numRow);
    }

    public void setData(int[] data, int min, int max) {
        // min maps to the bottom border and max to the top; values outside are clamped just past
        // the borders.
        viewWave.setData(data, min, max);
    }

    public void setWaveColor(int color) {
        viewWave.setPaintWaveColor(color);
    }

}
