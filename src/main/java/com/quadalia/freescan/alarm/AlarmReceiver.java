/*
 * Reminder broadcasts come from the pending intents AlarmDataModel sets up and carry a schedule id
 * extra. The schedule is looked up in the shared model, and setAlarm is called again so each
 * reminder chains to its next time.
 */
package com.quadalia.freescan.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalia.freescan.NotificationHelper;
import com.quadalia.freescan.models.MeasurementSchedule;

/**
 * Shows a due reminder and arms its next time. After a reboot it arms all reminders again.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // On first use the model is built from the saved JSON, so the schedule list is present
        // even if no screen has loaded it yet.
        AlarmDataModel alarmDataModel = AlarmDataModel.getInstance(context);
        if (AlarmDataModel.ACTION_REMINDER_ALARM.equals(intent.getAction())) {
            // A missing extra falls back to INVALID_ID. A schedule removed after its alarm was set
            // is not found and gives null, so nothing is shown or re-armed.
            MeasurementSchedule measurementSchedule =
                    alarmDataModel.getMeasurementSchedule(intent.getLongExtra(AlarmDataModel.EXTRA_SCHEDULE_ID, MeasurementSchedule.INVALID_ID));
            if (measurementSchedule != null && measurementSchedule.isActivated) {
                NotificationHelper.showReminderNotification(context, measurementSchedule.scheduleName);
                // The alarm is one-shot (set or setExact), so the reminder repeats only because of
                // this call.
                alarmDataModel.setAlarm(measurementSchedule);
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            for (MeasurementSchedule measurementSchedule : alarmDataModel.getMeasurementSchedules()) {
                // When no next time is computed, setAlarm cancels instead of arming, so every
                // schedule goes through it.
                alarmDataModel.setAlarm(measurementSchedule);
            }
        }
    }
}
