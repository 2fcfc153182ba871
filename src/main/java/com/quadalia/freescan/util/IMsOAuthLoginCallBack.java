/*
 * Callback with three outcomes: success with a code string, error with a message, or cancellation.
 */
package com.quadalia.freescan.util;

public interface IMsOAuthLoginCallBack {
	void onSuccess(String code);

	void onError(String error);

	void onCancel();
}
