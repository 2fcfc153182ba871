/*
 * Checks the order of screens the app shows at start-up under different account, policy and
 * version states. Most tests start the chain with launch(), which yields the splash screen, and
 * follow it with next(), which yields the activity started after it. launchAndFollow joins the two
 * into one hop. Before a chain runs, state is prepared through signUp, logIn, measure and sync,
 * and through the operator data held by the stub. The last test builds the splash activity by hand
 * so it can drive its start and stop calls directly.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.quadalia.freescan.activity.AccountLoginActivity;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.activity.SplashActivity;
import com.quadalia.freescan.activity.WelcomeActivity;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.AppPreferences;
import com.quadalia.freescan.util.DeviceInfoUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartChainTest extends ScreenTestBase {

    @Test
    public void firstStartGoesFromSplashThroughWelcomeToLogin() throws Exception {
        Activity splash = launch();
        // The chain must begin at the splash screen, not at the welcome pages.
        assertEquals(SplashActivity.class, splash.getClass());

        Activity welcome = next();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        // By the time the welcome screen opens, the splash screen has already finished itself.
        assertTrue(splash.isFinishing());

        ViewPager pages = (ViewPager) welcome.findViewById(R.id.welcome_pager);
        ViewGroup indicators = (ViewGroup) welcome.findViewById(R.id.indicator_group);
        // There are three welcome pages with one indicator each. Moving the pager to index 2 must
        // select the third indicator and clear the first, which shows the indicators follow the
        // pager.
        assertEquals(3, indicators.getChildCount());
        pages.setCurrentItem(2);
        assertTrue(indicators.getChildAt(2).isSelected());
        assertFalse(indicators.getChildAt(0).isSelected());

        welcome.findViewById(R.id.btnStart).performClick();
        assertEquals(AccountLoginActivity.class, next().getClass());
        // The welcome screen finishes once it hands over to login.
        assertTrue(welcome.isFinishing());

        // the next start, still logged out, skips the welcome pages
        assertEquals(AccountLoginActivity.class, launchAndFollow().getClass());
    }

    @Test
    public void returningLoggedInUserGoesStraightHome() throws Exception {
        firstStart();
        // firstStart runs before the account exists, as on a fresh install where the first start
        // comes before any login.
        signUpAndLogIn("ann@example.com");

        assertEquals(HomeActivity.class, launchAndFollow().getClass());
    }

    @Test
    public void userWhoLeftANewDataPolicyUnacceptedIsLoggedOutAtStart() throws Exception {
        firstStart();
        // The test takes a result of 0 as a successful sign-up.
        assertEquals(0, signUp("bob@example.com", "password1"));   // under data policy 1
        JsonObject operator = stub.getOperatorData();
        // Raising the operator's policy version from 1 to 2 leaves this account with only the
        // older policy accepted. The logIn that follows must then give null.
        operator.getAsJsonObject("dataPolicy").addProperty("ver", 2);
        stub.setOperatorData(operator);
        assertNull(logIn("bob@example.com", "password1"));

        assertEquals(AccountLoginActivity.class, launchAndFollow().getClass());
        // Besides showing the login screen, the start must clear the stored authed flag.
        assertFalse(account().getIsAuthed());
    }

    @Test
    public void anUpdateFromAnOlderVersionTakesTheRecordsHeightsFromTheCloud() throws Exception {
        signUpAndLogIn("ann@example.com");
        MeasureRecord record = measure(131, 50);
        // Syncing first puts the record, with its height, into the cloud copy.
        assertEquals(1, sync());
        record.setHeight(160);   // as the older version stored it
        // Writing 160 locally through the upgrade path, and marking the stored version as 73,
        // makes the data look like an older install's.
        new DatabaseHandler().upgradeMeasureRecordHeight(record);
        AppPreferences.getAppPref(context).setAppVersion(73);

        assertEquals(HomeActivity.class, launchAndFollow().getClass());
        // After the start the height is 170, not the 160 written locally, so the value was taken
        // again from the cloud.
        assertEquals(170, new DatabaseHandler().getAllMeasureRecords().get(0).getHeight(), 0);
        // Once the update has run, the stored app version equals the running version code.
        assertEquals(DeviceInfoUtil.getCurrentVersionCode(context), AppPreferences.getAppPref(context).getAppVersion());
    }

    @Test
    public void aStartAfterAFailedUpdateTriesTheUpdateAgain() throws Exception {
        signUpAndLogIn("ann@example.com");
        AppPreferences.getAppPref(context).setAppVersion(73);
        // With the stub stopped, the update that the version-73 mark triggers cannot reach the
        // cloud.
        stub.stop();   // the cloud is out of reach during the update

        launch();
        // The failure dialog only appears after the cloud call fails, so the test waits for it
        // instead of checking at once.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        launch();
        // A dialog other than the dismissed one must appear on the second launch. That new dialog
        // is how the test sees the update being tried again.
        idleUntil(() -> ShadowDialog.getLatestDialog() != failed);   // the update is tried again
    }

    @Test
    public void leavingTheSplashScreenAndComingBackStartsTheNextScreenOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Only create() goes through the controller. Start, stop and start again go through
        // Instrumentation, so onStart runs twice on the same instance.
        system.callActivityOnStart(splash);
        system.callActivityOnStop(splash);   // the user leaves and is back within its two seconds
        system.callActivityOnStart(splash);

        assertEquals(WelcomeActivity.class, next().getClass());
        Thread.sleep(1000);
        // One second after the single WelcomeActivity start, no other start is queued, so the
        // second onStart did not schedule a second hand-over.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A first start (the app records its version), as before any login. */
    private void firstStart() throws Exception {
        launchAndFollow();
    }

    /**
     * Returns the activity that the launched one started, not the launched activity itself.
     */
    private Activity launchAndFollow() throws Exception {
        launch();
        return next();
    }
}
