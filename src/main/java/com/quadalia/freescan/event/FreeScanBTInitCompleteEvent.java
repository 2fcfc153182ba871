package com.quadalia.freescan.event;

/**
 * BT api init completed event
 */
public class FreeScanBTInitCompleteEvent {
}
