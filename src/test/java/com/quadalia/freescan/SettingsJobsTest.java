/*
 * These tests drive settings jobs through the app's screens under native graphics, so bitmaps hold
 * real pixels and the uploaded photo can be checked by color. They cover profile name, ID and
 * photo edits with their server copy and refusals, a reminder's whole life against the shadowed
 * AlarmManager, and the update notes with feedback, FAQ and about. openSettings stores Home in the
 * home field, and row clicks views in that Home, so openSettings must run before row. dialog idles
 * before reading the latest dialog, and ok presses the positive button of either AlertDialog
 * class.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import com.gxz.library.view.SwipeMenuLayout;
import com.quadalia.freescan.activity.AboutUsActivity;
import com.quadalia.freescan.alarm.AlarmDataModel;
import com.quadalia.freescan.activity.AddReminderActivity;
import com.quadalia.freescan.activity.CriticalUpdateActivity;
import com.quadalia.freescan.activity.EditReminderActivity;
import com.quadalia.freescan.activity.ExclusionClauseActivity;
import com.quadalia.freescan.activity.FaqActivity;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.activity.ProfileActivity;
import com.quadalia.freescan.activity.ReminderActivity;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileFinishEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdEvent;
import com.quadalia.freescan.event.cloud.friend.CloudSearchUserIdFinishEvent;
import com.quadalia.freescan.util.AppPreferences;
import com.quadalia.freescan.util.BitmapUtil;
import com.quadalia.freescan.view.dialog.TimePickerDialog;
import com.quadalia.freescan.vo.FriendDetailVo;
import com.quadalia.freescan.vo.FriendVo;
import com.soundcloud.android.crop.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings jobs: profile, reminders, feedback, FAQ, about and the critical-update notes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest extends ScreenTestBase {

    /**
     * Set by openSettings and used by row and the later clicks; it is null until openSettings
     * runs.
     */
    private HomeActivity home;

    /** Home with its settings tab tapped. */
    private void openSettings() throws Exception {
        home = open(HomeActivity.class);
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        idle();
    }

    /** Taps a settings row and opens the screen it starts. */
    private Activity row(int id) throws Exception {
        home.findViewById(id).performClick();
        return next();
    }

    private static Dialog dialog() {
        // Idles first so a dialog posted by the last click is shown before it is read; the result
        // can be null when none was shown.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog dialog) {
        // The framework and support AlertDialog classes have no common type with getButton, so
        // each is cast on its own; any other dialog type fails the cast.
        View button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        idle();
    }

    /** Signs up and in, then opens the profile from the settings tab. */
    private ProfileActivity profileOf(String email) throws Exception {
        signUpAndLogIn(email);
        openSettings();
        return (ProfileActivity) row(R.id.preference_profile);
    }

    private static void editName(ProfileActivity profile, String name) {
        profile.findViewById(R.id.profile_edit_name).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.input_username)).setText(name);
        ok(dialog);
    }

    private static void editId(ProfileActivity profile, String id) {
        // The ID edit button must be visible before an ID is set; once an ID is saved it is
        // hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_edit_id).getVisibility());
        profile.findViewById(R.id.profile_edit_id).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(id);
        ok(dialog);
        ok(dialog()); // confirms: the ID can be set once only
    }

    @Test
    public void profileNameIdAndPhotoAreSavedToTheCloudAndShown() throws Exception {
        ProfileActivity profile = profileOf("ann@example.com");
        editName(profile, "Ann Lee");
        idleUntil(() -> text(profile, R.id.profile_name).equals("Ann Lee"));
        editId(profile, "ann7");
        idleUntil(() -> text(profile, R.id.profile_user_id).equals("ann7"));
        // An ID can only be set once, so its edit button is hidden after saving.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.profile_edit_id).getVisibility());

        profile.findViewById(R.id.profile_icon).performClick();
        ((ListView) shadowOf((android.app.AlertDialog) dialog()).getView()).performItemClick(null, 1, 1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(profile.getCacheDir(), "gallery.png");
        // A 300x240 solid red PNG is written to the cache and returned as the picked file's URI.
        Bitmap red = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The profile then starts the crop screen, which is built from that intent and driven by
        // hand.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the crop frame is up
        cropScreen.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        idleUntil(cropScreen::isFinishing);
        // The crop result is handed back to the profile as Android would on return.
        shadowOf(profile).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        ImageView icon = (ImageView) profile.findViewById(R.id.profile_icon);
        // The shown icon is expected at 200 pixels wide once the profile has scaled the cropped
        // picture.
        idleUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 200);

        // The profile is read back from the cloud by the new ID, as another user's search would
        // see it.
        FriendDetailVo cloud = post(new CloudSearchUserIdEvent(account().getAccessToken(), "ann7"),
                CloudSearchUserIdFinishEvent.class).getHttpResponseUserIdVo().getData();
        assertEquals("Ann Lee", cloud.getUserName());
        Bitmap uploaded = BitmapUtil.base64ToBitmap(cloud.getHeadIcon());
        assertEquals(200, uploaded.getHeight());
        int pixel = uploaded.getPixel(100, 100);   // red, give or take the JPEG's rounding
        // The centre pixel at (100, 100) must still be red within a small margin for compression.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
    }

    @Test
    public void blankNameAndTakenIdAreRefused() throws Exception {
        signUpAndLogIn("bo@example.com");
        // A first account claims the ID through the cloud event before the second account signs
        // up.
        FriendVo bo = new FriendVo();
        bo.setUserId("ann7");
        bo.setUserName("bo");
        bo.setToken(account().getAccessToken());
        post(new CloudUpdateProfileEvent(bo.getToken(), bo), CloudUpdateProfileFinishEvent.class);
        ProfileActivity profile = profileOf("ann@example.com");

        // A name of only spaces is refused with a toast, and the shown name stays the default one.
        editName(profile, "   ");
        assertEquals(profile.getString(R.string.msg_enter_username), ShadowToast.getTextOfLatestToast());
        assertEquals("ann", text(profile, R.id.profile_name));

        editId(profile, "ann7");
        // The taken ID is refused by the server; the ID stays empty and can still be edited.
        idleUntil(() -> profile.getString(R.string.rsp_user_id_occupy).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(profile, R.id.profile_user_id));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_edit_id).getVisibility());
    }

    @Test
    public void reminderIsAddedFiredEditedSwitchedAndDeleted() throws Exception {
        openSettings();
        ReminderActivity reminders = (ReminderActivity) row(R.id.preference_reminder);
        RecyclerView list = (RecyclerView) reminders.findViewById(R.id.reminderList);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

        // Menu item 1 opens the add-reminder form.
        shadowOf(reminders).clickMenuItem(1);
        AddReminderActivity add = (AddReminderActivity) next();
        add.findViewById(R.id.btn_remider_edit_name).performClick();
        Dialog name = dialog();
        ((EditText) name.findViewById(R.id.input)).setText("Morning pressure");
        ok(name);
        setTime(add, 7, 30);
        ((ViewGroup) add.findViewById(R.id.btn_week_group)).getChildAt(2).performClick(); // Wednesday
        add.findViewById(R.id.btn_create).performClick();
        assertTrue(add.isFinishing());
        idle();
        View row = list.getChildAt(0);
        assertEquals("Morning pressure", text(row, R.id.label_name));
        // The list shows the time as two-digit hours and minutes around " : ".
        assertEquals("07 : 30", text(row, R.id.label_alert_time));
        // The first alarm must be the next Wednesday at 7:30, later than now.
        assertNextAlarm(alarms, Calendar.WEDNESDAY, 7, 30);
        ReflectionHelpers.setStaticField(AlarmDataModel.class, "instance", null); // the app starts again
        reminders = open(ReminderActivity.class);
        list = (RecyclerView) reminders.findViewById(R.id.reminderList);
        row = list.getChildAt(0);
        assertEquals("Morning pressure", text(row, R.id.label_name));

        // Firing the alarm posts a notification with the reminder's name and schedules the same
        // weekly slot again.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Morning pressure", shadowOf(shown).getContentText());
        assertNextAlarm(alarms, Calendar.WEDNESDAY, 7, 30);

        row.performClick();
        EditReminderActivity edit = (EditReminderActivity) next();
        setTime(edit, 20, 15);
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(edit.isFinishing());
        idle();
        // 20:15 is shown as "08 : 15", so the list uses a 12-hour clock.
        assertEquals("08 : 15", text(list.getChildAt(0), R.id.label_alert_time));
        assertNextAlarm(alarms, Calendar.WEDNESDAY, 20, 15);

        // Turning the switch off removes the scheduled alarm; turning it on schedules the same
        // slot again.
        list.getChildAt(0).findViewById(R.id.clock_switch).performClick();
        idle();
        assertNull(alarms.peekNextScheduledAlarm());
        list.getChildAt(0).findViewById(R.id.clock_switch).performClick();
        idle();
        assertNextAlarm(alarms, Calendar.WEDNESDAY, 20, 15);

        SwipeMenuLayout swiped = (SwipeMenuLayout) list.getChildAt(0);
        swiped.smoothOpenMenu();
        ((ViewGroup) swiped.getChildAt(1)).getChildAt(0).performClick();
        ok(dialog());
        assertEquals(0, list.getChildCount());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** Turns the time picker of the reminder form to the given time. */
    private static void setTime(Activity form, int hour, int minute) {
        form.findViewById(R.id.btn_remider_edit_time).performClick();
        Dialog picker = dialog();
        // The picker's wheels are reached as the parent of the hour wheel and set directly.
        TimePickerDialog wheels = (TimePickerDialog) ((ViewGroup) picker.findViewById(R.id.time_picker_hour).getParent());
        wheels.setCurrentHour(hour);
        wheels.setCurrentMinute(minute);
        ok(picker);
    }

    private static void assertNextAlarm(ShadowAlarmManager alarms, int day, int hour, int minute) {
        // The trigger time is read in the default time zone, so day, hour and minute match what
        // the form set.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(day, time.get(Calendar.DAY_OF_WEEK));
        assertEquals(hour, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, time.get(Calendar.MINUTE));
        assertTrue(time.getTimeInMillis() > System.currentTimeMillis());
    }

    @Test
    public void updateNotesShowOnceOnHomeAndFeedbackFaqAndAboutOpenFromSettings() throws Exception {
        signUpAndLogIn("cy@example.com");
        openSettings();
        // Opening Home shows the critical-update notes dialog first.
        Dialog update = dialog();
        assertTrue(text(update, R.id.dialog_content).startsWith("A critical update is available."));
        ((CheckBox) update.findViewById(R.id.dialog_check)).setChecked(true);
        update.dismiss();
        idle();
        assertTrue(AppPreferences.getAppPref(context).isCriticalUpdateRead());
        // The shown flag is reset in-process and old dialogs are cleared, so the next Home open
        // acts like a fresh start.
        FreescanManager.getInstance(context).isUpdateNotificationShown = false; // as on the next start
        ShadowDialog.reset();
        openSettings();
        // A dialog may still appear, but not the notes dialog with its checkbox.
        assertTrue(dialog() == null || dialog().findViewById(R.id.dialog_check) == null);

        home.findViewById(R.id.preference_send_feedback).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feedback opens a chooser wrapping a mailto intent to the support address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@vendor.example", mail.getDataString());

        FaqActivity faq = (FaqActivity) row(R.id.preference_faq);
        WebView page = (WebView) faq.findViewById(R.id.faq_content);
        idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The FAQ is loaded into a web view; the test waits for the load and checks a known
        // question.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("How do I sync my records?"));

        AboutUsActivity about = (AboutUsActivity) row(R.id.preference_about_us);
        // About shows the current version and the latest version as two separate labels.
        assertEquals("1.0", text(about, R.id.label_current_ver));
        assertEquals("1.0.0", text(about, R.id.label_latest_ver));
        about.findViewById(R.id.btn_exclusion_clause).performClick();
        Activity clause = next();
        assertEquals(ExclusionClauseActivity.class, clause.getClass());
        // The exclusion clause screen shows the clause resource text as it stands.
        assertEquals(clause.getString(R.string.exclusion_clause_content), text(clause, R.id.text_content));
        about.findViewById(R.id.btn_update_notification).performClick();
        Activity notes = next();
        assertEquals(CriticalUpdateActivity.class, notes.getClass());
        // The update notes open again from About even after being marked read.
        assertTrue(text(notes, R.id.text_content).startsWith("A critical update is available."));
    }
}
