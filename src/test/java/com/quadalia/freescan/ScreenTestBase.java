package com.quadalia.freescan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.gxz.library.view.SwipeMenuLayout;
import com.gxz.library.view.SwipeMenuView;
import com.quadalia.freescan.activity.HomeActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the job tests that run through the app's screens: the stand-in cloud server and
 * CloudService (CloudTestBase), the app signed as an installed app, and screens opened and
 * followed as Android would (Start).
 */
public abstract class ScreenTestBase extends CloudTestBase {

    /** The manifest's launcher activity, created, started and resumed. */
    protected Activity launch() throws Exception {
        return Start.launch();
    }

    /** The activity the app started last, opened as Android would (waits for timer threads). */
    protected Activity next() throws Exception {
        return Start.next();
    }

    /** Opens one screen as Android would start it by an explicit intent. */
    protected <T extends Activity> T open(Class<T> screen) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        Start.sign();
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Home as the signed-in user reaches it, with its controller for later lifecycle steps. */
    protected ActivityController<HomeActivity> home() {
        Start.sign();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return home;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks Home's tab at index (0 measurement, 1 friends, 2 messages, 3 settings). */
    protected static void tab(HomeActivity home, int index) {
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
        idle();
    }

    /** Swipes a list row open and clicks its first menu button. */
    protected static void swipeMenuClick(View row) {
        ((SwipeMenuLayout) row).smoothOpenMenu();
        ((ViewGroup) find(row, SwipeMenuView.class)).getChildAt(0).performClick();
        idle();
    }

    /** The first view of the type in the tree. */
    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The result the finished child set, handed to the activity that started it. */
    protected static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** What the stand-in server answers on path (query included) to a POST of body. */
    protected String post(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(stub.getBaseUrl() + "/App/" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return s.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
