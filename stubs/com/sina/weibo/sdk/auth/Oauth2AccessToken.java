// Stand-in for the Weibo SDK (not served): the token of a Weibo sign-in, read from its answer.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String token;
    private final long expiresAt;

    private Oauth2AccessToken(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    /** Reads "access_token" and "expires_in" (seconds from now). */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        long expiresIn;
        try {
            expiresIn = Long.parseLong(values.getString("expires_in", "0"));
        } catch (NumberFormatException e) {
            expiresIn = 0;
        }
        return new Oauth2AccessToken(values.getString("access_token"), System.currentTimeMillis() + expiresIn * 1000);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresAt;
    }

    public String getToken() {
        return token;
    }
}
