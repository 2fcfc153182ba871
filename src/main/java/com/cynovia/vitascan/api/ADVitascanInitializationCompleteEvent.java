/*
 * Event carrying error statistics, a user name, a key mode, and protocol and version strings.
 */
package com.cynovia.vitascan.api;

public class ADVitascanInitializationCompleteEvent {
	public ADVitascanInitializationCompleteEvent(){

	}
	public ADVitascanInitializationCompleteEvent(ADErrorStatistics adErrorStatistics, String userName, int setKeyMode, String protocol, String version) {
		this.adErrorStatistics = adErrorStatistics;
		this.userName = userName;
		this.setKeyMode = setKeyMode;
		this.protocol = protocol;
		this.version = version;
	}
	private ADErrorStatistics adErrorStatistics;
	private String userName = null;
	/**
	 * Holds the three values that getKeyMode can be compared with.
	 */
	public static class SetKeyMode{
		public static int MODE_SET_KEY = 0;
		public static int MODE_CHECK_KEY = 1;
		public static int MODE_CHECK_ADVANCED_KEY = 2;
	}

	public ADErrorStatistics getAdErrorStatistics() {
		return adErrorStatistics;
	}
	public String getUserName() {
		return userName;
	}
	public int getKeyMode() {
		return setKeyMode;
	}
	/**
	 * This initializer runs before either constructor body. The five-argument constructor's value
	 * therefore replaces MODE_SET_KEY, while the no-argument one keeps it.
	 */
	private int setKeyMode = SetKeyMode.MODE_SET_KEY;
	public String protocol = null;
	public String version = null;

}
