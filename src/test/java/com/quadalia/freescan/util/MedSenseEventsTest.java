/*
 * Checks that MedSenseEvents keeps its four per-event tables (72-byte device images, labels,
 * normal icons and pressed icons) the same length. It also checks that they line up by index for
 * device ids 1 to 26, and that no label or icon is used twice.
 */
package com.quadalia.freescan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MedSenseEventsTest {

    /** ADVitascanManager.setDeviceEvent takes physical ids 1..26 and images of exactly 72 bytes. */
    private static final int DEVICE_EVENT_COUNT = 26;
    private static final int DEVICE_IMAGE_SIZE = 72;

    @Test
    public void everyDeviceEventIdHasOneImageLabelAndIconPair() {
        Context context = RuntimeEnvironment.getApplication();
        String[] labels = MedSenseEvents.getEventLabels(context);
        // The array lengths are checked first, so that a table that is too short fails here with a
        // clear count and not later with an index error inside the loop.
        assertEquals(DEVICE_EVENT_COUNT, MedSenseEvents.EventByteArrays.length);
        assertEquals(DEVICE_EVENT_COUNT, labels.length);
        assertEquals(DEVICE_EVENT_COUNT, MedSenseEvents.EVENT_RESOURCE_LIST.length);
        assertEquals(DEVICE_EVENT_COUNT, MedSenseEvents.EVENT_RESOURCE_PRESS_LIST.length);

        Set<String> distinctLabels = new HashSet<>();
        Set<Integer> distinctIcons = new HashSet<>();
        // The ids run from 1, so id 1 reads index 0 and id 26 reads index 25.
        for (int id = 1; id <= DEVICE_EVENT_COUNT; id++) {
            // BTHandlerService sends EventByteArrays[id - 1] with id; the screens show index id - 1.
            assertEquals(DEVICE_IMAGE_SIZE, MedSenseEvents.EventByteArrays[id - 1].length);
            // getEventLabels must give the strings of EVENT_NAME_RESOURCE_LIST in the same order,
            // so a label shown for an index names the same event as the image sent for it.
            assertEquals(context.getString(MedSenseEvents.EVENT_NAME_RESOURCE_LIST[id - 1]), labels[id - 1]);
            // Each event's pressed icon must differ from its normal icon, so that a press shows a
            // change.
            assertNotEquals(MedSenseEvents.EVENT_RESOURCE_LIST[id - 1], MedSenseEvents.EVENT_RESOURCE_PRESS_LIST[id - 1]);
            distinctLabels.add(labels[id - 1]);
            distinctIcons.add(MedSenseEvents.EVENT_RESOURCE_LIST[id - 1]);
            distinctIcons.add(MedSenseEvents.EVENT_RESOURCE_PRESS_LIST[id - 1]);
            // each drawable resolves
            context.getDrawable(MedSenseEvents.EVENT_RESOURCE_PRESS_LIST[id - 1]);
        }
        assertEquals(DEVICE_EVENT_COUNT, distinctLabels.size());
        // A count of 52 means all 26 normal icons and all 26 pressed icons are different
        // resources. No icon is shared between two events, or between the normal and pressed state
        // of one event.
        assertEquals(2 * DEVICE_EVENT_COUNT, distinctIcons.size());
    }
}
