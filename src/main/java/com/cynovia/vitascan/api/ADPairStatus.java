/*
 * Wraps one pair status integer; only code in this package can construct it.
 */
package com.cynovia.vitascan.api;

public class ADPairStatus {
	ADPairStatus(int PairStatus) {
		mPairStatus = PairStatus;
	}

	private final int mPairStatus;

	public int getPairStatus() {
		return mPairStatus;
	}
}
