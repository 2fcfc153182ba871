package com.quadalia.freescan.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import com.quadalia.freescan.models.MeasurementSchedule;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {
    private Application application;
    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() {
        // the model is a process-wide singleton; each test is a fresh process
        ReflectionHelpers.setStaticField(AlarmDataModel.class, "instance", null);
        application = RuntimeEnvironment.getApplication();
        alarmManager = shadowOf((AlarmManager) application.getSystemService(AlarmManager.class));
    }

    private MeasurementSchedule addWednesdayReminder() {
        MeasurementSchedule schedule = new MeasurementSchedule();
        schedule.hourOfDay = 7;
        schedule.minutes = 30;
        schedule.scheduleName = "Morning pressure";
        schedule.daysOfWeek.setDayBit(2, true); // Monday is bit 0
        AlarmDataModel.getInstance(application).addMeasurementSchedule(schedule);
        return schedule;
    }

    @Test
    public void addedReminderIsArmedStoredAndAnnouncedAndSwitchingItOffCancelsIt() {
        long now = System.currentTimeMillis();
        MeasurementSchedule schedule = addWednesdayReminder();

        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.peekNextScheduledAlarm();
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.WEDNESDAY, alarmTime.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, alarmTime.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, alarmTime.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 7 * 24 * 3600 * 1000L);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmDataModel.ACTION_UPDATE_SCHEDULE, lastBroadcast().getAction());

        // what the next start of the app reads back
        ReflectionHelpers.setStaticField(AlarmDataModel.class, "instance", null);
        AlarmDataModel reloaded = AlarmDataModel.getInstance(application);
        assertEquals(1, reloaded.getMeasurementSchedules().size());
        MeasurementSchedule stored = reloaded.getMeasurementSchedules().get(0);
        assertEquals(schedule.id, stored.id);
        assertEquals("Morning pressure", stored.scheduleName);
        assertTrue(stored.daysOfWeek.getDayBit(2));

        // the edit screen saves a Parcel copy
        Parcel parcel = Parcel.obtain();
        stored.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MeasurementSchedule copy = MeasurementSchedule.CREATOR.createFromParcel(parcel);
        copy.isActivated = false;
        reloaded.editMeasurementSchedule(copy);
        assertNull(alarmManager.peekNextScheduledAlarm());
        assertEquals(1, reloaded.getMeasurementSchedules().size());

        copy.isActivated = true;
        reloaded.editMeasurementSchedule(copy);
        assertEquals(alarm.getTriggerAtMs(), alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
        reloaded.removeMeasurementSchedule(copy);
        assertNull(alarmManager.peekNextScheduledAlarm());
        assertTrue(reloaded.getMeasurementSchedules().isEmpty());
    }

    private Intent lastBroadcast() {
        List<Intent> intents = shadowOf(application).getBroadcastIntents();
        return intents.get(intents.size() - 1);
    }
}
