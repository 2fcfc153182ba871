/*
 * Error event with a public, mutable status code; constants 1 to 3 name three error kinds.
 */
package com.cynovia.vitascan.api;

public class ADVitascanErrorEvent {
    public static final int WRONG_USER = 1;
    public static final int WRONG_STATUS = 2;
    public static final int CONNECTION_INTERRUPT = 3;
    public int status;

    public ADVitascanErrorEvent(int status) {
        this.status = status;
    }
}
