package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.gxz.library.view.SwipeMenuLayout;
import com.quadalia.freescan.activity.DataFilterActivity;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.api.ApiUploadQuestionnaire;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.detail.RecordEditActivity;
import com.quadalia.freescan.page.detail.WaveformActivity;
import com.quadalia.freescan.page.history.HistoryActivity;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.vo.ArterialAgeQuestionnaireReqVo;

import device.Freescan;
import device.FreescanStandIn;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Upload and download of records, the dashboard, each tile's page, filter, history,
 * detail, edit and delete.
 */
public class HomeRecordJobsTest extends ScreenTestBase {

    /**
     * Set by startHome or by a test before page, openTile or the tile lookups use it.
     */
    private Activity home;
    /**
     * the user's device: its profile makes the user 50 and its records carry no PTT, so their
     * arterial age is 50
     */
    private final Freescan freescan = new Freescan("00:80:25:12:34:57");
    /**
     * Null unless syncFromDevice ran, which is why the teardown checks it.
     */
    private ServiceController<BTHandlerService> bluetooth;

    @After
    public void stopBluetooth() {
        if (bluetooth != null) {
            bluetooth.destroy();
        }
    }

    /** An ECG as the device samples it, 10 s at 250 a second, an R peak after each interval in turn. */
    private static int[] ecg(int... intervals) {
        // 2500 samples is 10 s at 250 per second, all starting at the baseline of 2048.
        int[] ecg = new int[2500];
        Arrays.fill(ecg, 2048);
        // Peaks fall at running sums of the intervals, cycling through them: ecg(150, 250, 180,
        // 270) puts peaks at 0, 150, 400, 580, 850, 1000 and so on, while ecg(214) puts them at 0,
        // 214, 428 and onward.
        for (int peak = 0, k = 0; peak < ecg.length; peak += intervals[k++ % intervals.length]) {
            // Each peak is a triangle over at most 11 samples, clamped to the array. It adds 1000
            // at the peak, 800 one sample away, and so on down to 0 at five samples away.
            for (int i = Math.max(0, peak - 5); i < Math.min(ecg.length, peak + 6); i++) {
                ecg[i] += 1000 - 200 * Math.abs(i - peak);
            }
        }
        return ecg;
    }

