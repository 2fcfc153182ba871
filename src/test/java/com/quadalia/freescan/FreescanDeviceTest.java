/*
 * Drives the app's Bluetooth screens against a Freescan object that FreescanStandIn puts in range.
 * The tests cover scanning and pairing, syncing records, refusing a wrong key or user, sending
 * preferred events, unpairing, leaving Home mid-sync and uploading synced records. Each test first
 * sets the device's key and held records and the app's preferences, then opens screens through
 * Robolectric. It waits until the link has dropped, then checks preferences, the local database
 * and the device's fields. BTHandlerService is created and started before every test and destroyed
 * after the connection ends.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.cynovia.vitascan.api.ADVitascanKeyPassEvent;
import com.quadalia.freescan.activity.BTConnectActivity;
import com.quadalia.freescan.activity.DeviceListActivity;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.activity.PasskeyActivity;
import com.quadalia.freescan.activity.ProductionListActivity;
import com.quadalia.freescan.activity.SyncPreferredEventsActivity;
import com.quadalia.freescan.activity.UpdateFreescanEventActivity;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MedSenseEvents;
import com.quadalia.freescan.util.PreferenceHelper;
import device.Freescan;
import device.FreescanStandIn;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The Bluetooth jobs from the app's screens, against the stand-in device in range. */
public class FreescanDeviceTest extends ScreenTestBase {

    /**
     * The address that paired() copies into the app's preferences, so the app connects to this
     * device.
     */
    private final Freescan freescan = new Freescan("00:80:25:12:34:56");
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();
    private ServiceController<BTHandlerService> bluetooth;
    /** Home, which the user leaves as soon as the device lets the app in */
    private HomeActivity leaving;

    @Before
    public void putDeviceInRange() {
        FreescanStandIn.putInRange(freescan);
        // the service the app starts (Robolectric runs no started service by itself)
        bluetooth = Robolectric.buildService(BTHandlerService.class).create().startCommand(0, 0);
    }

    @After
    public void stopBluetooth() throws InterruptedException {
        // the link's state is static: the next test connects only from "disconnected"
        idleUntil(() -> !FreescanDeviceController.getInstance().isConnected());
        // The service is destroyed only after the link is down, since the next test must start
        // from a disconnected state.
        bluetooth.destroy();
    }

    /**
     * Runs on the main thread when the device accepts the key. Only when a test has set leaving
     * does it press back on Home, confirm the dialog this shows and clear the field, which the
     * test waits for.
     */
    public void onEventMainThread(ADVitascanKeyPassEvent event) {
        if (leaving != null) {
            leaving.onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            leaving = null;
        }
    }

