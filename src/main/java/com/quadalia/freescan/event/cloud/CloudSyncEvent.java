/*
 * Pairs a token string with an account UID string. The constructor sets both together, and
 * afterwards each can be read or replaced on its own through its getter and setter.
 */
package com.quadalia.freescan.event.cloud;

public class CloudSyncEvent {
    private String token;
    private String accountUid;

    public CloudSyncEvent(String token, String accountUid) {
        this.token = token;
        this.accountUid = accountUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccountUid() {
        return accountUid;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }
}
