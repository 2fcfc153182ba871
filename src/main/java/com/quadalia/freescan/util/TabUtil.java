/*
 * Holds fixed string keys for the app's tabs as public constants, so code can refer to a tab by
 * constant instead of repeating the literal.
 */
package com.quadalia.freescan.util;

public class TabUtil {
    public static final String TAB_MESSAGES = "MY_PLAN";
    public static final String TAB_MEASUREMENT = "MEASUREMENT";
    public static final String TAB_MYGROUP = "MY_GROUP";
    public static final String TAB_SHARE_TO_ME = "SHARE_ME";
    public static final String TAB_SHARE_TO_FRIEND = "SHARE_FRIEND";
    public static final String TAB_BT_SYNC = "BT_SYNC";
    public static final String TAB_SETTINGS = "SETTINGS";
}
