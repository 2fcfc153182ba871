// Stand-in for the Facebook SDK (not served): a token for one user, with the profile the stand-in Graph API answers.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;
    final String name;
    final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