    /** The next activity of the given type the app started, opened as Android would. */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        // Idling first records any pending activity start. Intents for other screens are skipped;
        // if none of the type was started, getNextStartedActivity returns null and the loop throws
        // a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        return open(intent);
    }

    /** The state pairing leaves: the device holds the key, the app its key, user and address. */
    private void paired() {
        // The device key and the app's stored and temporary keys are the same eight digits, so the
        // next connection is accepted; tests change one side to break it.
        freescan.key = "12345678";
        prefs.setAddress(freescan.address);
        prefs.setPassKey(freescan.key);
        prefs.setTempPassKey(freescan.key);
        prefs.setFreescanUserName("USER_DUAL");
    }

    private void held(int systolic, int errorCode) {
        // Each held record has the given systolic value, 84, 66 and a fixed time. Its error code,
        // three ECG samples, two pulse-wave samples and pwv 7.5 are what the sync should carry
        // over.
        Freescan.Record record = new Freescan.Record(systolic, 84, 66, new Date(1700000000000L));
        record.errorCode = errorCode;
        record.ecg = new int[] {2048, 2100, 1990};
        record.pulseWave = new int[] {500, 700};
        record.pwv = 7.5;
        freescan.records.add(record);
    }

    /**
     * Home's sync button, while paired: the sync screen covers Home, finds the device and syncs
     * it, and closes; the user is left on Home, which it returns.
     */
    private HomeActivity syncFromHome() throws Exception {
        // Lifecycle steps run in the order Android uses when one screen covers another and then
        // finishes. Home pauses, the sync screen is set up and Home stops. After the sync screen
        // finishes and the link drops, the sync screen pauses, Home restarts and resumes, and the
        // sync screen stops and is destroyed.
        ActivityController<HomeActivity> home = home();
        home.get().findViewById(R.id.img_tab_sync).performClick();
        home.pause();
        ActivityController<BTConnectActivity> sync = Robolectric.buildActivity(BTConnectActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        home.stop();
        // The wait covers both the screen finishing and the link closing, so assertions never see
        // a half-finished sync.
        idleUntil(() -> sync.get().isFinishing() && !FreescanDeviceController.getInstance().isConnected());
        sync.pause();
        home.restart().resume();
        sync.stop().destroy();
        return home.get();
    }

    /** The message of the last dialog shown, if the screen shows it; else null. */
    private static String dialogOn(Activity screen) {
        // Walks the ContextWrapper chain from the dialog's context up to the screen. It returns
        // null when there is no dialog, the dialog belongs to another screen, or it is no longer
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && owner != screen) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == screen && dialog.isShowing() ? text(dialog, android.R.id.message) : null;
    }

    @Test
    public void pairingScansForTheDeviceAndShowsThePasskey() throws Exception {
        DeviceListActivity scan = open(DeviceListActivity.class);
        ListView found = scan.findViewById(R.id.device_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the first row connects to the only device in range, which leads to the passkey
        // screen.
        shadowOf(found).performItemClick(0);
        PasskeyActivity passkey = next(PasskeyActivity.class);
        idleUntil(() -> passkey.isFinishing() && !FreescanDeviceController.getInstance().isConnected());

        assertEquals(freescan.key, prefs.getPassKey());
        // The key is shown split four-and-four with a hyphen, e.g. "12345678" appears as
        // "1234-5678".
        assertEquals(freescan.key.substring(0, 4) + "-" + freescan.key.substring(4),
                ((TextView) passkey.findViewById(R.id.label_passkey)).getText().toString());
    }

    @Test
    public void theScanListsEachDeviceInRangeByItsName() throws Exception {
        Freescan other = new Freescan("00:80:25:65:43:21");
        // The second device gets its own name so the two rows can be told apart.
        other.name = "Freescan 2";
        FreescanStandIn.putInRange(other);
        ListView found = open(DeviceListActivity.class).findViewById(R.id.device_list);
        idle();

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < found.getChildCount(); i++) {
            rows.add(text(found.getChildAt(i), android.R.id.text1));
        }
        // Rows are sorted because scan order is not fixed. The expected list has freescan.name
        // first, so that name must sort before "Freescan 2".
        rows.sort(null);
        assertEquals(Arrays.asList(freescan.name, other.name), rows);
    }

    @Test
    public void syncFromHomeStoresTheNewRecords() throws Exception {
        paired();
        held(128, 0);
        // The device holds 128 without error, a record with error code 3 and systolic 0, and 135
        // without error.
        held(0, 3);
        held(135, 0);
        syncFromHome();

        DatabaseHandler db = new DatabaseHandler();
        List<MeasureRecord> rows = db.getAllMeasureRecords();
        assertEquals(2, rows.size());
        // Only the two error-free records become measure rows. The sum 128 + 135 = 263 checks both
        // without relying on row order, and the error record is counted among the error records.
        assertEquals(263, rows.get(0).getSbp() + rows.get(1).getSbp());
        assertEquals(7.5, rows.get(0).getPwv(), 0.01);
        assertEquals("[2048, 2100, 1990]", db.loadEcgWaveDataForRecord(rows.get(0).getSynchedId()));
        assertEquals(1, db.getAllErrorRecords().size());
        // Every held record, the errored one included, is marked synced on the device.
        for (Freescan.Record record : freescan.records) {
            assertTrue(record.synced);
        }
    }

    @Test
    public void aWrongKeyUnpairsAndAWrongUserIsRefused() throws Exception {
        paired();
        held(128, 0);
        // The device's key no longer matches the app's stored key, so Home shows the passkey-fail
        // message and the app drops its key and address.
        freescan.key = "11112222";
        HomeActivity home = syncFromHome();
        assertEquals(home.getString(R.string.msg_passkey_fail), dialogOn(home));
        assertFalse(prefs.isPassKeyExist());
        assertEquals("", prefs.getAddress());

        Thread.sleep(5000); // the app starts its scans at least 5 s apart
        paired();
        // The key matches again but the user name is "USER_BLE", so the sync stops with the
        // incorrect-user message and nothing is marked synced or stored.
        prefs.setFreescanUserName("USER_BLE");
        home = syncFromHome();
        assertEquals(home.getString(R.string.msg_bt_incorrect_user_interrupt), dialogOn(home));
        assertFalse(freescan.records.get(0).synced);
        assertEquals(0, new DatabaseHandler().getAllMeasureRecords().size());
    }

    @Test
    public void theSixPreferredEventsGoToTheDeviceButtons() throws Exception {
        paired();
        SyncPreferredEventsActivity events = open(SyncPreferredEventsActivity.class);
        GridView grid = events.findViewById(R.id.event_grid);
        // Positions are clicked in this order and the device receives ids one higher in the same
        // order: 3, 8, 0, 25, 12, 1 become 4, 9, 1, 26, 13, 2.
        for (int position : new int[] {3, 8, 0, 25, 12, 1}) {
            shadowOf(grid).performItemClick(position);
        }
        events.findViewById(R.id.btn_update_event).performClick();
        Activity update = next(UpdateFreescanEventActivity.class);
        idleUntil(update::isFinishing);

        assertArrayEquals(new int[] {4, 9, 1, 26, 13, 2}, freescan.eventIds);
        for (int i = 0; i < 6; i++) {
            // Each device button image must be the MedSenseEvents byte array at index id - 1, e.g.
            // id 4 takes array 3.
            assertArrayEquals(MedSenseEvents.EventByteArrays[freescan.eventIds[i] - 1],
                    freescan.eventImages[i]);
        }
        // The app keeps the sent ids as the same bracketed list string.
        assertEquals("[4, 9, 1, 26, 13, 2]", prefs.getUserEvents());
    }

    @Test
    public void unpairingForgetsTheDevice() throws Exception {
        paired();
        ProductionListActivity products = open(ProductionListActivity.class);
        RecyclerView list = products.findViewById(R.id.device_list);
        // The first row stands for the paired device, and its btn_left forgets the passkey and
        // clears the stored address.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_left).performClick();

        assertFalse(prefs.isPassKeyExist());
        assertEquals("", prefs.getAddress());
    }

    @Test
    public void leavingHomeWhileConnectedDisconnects() throws Exception {
        paired();
        held(128, 0);
        // Setting leaving makes onEventMainThread back out of Home once the key is accepted. The
        // test then waits for that and for the link to drop, and no record may have been synced or
        // stored.
        leaving = open(HomeActivity.class);
        leaving.findViewById(R.id.img_tab_sync).performClick();
        next(BTConnectActivity.class);
        idleUntil(() -> leaving == null && !FreescanDeviceController.getInstance().isConnected());

        assertFalse(freescan.records.get(0).synced);
        assertEquals(0, new DatabaseHandler().getAllMeasureRecords().size());
    }

    @Test
    public void aSyncUploadsTheNewRecordsToTheCloud() throws Exception {
        // Logging in first lets the records stored from the device go on to the cloud. The wait
        // ends once no local record is left unsynched.
        signUpAndLogIn("ann@example.com");
        paired();
        held(128, 0);
        syncFromHome();
        idleUntil(() -> new DatabaseHandler().getUnsynchedMeasureRecords().isEmpty());
        assertEquals(1, new DatabaseHandler().getAllMeasureRecords().size());
    }
}
