/*
 * Immutable event carrying one connection status value; only package code can create it.
 */
package com.cynovia.vitascan.api;

public class ADVitascanConnectionStatusChangedEvent {
	ADVitascanConnectionStatusChangedEvent(int Status) {
		mStatus = Status;
	}

	private final int mStatus;

	public int getStatus() {
		return mStatus;
	}
}
