/*
 * Integer status codes NORMAL, SHOCK and IRREGULAR, numbered 0 to 2.
 */
package com.cynovia.vitascan.api;

public class ADBpStatus {
    public static final int NORMAL = 0;
    public static final int SHOCK = 1;
    public static final int IRREGULAR = 2;
}
