/*
 * Runs each cloud test against a CloudStub started on port 0 and a created CloudService. The test
 * is registered on the default EventBus, so every posted event lands in a queue. Helpers post an
 * event and wait for its finish event, start an api call and wait for its listener, or log in
 * through LoginManager. Every wait idles Robolectric's main looper in 10 ms steps and gives up
 * after 20 s. stopCloud releases the app singletons and clears static fields that would otherwise
 * carry one test's context and database into the next.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.event.MeasureRecordLoadCompletedEvent;
import com.quadalia.freescan.event.cloud.CloudCreateAccountEvent;
import com.quadalia.freescan.event.cloud.CloudCreateAccountFinishEvent;
import com.quadalia.freescan.event.cloud.CloudSyncEvent;
import com.quadalia.freescan.event.cloud.CloudSyncFinishEvent;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.login.LoginManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.models.TAuthUser;
import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.vo.MsMemberVo;
import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import server.CloudStub;

/** The stand-in cloud server on 127.0.0.1 and a running CloudService; finish events are caught. */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestBase {

    protected CloudStub stub;
    protected Context context;
    private ServiceController<CloudService> service;
    /**
     * Every event seen while the test runs, in arrival order; post() drains it.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Becomes true once a MeasureRecordLoadCompletedEvent has been seen. It is volatile because
     * onEvent writes it and measure() polls it, possibly on different threads.
     */
    private volatile boolean recordsLoaded;

    @Before
    public void startCloud() throws Exception {
        stub = CloudStub.start(0);
        stub.setAsAppServer();
        context = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(CloudService.class).create();
        // From here on, every event posted on the default bus also reaches onEvent.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopCloud() throws Exception {
        // Unregistering first means events sent while the service and managers shut down are no
        // longer queued.
        EventBus.getDefault().unregister(this);
        service.destroy();
        LoginManager.getInstance(context).release();
        FriendsDataManager.getInstance(context).release();
        stub.stop();
        System.clearProperty(CloudStub.SERVER_URL_PROPERTY);
        // the app's singletons hold this test's context and database
        Object helper = clearStatic(Class.forName("com.quadalia.freescan.db.DatabaseHandler$DatabaseHelper"), "helper");
        if (helper != null) {
            ((SQLiteOpenHelper) helper).close();
        }
        clearStatic(MeasureRecordManager.class, "mMeasureRecordManagerInstance");
    }

    /**
     * Reads a private static field by reflection, sets it to null and returns the previous value
     * so the caller can close it. Throws if the field does not exist.
     */
    private static Object clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    public void onEvent(Object event) {
        // The flag is OR-ed, so it stays true once any load event has arrived.
        recordsLoaded |= event instanceof MeasureRecordLoadCompletedEvent;
        events.add(event);
    }

    /**
     * Between checks it runs the pending main-looper tasks and sleeps 10 ms, so callbacks posted
     * to the main thread get delivered. It fails the test if done is still false after about 20 s.
     */
    protected void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the cloud");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Posts an event to CloudService and returns the finish event of the given type. */
    protected <T> T post(Object event, Class<T> finishType) throws InterruptedException {
        EventBus.getDefault().post(event);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Queued events of other types are dropped. A finish event of the same type left from
            // an earlier post would be returned here instead of a new one.
            Object e = events.poll(10, TimeUnit.MILLISECONDS);
            if (finishType.isInstance(e)) {
                return finishType.cast(e);
            }
        }
        // Reached only when no finish event of the type arrived within 20 s.
        throw new AssertionError("no " + finishType.getSimpleName());
    }

    /** Starts an api/* call; returns its rc (0 = onAPISuccess). */
    protected int call(FreescanApiBase api, Result result) throws InterruptedException {
        api.start();
        // The shared Result must hold a null rc before this call, or the wait ends at once with
        // the old value.
        idleUntil(() -> result.rc != null);
        return result.rc;
    }

    /**
     * Listener whose rc stays null until the api answers: 0 on success, the api's error code on
     * error.
     */
    protected static class Result extends FreescanApiListener {
        Integer rc;

        @Override
        public void onAPISuccess() {
            rc = 0;
        }

        @Override
        public void onAPIError(int apiErrCode, String detail) {
            rc = apiErrCode;
        }
    }

    protected static MsMemberVo member(String email, String passwd) {
        MsMemberVo vo = new MsMemberVo();
        vo.setEmail(email);
        vo.setPasswd(passwd);
        vo.setUserName(email.substring(0, email.indexOf('@')));
        return vo;
    }

    protected int signUp(String email, String passwd) throws InterruptedException {
        return post(new CloudCreateAccountEvent(member(email, passwd)), CloudCreateAccountFinishEvent.class)
                .getResult().getRc();
    }

    /** Logs in through LoginManager; returns null on success, else the error text shown. */
    protected String logIn(String email, String passwd) throws InterruptedException {
        // A one-element array lets the listener set the answer. Success is stored as "" so that
        // null still means "no answer yet"; "" is turned back into null on return.
        final String[] answer = new String[1];
        LoginManager.getInstance(context).loginQuadaliaAccount(member(email, passwd),
                new LoginManager.LoginResponseListener() {
                    public void onSuccess(TOpResult<TAuthUser> result) {
                        answer[0] = "";
                    }

                    public void onDiffDevice(String provider) {
                        answer[0] = "diff device";
                    }

                    public void onError(String errMsg) {
                        answer[0] = errMsg;
                    }
                });
        idleUntil(() -> answer[0] != null);
        return answer[0].isEmpty() ? null : answer[0];
    }

    protected void signUpAndLogIn(String email) throws InterruptedException {
        assertEquals(0, signUp(email, "password1"));
        // Every account made here uses "password1", which tests later rely on to log in again.
        assertEquals(null, logIn(email, "password1"));
    }

    protected SRAccountInfo account() {
        return new SRAccountInfo(context);
    }

    protected int sync() throws InterruptedException {
        // Returns the rc of the sync finish event; the successful syncs in these tests give 1.
        return post(new CloudSyncEvent(account().getAccessToken(), account().getAccountUid()),
                CloudSyncFinishEvent.class).getRc();
    }

    /** A measurement as the device gives it, stored in the local database. */
    protected MeasureRecord measure(int sbp, int arteryAge) throws InterruptedException {
        // the record pool's first load from the database would drop a record added meanwhile
        MeasureRecordManager.getInstance();
        // The wait ends when onEvent has seen the load-completed event, so the record below is
        // added only after that first load.
        idleUntil(() -> recordsLoaded);
        MeasureRecord record = new MeasureRecord();
        record.setSbp(sbp);
        record.setDbp(80);
        record.setHr(70);
        record.setPtt(200);
        record.setHeight(170);
        record.setArteryAge(arteryAge);
        record.setDate(new Date());
        record.setOriginalDate("2024/05/01 08:30");
        // A 60-sample wave where each sample is (i % 12) * 10 - 40: it climbs from -40 to 70 in
        // steps of 10 and repeats five times, e.g. i = 13 gives 10 - 40 = -30.
        int[] ecg = new int[60];
        for (int i = 0; i < ecg.length; i++) {
            ecg[i] = (i % 12) * 10 - 40;
        }
        record.setEcgDataString(Arrays.toString(ecg));
        record.setPulsewaveDataString("[100, 120, 140, 120, 100]");
        // addRecord stores the record locally; sync() later sends it and other tests find it by
        // its synced id.
        MeasureRecordManager.getInstance().addRecord(record);
        return record;
    }
}
