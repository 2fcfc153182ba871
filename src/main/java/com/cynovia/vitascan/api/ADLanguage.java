/*
 * Integer codes for the three languages GERMAN, ENGLISH and FRENCH.
 */
package com.cynovia.vitascan.api;

public class ADLanguage {
	public static final int GERMAN = 0;
	public static final int ENGLISH = 1;
	public static final int FRENCH = 2;
}
