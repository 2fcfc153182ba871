/*
 * Immutable event carrying one message string; only package code can create it.
 */
package com.cynovia.vitascan.api;

public class ADVitascanTestMessageEvent {
	ADVitascanTestMessageEvent(String message) {
		mMessage = message;
	}

	private final String mMessage;

	public String getMessage() {
		return mMessage;
	}
}
