/*
 * Opens, one at a time, activities that no other screen starts, each from an explicit intent, and
 * checks what each one produces. The areas covered are CSV export and import, ECG drawing, the
 * blood pressure target, device pairing and unpairing, fetching advanced records over Bluetooth,
 * password reset and adding a friend. The two onEvent methods store the events they receive in
 * fields, and the tests read those fields. open uses setup(), so each screen is created, started
 * and resumed before use. click idles the main looper after the click, so work the click posted
 * has run before any assertion.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.quadalia.freescan.activity.AccountLoginActivity;
import com.quadalia.freescan.activity.BloodPressureTargetActivity;
import com.quadalia.freescan.activity.DevicePairingActivity;
import com.quadalia.freescan.activity.ExportDataActivity;
import com.quadalia.freescan.activity.ExtendECGActivity;
import com.quadalia.freescan.activity.ForgotPasswordActivity;
import com.quadalia.freescan.activity.ImportDataActivity;
import com.quadalia.freescan.activity.ShareMyDataActivity;
import com.quadalia.freescan.activity.SyncAdvanceActivity;
import com.quadalia.freescan.activity.UnpairActivity;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanRequestBTConnectEvent;
import com.quadalia.freescan.event.MeasureRecordLoadCompletedEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileFinishEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.view.HeaderBar;
import com.quadalia.freescan.vo.FriendVo;
import device.Freescan;
import device.FreescanStandIn;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens the program has but never starts: each opens from its intent and does its job. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnlaunchedScreensTest extends CloudTestBase {

    /**
     * Connect requests in the order they arrive. The pairing test reads the first one.
     */
    private final List<FreeScanRequestBTConnectEvent> connectRequests = new ArrayList<>();

    /**
     * Set when the record manager reports that its load is complete. The export test waits on it
     * before storing its own records.
     */
    private boolean recordsLoaded;

    public void onEvent(FreeScanRequestBTConnectEvent event) {
        connectRequests.add(event);
    }

    public void onEvent(MeasureRecordLoadCompletedEvent event) {
        recordsLoaded = true;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Opens the screen from a plain intent that only names its class.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(context, screen));
    }

    /**
     * Without the idle, dialogs, toasts and handlers posted by the click would not yet have run.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    @Test
    public void exportMailsTheDaysRecordsAsCsvAndImportReadsThemBack() throws Exception {
        PreferenceHelper profile = PreferenceHelper.getInstance();
        profile.setName("Ann");
        profile.setHeight(170);
        // 6400 uses the same hundredfold scale as the import test, where 105 kg reads back as
        // 10500.
        profile.setWeight(6400);
        // Getting the manager starts its record load. The test waits for the load-completed event
        // before adding records.
        MeasureRecordManager.getInstance();
        idleUntil(() -> recordsLoaded);
        // These calls store three records with systolic values 131, 132 and 133.
        measure(131, 50);
        measure(132, 50);
        measure(133, 50);
        ExportDataActivity export = open(ExportDataActivity.class);
        click(export, R.id.export_do_export_btn);

        // The export starts a chooser. The intent it wraps carries the CSV file's Uri as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(export).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File csv = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "data.csv"), csv);
        // The file must contain the row for the first record.
        assertTrue(new String(Files.readAllBytes(csv.toPath())).contains(",131,80,70,"));
        // On a phone that is SystemData.CSV_FILE_PATH; here each test has its own storage folder.
        File imported = new File(SystemData.CSV_FILE_PATH);
        // The folder may not exist yet. REPLACE_EXISTING overwrites any file already at that path.
        imported.getParentFile().mkdirs();
        Files.copy(csv.toPath(), imported.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // Deleting every record first means the three values read back can only have come from the
        // import. Sorting makes the check independent of row order.
        MeasureRecordManager.getInstance().deleteAllNormalRecord();
        click(open(ImportDataActivity.class), R.id.do_import_btn);
        assertEquals(Arrays.asList(131, 132, 133), new DatabaseHandler().getAllMeasureRecords().stream()
                .map(MeasureRecord::getSbp).sorted().collect(Collectors.toList()));
        // The import also restores the profile height and weight written into the file.
        assertEquals(170, (int) profile.getHeight());
        assertEquals(6400, (int) profile.getWeight());
    }

    @Test
    public void importKeepsAWeightOfThreeDigits() throws Exception {
        File csv = new File(SystemData.CSV_FILE_PATH);
        csv.getParentFile().mkdirs();
        // A header line and one row. The weight 105kg must become 10500, a hundredfold, so a
        // three-digit weight keeps all of its digits.
        Files.write(csv.toPath(), ("Smartphone name,Birth,Gender,Height,Weight,Unit,Name\n"
                + "Phone,1970/01/01,M,180cm,105kg,Metric,Bob\n").getBytes());
        click(open(ImportDataActivity.class), R.id.do_import_btn);
        assertEquals(10500, (int) PreferenceHelper.getInstance().getWeight());
    }

    @Test
    public void extendEcgDrawsTheStoredRecordsEcg() throws Exception {
        signUpAndLogIn("ann@example.com");
        MeasureRecord record = new MeasureRecord();
        record.setDate(new Date());
        List<Integer> ecg = new ArrayList<>();
        // In each block of 200 samples, the first 20 are 800 and the rest are 0. Since 2560 = 12 ×
        // 200 + 160, and the last partial block also starts with a high run, this gives 13 pulses.
        for (int i = 0; i < 2560; i++) {
            ecg.add((i % 200 < 20) ? 800 : 0);
        }
        record.setEcgData(ecg);
        // The screen is given this same sync id and the account uid in its intent extras.
        record.setSynchedId("ecg-1");
        MeasureRecordManager.getInstance().addRecord(record);

        ExtendECGActivity screen = open(ExtendECGActivity.class, new Intent(context, ExtendECGActivity.class)
                .putExtra("sync_id", "ecg-1").putExtra("account_uid", account().getAccountUid()));
        // The wave view is the first child of ecg_root. It is drawn into a bitmap, which NATIVE
        // graphics mode fills with real pixels.
        View wave = ((android.view.ViewGroup) screen.findViewById(R.id.ecg_root)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        int green = context.getResources().getColor(R.color.text_color_green_main);
        int drawn = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                drawn += bitmap.getPixel(x, y) == green ? 1 : 0;
            }
        }
        // More than 100 pixels exactly matching the main green colour shows that a trace was
        // drawn.
        assertTrue(drawn > 100);
    }

    @Test
    public void bloodPressureTargetKeepsThePickedTarget() {
        BloodPressureTargetActivity screen = open(BloodPressureTargetActivity.class);
        click(screen, R.id.btn_set_target);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker_sys)).setValue(125);
        ((NumberPicker) dialog.findViewById(R.id.picker_dia)).setValue(82);
        // Pressing the dialog's negative button stores the picked 125/82 in the preferences.
        // Pressing back afterwards finishes the screen.
        click(((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE));
        screen.onBackPressed();

        assertEquals(125, PreferenceHelper.getInstance().getTargetSys());
        assertEquals(82, PreferenceHelper.getInstance().getTargetDia());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void devicePairingBondsThePickedDeviceAndAsksToConnect() {
        Freescan freescan = new Freescan("00:11:22:33:44:55");
        // Puts the device in range and returns the BluetoothDevice for its address, which the
        // ACTION_FOUND broadcast then hands to the screen.
        BluetoothDevice device = FreescanStandIn.putInRange(freescan);
        DevicePairingActivity screen = open(DevicePairingActivity.class);
        click(screen, R.id.button_next_step);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.device_list);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The scan dialog's list now shows the one device found.
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Picking the row must bond the device, store its address and post a connect request for
        // that same device.
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
        assertEquals(freescan.address, PreferenceHelper.getInstance().getAddress());
        assertEquals(freescan.address, connectRequests.get(0).freescanDevice.bluetoothDevice.getAddress());
    }

    @Test
    public void unpairForgetsTheDevice() {
        PreferenceHelper.getInstance().setAddress("00:11:22:33:44:55");
        // Non-empty values are set first, so the reset to empty strings is visible.
        PreferenceHelper.getInstance().setPassKey("12345678");
        UnpairActivity screen = open(UnpairActivity.class);
        click(screen, R.id.button_unpair);
        assertEquals("", PreferenceHelper.getInstance().getAddress());
        assertEquals("", PreferenceHelper.getInstance().getPassKey());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void syncAdvanceSavesTheAdvancedRecordsOfThePairedDevice() throws Exception {
        Freescan freescan = new Freescan("00:11:22:33:44:66");
        freescan.key = "12345678";
        for (int systolic : new int[] {121, 134}) {
            // Two advanced records with systolic 121 and 134, diastolic 81 and rate 64. Each ECG
            // holds two samples, 2048 and 2000 plus the systolic value.
            Freescan.Record record = new Freescan.Record(systolic, 81, 64, new Date(1700000000000L));
            record.ecg = new int[] {2048, 2000 + systolic};
            freescan.advancedRecords.add(record);
        }
        FreescanStandIn.putInRange(freescan);
        // The stored address and keys match the device, so it counts as already paired.
        PreferenceHelper.getInstance().setAddress(freescan.address);
        PreferenceHelper.getInstance().setPassKey(freescan.key);
        PreferenceHelper.getInstance().setTempPassKey(freescan.key);
        PreferenceHelper.getInstance().setFreescanUserName("USER_DUAL");
        // The Bluetooth service is created and started before the screen opens, and destroyed
        // after the wait.
        ServiceController<BTHandlerService> bluetooth =
                Robolectric.buildService(BTHandlerService.class).create().startCommand(0, 0);
        DatabaseHandler db = new DatabaseHandler();
        SyncAdvanceActivity screen = open(SyncAdvanceActivity.class);
        // The wait ends only when three things hold: the screen has finished, both rows are stored
        // and the controller has disconnected. The checks that follow therefore see the final
        // state.
        idleUntil(() -> screen.isFinishing() && db.getAllMeasureRecords().size() == 2
                && !FreescanDeviceController.getInstance().isConnected());
        bluetooth.destroy();

        List<MeasureRecord> rows = db.getAllMeasureRecords();
        // Row order is not fixed, so the sum 121 + 134 = 255 covers both values.
        assertEquals(255, rows.get(0).getSbp() + rows.get(1).getSbp());
        for (MeasureRecord row : rows) {
            assertEquals(1, row.isAdvancedECG);
            assertEquals(81, row.getDbp());
            // Each ECG is stored as text under the row's sync id. For example, the row with
            // systolic 121 reads "[2048, 2121]".
            assertEquals("[2048, " + (2000 + row.getSbp()) + "]", db.loadEcgWaveDataForRecord(row.getSynchedId()));
        }
    }

    @Test
    public void closingSyncAdvanceWhileItScansStopsTheScan() throws Exception {
        ActivityController<SyncAdvanceActivity> screen = Robolectric.buildActivity(SyncAdvanceActivity.class);
        // The package gets a signature before the activity is set up, as Start does.
        Start.sign();
        screen.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // a scan asked for too soon starts 5 s later
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // Exactly one LE scan callback is registered after the delay. None remain once the screen
        // is destroyed.
        assertEquals(1, adapter.getLeScanCallbacks().size());
        screen.pause().stop().destroy();
        assertTrue(adapter.getLeScanCallbacks().isEmpty());
    }

    @Test
    public void forgotPasswordMailsTheResetAndReturnsToLogin() throws Exception {
        assertEquals(0, signUp("ann@example.com", "password1"));
        ForgotPasswordActivity screen = open(ForgotPasswordActivity.class,
                new Intent(context, ForgotPasswordActivity.class).putExtra("email", "ann@example.com"));
        click(screen, R.id.activity_forgot_password_btn_continue);
        // The screen finishes only after the reset request completes. It then shows the mail-sent
        // toast and starts the login screen.
        idleUntil(screen::isFinishing);
        assertEquals(context.getString(R.string.reset_pw_mail_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareMyDataAddsTheFriendFoundById() throws Exception {
        signUpAndLogIn("bob@example.com");
        FriendVo bob = new FriendVo();
        bob.setUserId("bobby");
        bob.setUserName("Bob");
        bob.setHeadIcon("");
        bob.setToken(account().getAccessToken());
        // Bob's profile is given the user id "bobby" through the cloud update. The call waits for
        // the finish event before Ann logs in.
        post(new CloudUpdateProfileEvent(bob.getToken(), bob), CloudUpdateProfileFinishEvent.class);
        signUpAndLogIn("ann@example.com");

        ShareMyDataActivity screen = open(ShareMyDataActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.my_group_list);
        // The header's first menu item opens the search dialog. A second dialog follows the
        // search, and its negative button is pressed.
        click(((HeaderBar) screen.findViewById(R.id.header_bar)).getMenuItem(0));
        android.support.v7.app.AlertDialog search = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.input)).setText("bobby");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != search);
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // The friend list fills asynchronously, so the test waits for its single row.
        idleUntil(() -> list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
    }
}
