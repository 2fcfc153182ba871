package com.quadalia.freescan.event;

/**
 * Carries no record; only the event type is delivered.
 */
public class FreeScanGetRecordEvent {
    // Get a single free scan record
    public FreeScanGetRecordEvent(){}
}
