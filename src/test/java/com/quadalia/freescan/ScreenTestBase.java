package com.quadalia.freescan;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
