package com.quadalia.freescan.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.quadalia.freescan.models.MeasurementSchedule;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The measurement reminders. They are kept as JSON in their own preferences file; every active
 * one has an AlarmManager alarm that AlarmReceiver gets at its next time. Each change is saved,
 * re-arms the alarm and is announced with ACTION_UPDATE_SCHEDULE.
 */
public class AlarmDataModel {
    public static final String ACTION_UPDATE_SCHEDULE = "com.quadalia.freescan.ACTION_UPDATE_SCHEDULE";
    public static final String ACTION_REMINDER_ALARM = "com.quadalia.freescan.ACTION_REMINDER_ALARM";
    public static final String EXTRA_SCHEDULE_ID = "schedule_id";

    private static final String PREFERENCES_FILE = "freescan.alarm.pref";
    private static final String PREF_SCHEDULES = "pref_measurement_schedules";

    private static AlarmDataModel instance;
    private final Context context;
    private final SharedPreferences sharedPreferences;
    /**
     * The adapters keep this very list, so it is changed in place and never replaced.
     */
    private final ArrayList<MeasurementSchedule> measurementSchedules = new ArrayList<>();

    private AlarmDataModel(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(PREF_SCHEDULES, null);
        if (json != null) {
            measurementSchedules.addAll(Arrays.asList(new Gson().fromJson(json, MeasurementSchedule[].class)));
        }
    }

    public static synchronized AlarmDataModel getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmDataModel(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<MeasurementSchedule> getMeasurementSchedules() {
        return measurementSchedules;
    }

    public MeasurementSchedule getMeasurementSchedule(long id) {
        for (MeasurementSchedule measurementSchedule : measurementSchedules) {
            if (measurementSchedule.id == id) {
                return measurementSchedule;
            }
        }
        return null;
    }

    /**
     * The new schedule gets the next free id (ids start at 1).
     */
    public void addMeasurementSchedule(MeasurementSchedule measurementSchedule) {
        long id = 0;
        for (MeasurementSchedule schedule : measurementSchedules) {
            id = Math.max(id, schedule.id);
        }
        measurementSchedule.id = id + 1;
        measurementSchedules.add(measurementSchedule);
        setAlarm(measurementSchedule);
        saveAndNotify();
    }

    /**
     * Replaces the stored schedule with the same id, e.g. a copy the edit screen got as a Parcel.
     */
    public void editMeasurementSchedule(MeasurementSchedule measurementSchedule) {
        MeasurementSchedule stored = getMeasurementSchedule(measurementSchedule.id);
        if (stored != null) {
            measurementSchedules.set(measurementSchedules.indexOf(stored), measurementSchedule);
            setAlarm(measurementSchedule);
            saveAndNotify();
        }
    }

    public void removeMeasurementSchedule(MeasurementSchedule measurementSchedule) {
        MeasurementSchedule stored = getMeasurementSchedule(measurementSchedule.id);
        if (stored != null) {
            measurementSchedules.remove(stored);
            getAlarmManager().cancel(getAlarmIntent(measurementSchedule.id));
            saveAndNotify();
        }
    }

    /**
     * Arms the schedule's alarm for its next time, or cancels it when the schedule is off.
     */
    public void setAlarm(MeasurementSchedule measurementSchedule) {
        long alarmTime = measurementSchedule.calculateNextAlarmTime();
        PendingIntent alarmIntent = getAlarmIntent(measurementSchedule.id);
        AlarmManager alarmManager = getAlarmManager();
        if (alarmTime == MeasurementSchedule.INVALID_ID) {
            alarmManager.cancel(alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
        }
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getAlarmIntent(long id) {
        Intent intent = new Intent(ACTION_REMINDER_ALARM).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_SCHEDULE_ID, id);
        return PendingIntent.getBroadcast(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void saveAndNotify() {
        sharedPreferences.edit().putString(PREF_SCHEDULES, new Gson().toJson(measurementSchedules)).apply();
        context.sendBroadcast(new Intent(ACTION_UPDATE_SCHEDULE));
    }
}