    /** A record of today on the device, a minute after the one held before. */
    private void held(int systolic, int pulse, int[] ecg) {
        Calendar time = Calendar.getInstance();
        // Only hour and minute are set, so the k-th record held sits at 00:0k today and each later
        // one is newer. Seconds and milliseconds keep the current time.
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, freescan.records.size());
        // Diastolic is always 80 and PWV always 7.5, so the dashboard's DIA and PWV come from
        // these.
        Freescan.Record record = new Freescan.Record(systolic, 80, pulse, time.getTime());
        record.ecg = ecg;
        record.pwv = 7.5;
        freescan.records.add(record);
    }

    /**
     * Home's sync button with the paired device in range: the sync screen fetches its records,
     * then the app uploads them and shows what the cloud found.
     */
    private void syncFromDevice(Activity home) throws Exception {
        // A birth year 50 years back makes the profile age 50.
        freescan.birthYear = Calendar.getInstance().get(Calendar.YEAR) - 50;
        freescan.key = "12345678";
        // The device's address and the same key, stored as both pass key and temp pass key, make
        // the app treat this device as its paired one.
        PreferenceHelper.getInstance().setAddress(freescan.address);
        PreferenceHelper.getInstance().setPassKey(freescan.key);
        PreferenceHelper.getInstance().setTempPassKey(freescan.key);
        PreferenceHelper.getInstance().setFreescanUserName("USER_DUAL");
        FreescanStandIn.putInRange(freescan);
        // the service the app starts (Robolectric runs no started service by itself)
        bluetooth = Robolectric.buildService(BTHandlerService.class).create().startCommand(0, 0);
        // The sync tab opens the sync screen, which connects and fetches the records.
        home.findViewById(R.id.img_tab_sync).performClick();
        Activity sync = next();
        // First waits for the sync screen to finish and the controller to disconnect. It then
        // waits for the database to hold no unsynced records with the upload flag cleared, so the
        // cloud's findings are stored before any assertion.
        idleUntil(() -> sync.isFinishing() && !FreescanDeviceController.getInstance().isConnected());
        idleUntil(() -> new DatabaseHandler().getUnsyncedRecordCount() == 0 && !SystemData.isCloudUpload);
    }

    /**
     * A signed-in user with a filled questionnaire, then Home, which syncs ten records of today
     * from the device (SYS 121..130, the last one newest): the first three with R peaks at
     * irregular intervals (AFib), the next two with a pulse of 50 (bradycardia), the next with
     * 120 (tachycardia), the rest regular at 70.
     */
    private void startHome() throws Exception {
        signUpAndLogIn("dora@example.com");
        ArterialAgeQuestionnaireReqVo q = new ArterialAgeQuestionnaireReqVo();
        q.token = account().getAccessToken();
        q.cholesterol = 180;
        q.hdl = 50;
        q.cholesterolUnit = q.hdlUnit = "mg/dL";
        q.ethnicity = "other";
        q.version = 2;
        Result uploaded = new Result();
        // The questionnaire goes up through the API before any record is synced, and the call must
        // return 0.
        assertEquals(0, call(new ApiUploadQuestionnaire(context, uploaded, q), uploaded));
        for (int i = 0; i < 10; i++) {
            // Records 0 to 2 carry pulse 75 with irregular peaks, 3 and 4 pulse 50, 5 pulse 120,
            // and 6 to 9 pulse 70.
            int pulse = i < 3 ? 75 : i < 5 ? 50 : i < 6 ? 120 : 70;
            // 15000 is samples per minute (250 × 60), so the interval is one beat: pulse 70 gives
            // 214, 50 gives 300 and 120 gives 125.
            held(121 + i, pulse, i < 3 ? ecg(150, 250, 180, 270) : ecg(15000 / pulse));
        }
        launch();
        home = next();
        assertEquals(HomeActivity.class, home.getClass());
        syncFromDevice(home);
    }

    /** The page the shown tab holds now. */
    private Fragment page() {
        // Running pending main-looper work first lets fragment transactions finish. The shown
        // tab's fragment then holds the page in its nested container.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        return tab.getChildFragmentManager().findFragmentById(R.id.nested_fragment);
    }

    private Fragment openTile(int tile) {
        home.findViewById(tile).performClick();
        return page();
    }

    /** The record list of a page, laid out so that its rows exist. */
    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.id_rv);
        // 720 wide exactly and up to 4000 high leaves room for the ten rows the tests count, so
        // all of them are laid out as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    /** Swipes a row open and taps its menu button (0 edit, 2 delete). */
    private static void swipe(RecyclerView list, int row, int button) {
        SwipeMenuLayout layout = (SwipeMenuLayout) list.getChildAt(row);
        // The menu is opened before the tap. Child 1 of the layout is the menu container, and
        // button picks its entry.
        layout.smoothOpenMenu();
        ((ViewGroup) layout.getChildAt(1)).getChildAt(button).performClick();
    }

    private MeasureRecord stored(int systolic) {
        // Returns the first record with that systolic value, or null. The tests' records all have
        // distinct SYS values.
        for (MeasureRecord r : new DatabaseHandler().getAllMeasureRecords()) {
            if (r.getSbp() == systolic) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void dashboardShowsTheLatestValuesOfEachTile() throws Exception {
        startHome();
        View dashboard = page().getView();
        // Record 9 (SYS 130) is the newest, so it is the latest shown.
        assertEquals("130", text(dashboard, R.id.label_latest_sys));
        assertEquals("80", text(dashboard, R.id.label_latest_dia));
        assertEquals("70", text(dashboard, R.id.label_pulse_latest));
        assertFalse(text(dashboard, R.id.label_pwv).equals("--"));
        // Matches the profile age of 50, since these records carry no PTT.
        assertEquals("50.0", text(dashboard, R.id.dashboard_age));
        assertEquals("3", text(dashboard, R.id.dashboard_afib));
        // Six is 3 AFib + 2 bradycardia + 1 tachycardia.
        assertEquals("6", text(dashboard, R.id.dashboard_arrhyth));
    }

    @Test
    public void bloodPressurePageListsAndAveragesTheRecords() throws Exception {
        startHome();
        View bp = openTile(R.id.dashboard_latest_bp_group).getView();
        assertEquals(10, list(bp).getChildCount());
        // Row 0 is the newest record.
        assertEquals("130", text(list(bp).getChildAt(0), R.id.labelSys));
        // the daily average of 121..130
        assertEquals("126", text(bp.findViewById(R.id.chart_pager), R.id.labelSys));
    }

    @Test
    public void pwvPageShowsTheAverageAndTheRecords() throws Exception {
        startHome();
        // The PWV tile's value is captured before opening its page, so the page's average can be
        // compared with it.
        String dashboardPwv = text(home.findViewById(R.id.dashboard_pwv_group), R.id.label_pwv);
        View pwv = openTile(R.id.dashboard_pwv_group).getView();
        assertEquals(dashboardPwv, text(pwv, R.id.valuePwv));
        assertEquals(10, list(pwv).getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pwvChartDrawsTheYellowLimitInYellow() throws Exception {
        signUpAndLogIn("pia@example.com");
        home = home().get();
        View chart = openTile(R.id.dashboard_pwv_group).getView().findViewById(R.id.pwvChart);
        chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 720, 480);
        Bitmap bitmap = Bitmap.createBitmap(720, 480, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // The test counts pixels that exactly match this colour, and it passes if there is at
        // least one.
        int yellow = context.getResources().getColor(R.color.pwv_limit_yellow);
        int drawn = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                drawn += bitmap.getPixel(x, y) == yellow ? 1 : 0;
            }
        }
        assertTrue(drawn > 0);
    }

    @Test
    public void afibPageCountsTheAfibRecords() throws Exception {
        startHome();
        View afib = openTile(R.id.dashboard_afib_group).getView();
        assertEquals("3", text(afib, R.id.valueAfib));
        assertEquals(3, list(afib).getChildCount());
    }

    @Test
    public void arrhythmiaPageSplitsTheFindings() throws Exception {
        startHome();
        View arrhythmia = openTile(R.id.dashboard_arrhyth_group).getView();
        assertEquals("6", text(arrhythmia, R.id.label_arrhy_number));
        // Two of six is 33.3%. One of six is shown as 16.6%, cut off rather than rounded. Three of
        // six is 50.0%.
        assertEquals("33.3%", text(arrhythmia, R.id.numBradycardia));
        assertEquals("16.6%", text(arrhythmia, R.id.numTachycardia));
        assertEquals("50.0%", text(arrhythmia, R.id.numAfib));
    }

    @Test
    public void arterialAgePageShowsTheAgeFromTheCloud() throws Exception {
        startHome();
        View arterial = openTile(R.id.view_age).getView();
        assertEquals("50.0", text(arterial, R.id.arterial_age));
    }

    @Test
    public void filterKeepsTheRecordsOfTheChosenEvent() throws Exception {
        startHome();
        // Gives the SYS 125 record event 2 with an empty note, so it is the only record the filter
        // below keeps.
        MeasureRecordManager.getInstance().editRecord(stored(125).getSynchedId(), 2, "");
        View bp = openTile(R.id.dashboard_latest_bp_group).getView();

        bp.findViewById(R.id.groupFilter).performClick();
        Activity filter = next();
        assertEquals(DataFilterActivity.class, filter.getClass());
        // rows: all events, no event, then event 1, 2, ...
        ((Spinner) filter.findViewById(R.id.event_spinner)).setSelection(3);
        filter.findViewById(R.id.btnConfirm).performClick();
        // Passes the filter screen's result back to Home, which applies it to the open page.
        returnResult(filter, home);

        assertEquals(1, list(bp).getChildCount());
        assertEquals("125", text(list(bp).getChildAt(0), R.id.labelSys));
        assertFalse(text(bp, R.id.title_filter).equals(home.getString(R.string.all_event)));
    }

    @Test
    public void historyListsEveryRecordFromSettings() throws Exception {
        startHome();
        MeasureRecord old = stored(121);
        // Moves record 121 back 90 days. The database is then reloaded, so the history, which
        // lists every record, shows it last as the oldest.
        old.setDate(new Date(System.currentTimeMillis() - 90L * 24 * 3600 * 1000));
        new DatabaseHandler().updateMeasureRecord(old);
        MeasureRecordManager.getInstance().reloadDb();

        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        page().getView().findViewById(R.id.preference_history).performClick();
        Activity history = next();
        assertEquals(HistoryActivity.class, history.getClass());
        RecyclerView rows = list(history.getWindow().getDecorView());
        assertEquals(10, rows.getChildCount());
        assertEquals("121", text(rows.getChildAt(9), R.id.labelSys));
    }

    @Test
    public void rowOpensTheRecordWithItsWaveforms() throws Exception {
        startHome();
        View bp = openTile(R.id.dashboard_latest_bp_group).getView();
        // Row 2 is the third newest record, SYS 128.
        list(bp).getChildAt(2).performClick();
        Activity detail = next();
        assertEquals(WaveformActivity.class, detail.getClass());
        shadowOf(Looper.getMainLooper()).idle();
        View shown = detail.findViewById(R.id.detailPager);
        assertEquals("128", text(shown, R.id.labelSys));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.waveform_ecg).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.waveform_pulse).getVisibility());
    }

    @Test
    public void editStoresTheEventAndNoteAndUploadsThem() throws Exception {
        startHome();
        View bp = openTile(R.id.dashboard_latest_bp_group).getView();
        swipe(list(bp), 0, 0);
        Activity edit = next();
        assertEquals(RecordEditActivity.class, edit.getClass());
        GridView events = edit.findViewById(R.id.event_grid_view);
        // The grid's third cell is pressed, and the stored event id is 3.
        events.getAdapter().getView(2, null, events).findViewById(R.id.event_grid_root).performClick();
        ((TextView) edit.findViewById(R.id.edit_note)).setText("after coffee");
        // Menu item 1 saves the edit; returnResult then hands the result back to Home.
        shadowOf(edit).clickMenuItem(1);
        returnResult(edit, home);

        // Row 0 was the newest record, so the edit lands on SYS 130.
        MeasureRecord edited = stored(130);
        assertEquals(3, edited.getEventId());
        assertEquals("after coffee", edited.getNote());
        // the page uploads the change
        idleUntil(() -> new DatabaseHandler().getUnsyncedRecordCount() == 0);
    }

    @Test
    public void deleteAfterConfirmRemovesTheRecord() throws Exception {
        startHome();
        View bp = openTile(R.id.dashboard_latest_bp_group).getView();
        // Button 2 of row 0 asks to delete the newest record, and the dialog's positive button
        // confirms it.
        swipe(list(bp), 0, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(9, list(bp).getChildCount());
        // With 130 gone, 129 is now the newest.
        assertEquals("129", text(list(bp).getChildAt(0), R.id.labelSys));
        // the deletion goes to the cloud, then the record leaves the database
        idleUntil(() -> stored(130) == null);
    }

    @Test
    public void dashboardMenuUploadsTheNewRecords() throws Exception {
        signUpAndLogIn("fay@example.com");
        // measure stores one record without uploading it, so one unsynced record exists before the
        // menu is used.
        MeasureRecord record = measure(121, 50);
        launch();
        home = next();
        assertEquals(1, new DatabaseHandler().getUnsyncedRecordCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps less than 1 s apart count once
        shadowOf(home).clickMenuItem(1);
        idleUntil(() -> new DatabaseHandler().getUnsyncedRecordCount() == 0);
        assertTrue(new DatabaseHandler().isRecordSynched(record.getSynchedId()));
    }

    @Test
    public void homeDownloadsTheRecordsAfterALoginOnANewInstall() throws Exception {
        signUpAndLogIn("eve@example.com");
        // Two device records, pulse 70 and pulse 50; the second (SYS 135) is the newer one.
        held(121, 70, ecg(214));
        held(135, 50, ecg(300));
        launch();
        syncFromDevice(next());
        // the same account on a new install: no records; its login found records in the cloud
        MeasureRecordManager.getInstance().deleteAllRecord();
        SystemData.bNeedDownload = true;

        launch();
        home = next();
        assertEquals(HomeActivity.class, home.getClass());
        ShadowDialog.getLatestDialog().dismiss(); // the critical-update notes come first
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepts the download offer.
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View dashboard = page().getView();
        // Waits for 135, the newest downloaded record, to appear on the dashboard.
        idleUntil(() -> text(dashboard, R.id.label_latest_sys).equals("135"));
        assertEquals(2, new DatabaseHandler().getAllMeasureRecords().size());
        // the cloud's findings come with them: the second one's slow heart rate
        assertEquals("1", text(dashboard, R.id.dashboard_arrhyth));
    }
}
