/*
 * Tells the server to log out the current account by posting the account id and access token as a
 * JSON body. Both values are read in the constructor, so the request sends the values present when
 * the object was created, even if the stored account data changes before the call.
 */
package com.quadalia.freescan.api;

import android.content.Context;

import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.util.SRAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiLogoutClearToken extends FreescanApiBase {
    private final static String apiURL = "logout";
    public String accountUid;
    public String token;

    public ApiLogoutClearToken(Context context, FreescanApiListener apiListener) {
        super(context, apiURL, apiListener);

        SRAccountInfo srAccountInfo = new SRAccountInfo(context);
        token = srAccountInfo.getAccessToken();
        accountUid = srAccountInfo.getAccountUid();
    }

    @Override
    protected void setInputParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountUid", accountUid);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addPostParam(jsonObject.toString());
    }

    /**
     * Nothing is read from the response, and no local state is changed here.
     */
    @Override
    protected void parseResult(JSONObject response) {

    }
}
