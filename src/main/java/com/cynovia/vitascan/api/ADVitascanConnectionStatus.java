/*
 * Integer connection states Disconnected, Connecting and Connected, numbered 0 to 2.
 */
package com.cynovia.vitascan.api;

public class ADVitascanConnectionStatus {
	public static final int Disconnected = 0;
	public static final int Connecting = 1;
	public static final int Connected = 2;
}
