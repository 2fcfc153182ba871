package com.quadalia.freescan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import com.cynovia.api.bluetooth.model.FreescanDevice;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreeScanAlertEvent;
import com.quadalia.freescan.event.FreeScanDisconnectEvent;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.MedSenseEvents;
import com.quadalia.freescan.util.PreferenceHelper;
import de.greenrobot.event.EventBus;
import device.Freescan;
import device.FreescanStandIn;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BTHandlerServiceTest {

    private final Freescan freescan = new Freescan("00:80:25:12:34:56");
    private final List<Integer> alerts = new ArrayList<>();
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();
    private BluetoothDevice device;
    private ServiceController<BTHandlerService> service;
    private boolean disconnected;

    @Before
    public void setUp() {
        device = FreescanStandIn.putInRange(freescan);
        prefs.setAddress(freescan.address);
        service = Robolectric.buildService(BTHandlerService.class).create().startCommand(0, 0);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        service.destroy();
        // the app's singletons hold this test's database and records
        Class<?> helper = Class.forName(DatabaseHandler.class.getName() + "$DatabaseHelper");
        ReflectionHelpers.<SQLiteOpenHelper>getStaticField(helper, "helper").close();
        ReflectionHelpers.setStaticField(helper, "helper", null);
        ReflectionHelpers.setStaticField(MeasureRecordManager.class, "mMeasureRecordManagerInstance", null);
    }

    public void onEventMainThread(FreeScanDisconnectEvent event) {
        disconnected = true;
    }

    public void onEventMainThread(FreeScanAlertEvent event) {
        alerts.add(event.getAlertText());
    }

    /** As the Home sync (stored key) or the passkey screen (none) asks for the device. */
    private void connect() throws InterruptedException {
        disconnected = false;
        FreescanDeviceController.getInstance().syncData(new FreescanDevice(device, "", -60));
        for (int i = 0; i < 5000 && !disconnected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        assertTrue("session ended", disconnected);
    }

    private Freescan.Record measure(int systolic, int diastolic, int pulse, int errorCode) {
        Freescan.Record record = new Freescan.Record(systolic, diastolic, pulse,
                new Date(1700000000000L + 60000L * freescan.records.size()));
        record.errorCode = errorCode;
        record.ecg = new int[] {2048, 2100, 1990};
        record.pulseWave = new int[] {500, 700};
        record.pulseWave2 = new int[] {300};
        record.pwv = 7.5;
        freescan.records.add(record);
        return record;
    }

    @Test
    public void pairingThenSyncFetchesEachNewRecordOnce() throws Exception {
        measure(128, 84, 66, 0);
        measure(0, 0, 0, 3);
        measure(135, 88, 70, 0);
        connect();

        assertEquals(freescan.key, prefs.getPassKey());
        assertEquals("USER_DUAL", prefs.getFreescanUserName());
        DatabaseHandler db = new DatabaseHandler();
        assertEquals(1, db.getAllErrorRecords().size());
        assertEquals(1, db.getErrorStatisticsList().size());

        measure(141, 92, 71, 0);
        connect();

        List<MeasureRecord> rows = db.getAllMeasureRecords();
        assertEquals(3, rows.size());
        MeasureRecord last = rows.get(0).getSbp() == 141 ? rows.get(0) : rows.get(2);
        assertEquals(92, last.getDbp());
        assertEquals(71, last.getHr());
        assertEquals(1700000000000L / 60000 + 3, last.getDate().getTime() / 60000);
        assertEquals(7.5, last.getPwv(), 0.001);
        assertEquals("[2048, 2100, 1990]", db.loadEcgWaveDataForRecord(last.getSynchedId()));
        for (Freescan.Record record : freescan.records) {
            assertTrue(record.synced);
        }
    }

    @Test
    public void wrongKeyUnpairsAndWrongUserIsRefused() throws Exception {
        measure(128, 84, 66, 0);
        freescan.key = "11112222";
        prefs.setTempPassKey("33334444");
        prefs.setPassKey("33334444");
        prefs.setFreescanUserName("USER_DUAL");
        connect();
        assertEquals("", prefs.getPassKey());
        assertEquals("", prefs.getAddress());

        prefs.setAddress(freescan.address);
        prefs.setPassKey("11112222");
        prefs.setTempPassKey("11112222");
        prefs.setFreescanUserName("USER_BLE");
        connect();
        assertTrue(alerts.contains(R.string.msg_bt_incorrect_user_interrupt));
        assertFalse(freescan.records.get(0).synced);
        assertEquals(0, new DatabaseHandler().getAllMeasureRecords().size());
    }

    @Test
    public void preferredEventsGoToTheSixButtons() throws Exception {
        freescan.key = "12345678";
        prefs.setPassKey(freescan.key);
        prefs.setTempPassKey(freescan.key);
        prefs.setFreescanUserName("USER_DUAL");
        prefs.setUnSyncedEvents("[4, 9, 1, 26, 13, 2]");
        connect();

        assertArrayEquals(new int[] {4, 9, 1, 26, 13, 2}, freescan.eventIds);
        for (int i = 0; i < 6; i++) {
            assertArrayEquals(MedSenseEvents.EventByteArrays[freescan.eventIds[i] - 1],
                    freescan.eventImages[i]);
        }
        assertNull(prefs.getUnSyncedEvents());
    }
}
