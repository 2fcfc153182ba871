/*
 * Edits or deletes one measurement reminder that is passed in through the intent. The schedule
 * from the intent is given to the edit view and is the same instance later passed to the alarm
 * model on save or delete, so whatever the view changes on it is what gets stored. Deleting goes
 * through a yes/no dialog, which is dismissed in onDestroy if it is still open.
 */
package com.quadalia.freescan.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.adapter.MeasurementScheduleAdapter;
import com.quadalia.freescan.alarm.AlarmDataModel;
import com.quadalia.freescan.models.MeasurementSchedule;
import com.quadalia.freescan.view.EditReminderView;

public class EditReminderActivity extends BaseActivity {

	private View mSaveButton;
	private View mDeleteButton;
	private AlarmDataModel mAlarmDataModel;
	private EditReminderView mEditRemiderView;
	/**
	 * Replaced in onCreate by the intent extra, which is null if the caller put no
	 * "measurement_schedule".
	 */
	private MeasurementSchedule mMeasurementSchedule = new MeasurementSchedule();
	private static final String TAG = EditReminderActivity.class.getSimpleName();
	private AlertDialog dialogDeleteEvent = null;
    private MeasurementScheduleAdapter measurementScheduleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_reminder);
		mMeasurementSchedule = getIntent().getParcelableExtra("measurement_schedule");
		initUI();
	}


	private void initUI() {
		mSaveButton = findViewById(R.id.btn_save);
		mDeleteButton = findViewById(R.id.btn_delete);
		mEditRemiderView = (EditReminderView) findViewById(R.id.view_reminder_edit);

		mSaveButton.setOnClickListener(mSaveButtonOnClickListener);
		mDeleteButton.setOnClickListener(mDeleteButtonOnClickListener);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		initToolbar(getString(R.string.header_edit_reminder), true);

		mAlarmDataModel = AlarmDataModel.getInstance(this);
		mEditRemiderView.setMeasurementSchedule(mMeasurementSchedule);
	}

	private View.OnClickListener mSaveButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FlurryAgent.logEvent("reminder_detail_edit");
			// Saves and closes with no further checks; the schedule saved is the instance the edit
			// view was given.
			mAlarmDataModel.editMeasurementSchedule(mMeasurementSchedule);
			finish();
		}
	};

	private View.OnClickListener mDeleteButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FlurryAgent.logEvent("reminder_detail_delete");
			showDeleteDialog(mMeasurementSchedule);
		}
	};

	private void showDeleteDialog(final MeasurementSchedule measurementSchedule) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_delete_reminder);
		// Only the yes button removes the reminder and closes the screen; no has a null listener,
		// so it only dismisses the dialog.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mAlarmDataModel.removeMeasurementSchedule(measurementSchedule);
				finish();
			}
		});

		builder.setNegativeButton(R.string.no, null);
		// Kept so onDestroy can dismiss a dialog that is still showing, which avoids leaking its
		// window when the activity goes away.
		dialogDeleteEvent = builder.show();
	}

	@Override
	protected void onDestroy() {
		if (dialogDeleteEvent != null && dialogDeleteEvent.isShowing()) {
			dialogDeleteEvent.dismiss();
		}
		dialogDeleteEvent = null;
		super.onDestroy();
	}

}
