/*
 * Fieldless event; only classes in this package can create it.
 */
package com.cynovia.vitascan.api;

public class ADVitascanRequestRetryCountExceededEvent {

	ADVitascanRequestRetryCountExceededEvent() {

	}
}
