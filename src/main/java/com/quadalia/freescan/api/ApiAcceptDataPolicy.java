/*
 * Sends the user's acceptance of a data policy version to the acceptDataPolicy endpoint, then
 * records locally that the policy is current. The access token is looked up when the parameters
 * are built, and the accepted version comes from the constructor.
 */
package com.quadalia.freescan.api;

import android.content.Context;

import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;

import org.json.JSONObject;

public class ApiAcceptDataPolicy extends FreescanApiBase {
	private final static String apiURL = "acceptDataPolicy";

	public int version;
	public String content;

	public ApiAcceptDataPolicy(Context context, FreescanApiListener apiListener,int version) {
		super(context, apiURL, apiListener);
		this.version = version;
	}
	
	@Override
	protected void setInputParams() {
		resetParams();
		addPostParam("token",new SRAccountInfo(context).getAccessToken());
		addPostParam("dataPolicyVersion",String.valueOf(version));
	}

	@Override
	protected void parseResult(JSONObject response) {
		PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
		// Clearing the expired flag and storing the accepted version means a later
		// ApiGetDataPolicy that returns this same version computes expired as false.
		preferenceHelper.setDataPolicyExpired(false);
		preferenceHelper.setDataPolicyVersion(version);
	}

}
