/*
 * A single instance holds the Facebook user's id, name and email. requestUserInfo fills them from
 * a Graph "me" request, and getAuthVo packs them with the Facebook provider constant for
 * LoginManager. Wait for onCompleted before calling getAuthVo. Before any successful request it
 * returns empty strings, and after a failed request it returns the previous user's values.
 */
package com.quadalia.freescan.login.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.quadalia.freescan.login.LoginManager;
import com.quadalia.freescan.models.TConst;
import com.quadalia.freescan.vo.AuthVo;

import org.json.JSONObject;

public class FacebookLoginController implements LoginManager.AuthVoProvider {
    private static final String TAG = "FacebookLoginController";

    private static FacebookLoginController instance;

    /**
     * These start empty and are overwritten on each successful request. Nothing here resets them.
     */
    private String userId = "";
    private String userName = "";
    private String email = "";

    public interface RequestUserInfoListener {
        void onCompleted();

        void onFailed();
    }

    private FacebookLoginController(Context context) {
    }

    public static FacebookLoginController getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookLoginController(context);
        }
        return instance;
    }

    @Override
    public AuthVo getAuthVo() {
        AuthVo authVo = new AuthVo();

        authVo.setAuthId(userId);
        authVo.setUserName(userName);
        authVo.setEmail(email);
        authVo.setProvider(TConst.OAUTH_PROVIDER_FACEBOOK);

        Log.v(TAG, "Get AuthVo ID: " + authVo.getAuthId() + ", UserName: " + authVo.getUserName());

        return authVo;
    }

    /**
     * Asks Facebook for the logged-in user's id, name and email. The listener is called on the main
     * thread; a missing answer or id is a failure and keeps the previous user.
     */
    public void requestUserInfo(LoginResult loginResult, final RequestUserInfoListener requestUserInfoListener) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // optString gives "" for a missing key, so this one check covers both an
                        // absent and an empty id.
                        if (object == null || object.optString("id").isEmpty()) {
                            requestUserInfoListener.onFailed();
                            return;
                        }
                        userId = object.optString("id");
                        userName = object.optString("name");
                        // If the user withheld the email, this stores "" rather than null.
                        email = object.optString("email");
                        requestUserInfoListener.onCompleted();
                    }
                });
        Bundle parameters = new Bundle();
        // Without the fields parameter, the Graph "me" request returns only its default fields.
        // This asks for exactly the three values stored above.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        // executeAsync returns at once, and the fields change later, inside the callback.
        request.executeAsync();
    }
}
