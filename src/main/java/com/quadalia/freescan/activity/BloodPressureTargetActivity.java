/*
 * Screen for viewing and editing a target systolic/diastolic blood pressure. onStart fills the
 * target labels and chart from either an unsaved pick or the saved preferences. It then plots the
 * integer average of the records returned by getAverage7Days. The edit dialog writes a new pick
 * into tempTargetSys/tempTargetDia and the labels. onBackPressed saves whatever the labels show,
 * so the label text is what gets persisted.
 */
package com.quadalia.freescan.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.view.BloodPressureLevelView;
import com.quadalia.freescan.view.HeaderBar;

import java.util.ArrayList;

public class BloodPressureTargetActivity extends Activity{

    /**
     * Picker bounds, also used as the range a target must fall in before it is drawn on the chart.
     */
    private static final int MINIMUM_SYS = 60;
    private static final int MAXIMUM_SYS = 160;
    private static final int MINIMUM_DIA = 40;
    private static final int MAXIMUM_DIA = 100;

    private TextView labelTargetSys;
    private TextView labelTargetDia;

    private View btnSetTarget;
    private BloodPressureLevelView bloodPressureLevelView;

    private PreferenceHelper preferenceHelper;

    /**
     * Zero means nothing picked yet. These survive onStop/onStart, so an unsaved pick is still
     * shown when the screen comes back.
     */
    private int tempTargetSys = 0;
    private int tempTargetDia = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_target);
        initUI();
        preferenceHelper = PreferenceHelper.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        int targetSys = preferenceHelper.getTargetSys();
        int targetDia = preferenceHelper.getTargetDia();
        // Both temp values must be non-zero to win. For example, temp 140/90 over saved 130/85
        // charts 140/90, while temp 0/0 charts 130/85.
        boolean isTempTargetSet = tempTargetDia != 0 && tempTargetSys != 0;
        int chartSys = isTempTargetSet ? tempTargetSys : targetSys;
        int chartDia = isTempTargetSet ? tempTargetDia : targetDia;
        // Out-of-range values, such as a saved -1, leave the chart target unset.
        if(chartSys >= MINIMUM_SYS && chartSys <= MAXIMUM_SYS && chartDia >= MINIMUM_DIA && chartDia <= MAXIMUM_DIA){
            bloodPressureLevelView.setTarget(chartSys, chartDia);
        }

        if(isTempTargetSet){
            labelTargetSys.setText(String.valueOf(tempTargetSys));
            labelTargetDia.setText(String.valueOf(tempTargetDia));
        }else{
            // A saved value of -1 or below shows "--", which the dialog and onBackPressed both
            // treat as no value.
            labelTargetSys.setText(targetSys > -1 ? String.valueOf(targetSys) : "--");
            labelTargetDia.setText(targetDia > -1 ? String.valueOf(targetDia) : "--");
        }

        updateUI(MeasureRecordFilterUtil.getAverage7Days(MeasureRecordManager.getInstance().getAllRecords()));
    }

    private void initUI() {
        labelTargetSys = (TextView)findViewById(R.id.label_target_sys);
        labelTargetDia = (TextView)findViewById(R.id.label_target_dia);

        btnSetTarget = findViewById(R.id.btn_set_target);
        btnSetTarget.setOnClickListener(btnEditGroupOnClickListener);

        bloodPressureLevelView = (BloodPressureLevelView)findViewById(R.id.target_chart);
        initHeaderBar();

    }

    private void initHeaderBar() {
        HeaderBar headerBar = (HeaderBar)findViewById(R.id.header_bar);
        headerBar.setTitle(getResources().getString(R.string.blood_pressure_target));
        headerBar.addBackButton(this);
        headerBar.setLargeTitleEnabled(true);
    }

    private View.OnClickListener btnEditGroupOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BloodPressureTargetActivity.this);
            builder.setTitle(R.string.set_target_value);
            View view = LayoutInflater.from(BloodPressureTargetActivity.this).inflate(R.layout.dialog_edit_target,null);
            final NumberPicker pickerSys = (NumberPicker)view.findViewById(R.id.picker_sys);
            final NumberPicker pickerDia = (NumberPicker)view.findViewById(R.id.picker_dia);
            pickerSys.setMinValue(MINIMUM_SYS);
            pickerSys.setMaxValue(MAXIMUM_SYS);
            pickerDia.setMinValue(MINIMUM_DIA);
            pickerDia.setMaxValue(MAXIMUM_DIA);

            // Pickers start from the current label text. "--" is skipped because Integer.valueOf
            // would throw on it.
            String sys = labelTargetSys.getText().toString();
            if(sys != null && !sys.equals("--")){
                pickerSys.setValue(Integer.valueOf(sys));
            }
            String dia = labelTargetDia.getText().toString();
            if(dia != null && !dia.equals("--")){
                pickerDia.setValue(Integer.valueOf(dia));
            }
            builder.setView(view);
            // Confirming updates the temp fields, labels and chart but does not save; saving
            // happens only in onBackPressed. Cancel changes nothing.
            builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tempTargetSys = pickerSys.getValue();
                    tempTargetDia = pickerDia.getValue();
                    labelTargetSys.setText(String.valueOf(pickerSys.getValue()));
                    labelTargetDia.setText(String.valueOf(pickerDia.getValue()));

                    if(tempTargetSys >= MINIMUM_SYS && tempTargetSys <= MAXIMUM_SYS && tempTargetDia >= MINIMUM_DIA && tempTargetDia <= MAXIMUM_DIA){
                        bloodPressureLevelView.setTarget(tempTargetSys, tempTargetDia);
                    }
                }
            });
            builder.setNeutralButton(R.string.cancel,null);
            builder.show();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Labels still showing "--" leave the stored preference untouched.
        if(!labelTargetSys.getText().toString().equals("--")){
            preferenceHelper.setTargetSys(Integer.valueOf(labelTargetSys.getText().toString()));
        }
        if(!labelTargetDia.getText().toString().equals("--")){
            preferenceHelper.setTargetDia(Integer.valueOf(labelTargetDia.getText().toString()));
        }
    }
    /**
     * Sums are integer-divided by the record count. For example, sbp 120, 125 and 131 give 376/3 =
     * 125. Only the sbp and dbp averages reach the chart.
     */
    private void updateUI(ArrayList<MeasureRecord> recordList) {
        int highSYSA = 0;
        int lowDIAA = 0;
        int averagePulse = 0;
        int averageHrvLevel = 0;
        for (MeasureRecord item : recordList) {
            highSYSA += item.getSbp();
            lowDIAA += item.getDbp();
            averagePulse += item.getHr();
            averageHrvLevel += item.getHrvLevel();
        }

        int recordSize = recordList.size();
        // An empty list skips the chart update and so avoids dividing by zero.
        if(recordSize > 0) {
            bloodPressureLevelView.setCurrentRecord(highSYSA/recordSize, lowDIAA/recordSize);
        }
    }
}
