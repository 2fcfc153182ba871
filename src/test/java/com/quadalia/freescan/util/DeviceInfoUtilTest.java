/*
 * Checks the app's version code and its displayed version name under Robolectric.
 */
package com.quadalia.freescan.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilTest {

    /** UpgradeHandler compares the stored app version with this code. */
    @Test
    public void versionIsTheManifests() {
        // The test expects 97 and "1.0" here, so if the manifest's version code or the display
        // version changes, this test must change with it.
        assertEquals(97, DeviceInfoUtil.getCurrentVersionCode(RuntimeEnvironment.getApplication()));
        assertEquals("1.0", DeviceInfoUtil.getAppDisplayVersion());
    }
}
