/*
 * Requests the data policy for the app's language, then compares the server's version with the one
 * stored locally to set the expired flag in PreferenceHelper.
 */
package com.quadalia.freescan.api;

import android.content.Context;

import com.quadalia.freescan.R;
import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.util.PreferenceHelper;

import org.json.JSONObject;

public class ApiGetDataPolicy extends FreescanApiBase {
	private final static String apiURL = "getDataPolicy";

	public int version;
	public String content;
	
	public ApiGetDataPolicy(Context context, FreescanApiListener apiListener) {
		super(context, apiURL, apiListener);
	}
	
	@Override
	protected void setInputParams() {
		resetParams();
		addGetParam("language", context.getString(R.string.http_accept_language));
	}

	@Override
	protected void parseResult(JSONObject response) {
		// optInt yields 0 when ver is absent. With a stored version of 2 and a server version of 3
		// the flag becomes true; with both at 3 it becomes false.
		version = response.optInt("ver");
		PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
		preferenceHelper.setDataPolicyExpired(preferenceHelper.getDataPolicyVersion() != version);
	}

}
