/*
 * Plain holder that the caller fills before a third-party login request. It has no logic, and
 * every String field stays null until it is set.
 */
package com.quadalia.freescan.vo;

/**
 * Third-party login (Facebook, WeChat, vendor): the provider's id for the user, and what the
 * LoginWith3rdParty request sends with it.
 */
public class AuthVo {
    private String provider;
    private String authId;
    private String userName;
    private String email;
    /**
     * A primitive, so it reads false rather than null when it is never set, unlike the String
     * fields.
     */
    private boolean forceLogin;
    private String gcmRegId;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public String getGcmRegId() {
        return gcmRegId;
    }

    public void setGcmRegId(String gcmRegId) {
        this.gcmRegId = gcmRegId;
    }
}
