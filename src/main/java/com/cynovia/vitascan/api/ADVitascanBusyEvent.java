/*
 * Event with no data; only its type tells receivers anything.
 */
package com.cynovia.vitascan.api;

/**
 * 設備回覆忙線事件
 */

public class ADVitascanBusyEvent {

    ADVitascanBusyEvent() {
    }
}
