package com.quadalia.freescan.event;

/**
 * A marker event without fields; its type alone carries the meaning.
 */
public class FreeScanGetAllRecordFinishEvent {
    // Finish getting all free scan record
    public FreeScanGetAllRecordFinishEvent(){}
}
