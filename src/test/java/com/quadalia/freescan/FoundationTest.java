/*
 * Checks basic app setup under Robolectric. The manifest creates App as the application, and
 * App.getAppContext returns that same object. The app_name resource id is pinned and shared with
 * the badgeview library's R class. Generated passkeys are eight digits from 1 to 9, and
 * IntArrayUtil turns an integer list into its bracketed string and back.
 */
package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.quadalia.freescan.util.App;
import com.quadalia.freescan.util.IntArrayUtil;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void manifestCreatesAppAndPinsAppName() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof App);
        assertSame(application, App.getAppContext());
        // The id of app_name is pinned to a fixed value and must equal the badgeview library's
        // app_name id, so both R classes name one resource.
        assertEquals(0x7f0c002b, R.string.app_name);
        assertEquals(q.rorbin.badgeview.R.string.app_name, R.string.app_name);
    }

    @Test
    public void passKeyHasEightDigitsWithoutZero() {
        // Each passkey must be exactly eight characters, each in 1–9, so a zero anywhere fails the
        // match.
        assertTrue(IntArrayUtil.generatePassKey().matches("[1-9]{8}"));
    }

    @Test
    public void intListRoundTripsThroughItsString() {
        String text = IntArrayUtil.stringFromIntegerArrayList(Arrays.asList(3, 1, 2));
        assertEquals("[3, 1, 2]", text);
        assertEquals(Arrays.asList(3, 1, 2), IntArrayUtil.integerArrayListFromString(text));
        // An empty list string gives null rather than an empty list.
        assertNull(IntArrayUtil.integerArrayListFromString("[]"));
    }
}
