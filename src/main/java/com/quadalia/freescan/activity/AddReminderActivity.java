/*
 * Collects one measurement schedule from an EditReminderView form and hands it to the
 * AlarmDataModel when the create button is tapped. It then closes without returning a result.
 */
package com.quadalia.freescan.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.alarm.AlarmDataModel;
import com.quadalia.freescan.view.EditReminderView;

/**
 * Add a new alarm
 */
public class AddReminderActivity extends BaseActivity {
    private static final String TAG = AddReminderActivity.class.getSimpleName();

    private EditReminderView editReminderView;
    private View createButton;
    private AlarmDataModel alarmDataModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        initToolbar(getString(R.string.header_add_reminder), true);
        initUI();
    }

    private void initUI() {
        createButton = findViewById(R.id.btn_create);
        createButton.setOnClickListener(btnCreateOnClickListener);
        editReminderView = (EditReminderView)findViewById(R.id.view_reminder_edit);

        // The model is fetched here in initUI, before any click can happen, because the create
        // listener calls it directly.
        alarmDataModel = AlarmDataModel.getInstance(this);
    }

    /**
     * As a field initialiser, this listener is built when the activity is constructed, so it
     * already exists when initUI attaches it in onCreate.
     */
    private View.OnClickListener btnCreateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.logEvent("reminder_establish");
            //create new reminder
            alarmDataModel.addMeasurementSchedule(editReminderView.getMeasurementSchedule());
            // Closes right after handing over the schedule, with no result set for the caller.
            finish();
        }
    };
}
