/*
 * Holds a device's identifiers and user together with seven integer counters e01 to e07, filled in
 * order from an int array.
 */
package com.cynovia.vitascan.api;

public class ADErrorStatistics {

	public String deviceID;
	public String deviceSN;
	public String user;

	public int e01 = 0;
	public int e02 = 0;
	public int e03 = 0;
	public int e04 = 0;
	public int e05 = 0;
	public int e06 = 0;
	public int e07 = 0;


	/**
	 * Leaves the strings null and the counters zero.
	 */
	public ADErrorStatistics() {

	}

	public ADErrorStatistics(String deviceID, String deviceSN, String user, int[] data) {
		this.deviceID = deviceID;
		this.deviceSN = deviceSN;
		this.user = user;
		parsingErrorCount(data);
	}

	/**
	 * Copies into a seven-slot array first, so a shorter input leaves the rest at zero: {4, 1}
	 * gives e01 = 4, e02 = 1 and e03 to e07 = 0. More than seven entries makes System.arraycopy
	 * throw IndexOutOfBoundsException, and null throws NullPointerException.
	 */
	private void parsingErrorCount(int[] errorCount) {
		int [] result = new int[7];
		System.arraycopy(errorCount, 0, result, 0, errorCount.length);
		this.e01  = result[0];
		this.e02  = result[1];
		this.e03  = result[2];
		this.e04  = result[3];
		this.e05  = result[4];
		this.e06  = result[5];
		this.e07  = result[6];
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public String getUser() {
		return user;
	}

	public int getE01() {
		return e01;
	}

	public int getE02() {
		return e02;
	}

	public int getE03() {
		return e03;
	}

	public int getE04() {
		return e04;
	}

	public int getE05() {
		return e05;
	}

	public int getE06() {
		return e06;
	}

	public int getE07() {
		return e07;
	}
}
