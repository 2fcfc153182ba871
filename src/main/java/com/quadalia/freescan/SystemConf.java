package com.quadalia.freescan;

/**
 * A class containing global configuration
 */
public class SystemConf {
    /**
     * Global flag, false by default and changeable at runtime.
     */
    public static boolean SUPPORT_AUTO_LINKBACK = false;
}
