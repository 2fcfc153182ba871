/*
 * Keeps parallel tables with one entry per device event, all in the same order: a label string
 * resource, a normal drawable, a pressed drawable and a byte image. The static block builds the
 * images once, when the class loads. getEventLabels turns the label table into text for a given
 * Context. The byte image table and the label array both take their length from
 * EVENT_NAME_RESOURCE_LIST, so a new event needs an entry in each of the three resource tables.
 */
package com.quadalia.freescan.util;

import android.content.Context;

import com.quadalia.freescan.R;

/**
 * The device's events: physical ids 1..26 (ADVitascanManager.setDeviceEvent), each with a label,
 * an icon, a selected-state icon and the 72-byte image the device shows on its event button.
 * Index i of every table belongs to event id i + 1.
 */
public class MedSenseEvents {

    /**
     * Sets the event count: EventByteArrays and getEventLabels both size themselves from this
     * table.
     */
    public static final int[] EVENT_NAME_RESOURCE_LIST = {
            R.string.event_label_01, R.string.event_label_02, R.string.event_label_03, R.string.event_label_04,
            R.string.event_label_05, R.string.event_label_06, R.string.event_label_07, R.string.event_label_08,
            R.string.event_label_09, R.string.event_label_10, R.string.event_label_11, R.string.event_label_12,
            R.string.event_label_13, R.string.event_label_14, R.string.event_label_15, R.string.event_label_16,
            R.string.event_label_17, R.string.event_label_18, R.string.event_label_19, R.string.event_label_20,
            R.string.event_label_21, R.string.event_label_22, R.string.event_label_23, R.string.event_label_24,
            R.string.event_label_25, R.string.event_label_26
    };

    public static final int[] EVENT_RESOURCE_LIST = {
            R.drawable.ic_event_01, R.drawable.ic_event_02, R.drawable.ic_event_03, R.drawable.ic_event_04,
            R.drawable.ic_event_05, R.drawable.ic_event_06, R.drawable.ic_event_07, R.drawable.ic_event_08,
            R.drawable.ic_event_09, R.drawable.ic_event_10, R.drawable.ic_event_11, R.drawable.ic_event_12,
            R.drawable.ic_event_13, R.drawable.ic_event_14, R.drawable.ic_event_15, R.drawable.ic_event_16,
            R.drawable.ic_event_17, R.drawable.ic_event_18, R.drawable.ic_event_19, R.drawable.ic_event_20,
            R.drawable.ic_event_21, R.drawable.ic_event_22, R.drawable.ic_event_23, R.drawable.ic_event_24,
            R.drawable.ic_event_25, R.drawable.ic_event_26
    };

    /**
     * Needs the same length and order as EVENT_RESOURCE_LIST; one missing entry would shift the
     * pressed icon of every later event.
     */
    public static final int[] EVENT_RESOURCE_PRESS_LIST = {
            R.drawable.ic_event_01_pressed, R.drawable.ic_event_02_pressed, R.drawable.ic_event_03_pressed, R.drawable.ic_event_04_pressed,
            R.drawable.ic_event_05_pressed, R.drawable.ic_event_06_pressed, R.drawable.ic_event_07_pressed, R.drawable.ic_event_08_pressed,
            R.drawable.ic_event_09_pressed, R.drawable.ic_event_10_pressed, R.drawable.ic_event_11_pressed, R.drawable.ic_event_12_pressed,
            R.drawable.ic_event_13_pressed, R.drawable.ic_event_14_pressed, R.drawable.ic_event_15_pressed, R.drawable.ic_event_16_pressed,
            R.drawable.ic_event_17_pressed, R.drawable.ic_event_18_pressed, R.drawable.ic_event_19_pressed, R.drawable.ic_event_20_pressed,
            R.drawable.ic_event_21_pressed, R.drawable.ic_event_22_pressed, R.drawable.ic_event_23_pressed, R.drawable.ic_event_24_pressed,
            R.drawable.ic_event_25_pressed, R.drawable.ic_event_26_pressed
    };

    /**
     * 24 x 24 dots, one bit a dot, three bytes a row, top row first. Each event gets the same
     * placeholder: a filled square with a two-dot margin.
     */
    public static final byte[][] EventByteArrays = new byte[EVENT_NAME_RESOURCE_LIST.length][];

    static {
        // Each event gets its own 72-byte array, so changing one event's image leaves the others
        // unchanged.
        for (int i = 0; i < EventByteArrays.length; i++) {
            byte[] image = new byte[72];
            // Rows 0, 1, 22 and 23 are never written and stay zero, which gives the top and bottom
            // margin.
            for (int row = 2; row < 22; row++) {
                // Worked row: 0x3F is 00111111 and 0xFC is 11111100, with 0xFF between them, so
                // dots 2 to 21 of the 24 are set and two dots stay clear at each side.
                image[row * 3] = 0x3F;
                image[row * 3 + 1] = (byte) 0xFF;
                image[row * 3 + 2] = (byte) 0xFC;
            }
            EventByteArrays[i] = image;
        }
    }

    /**
     * Resolves each label through the given Context, so the text follows that Context's resources;
     * the result has one entry per event, in table order.
     */
    public static String[] getEventLabels(Context context) {
        String[] labels = new String[EVENT_NAME_RESOURCE_LIST.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(EVENT_NAME_RESOURCE_LIST[i]);
        }
        return labels;
    }
}
