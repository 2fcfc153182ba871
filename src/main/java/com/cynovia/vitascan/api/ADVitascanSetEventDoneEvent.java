/*
 * Immutable event carrying one index; only package code can create it.
 */
package com.cynovia.vitascan.api;

public class ADVitascanSetEventDoneEvent {
	ADVitascanSetEventDoneEvent(int index) {
		mIndex = index;
	}

	private final int mIndex;

	public int getIndex() {
		return mIndex;
	}
}
