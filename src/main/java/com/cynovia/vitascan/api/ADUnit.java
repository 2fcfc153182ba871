/*
 * Integer codes for unit systems: MATRIC is 0, IMPERIAL is 1.
 */
package com.cynovia.vitascan.api;

public class ADUnit {
	public static final int MATRIC = 0;
	public static final int IMPERIAL = 1;
}
