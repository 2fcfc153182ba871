/*
 * Immutable holder of a token and the account uid whose share is to be removed; both values are
 * fixed in the constructor.
 */
package com.quadalia.freescan.event.cloud.friend;

public class CloudDeleteShareEvent {

    private String token;
    private String shareToAccountUid;

    public CloudDeleteShareEvent(String token, String shareToAccountUid) {
        this.token = token;
        this.shareToAccountUid = shareToAccountUid;
    }

    public String getToken() {
        return token;
    }

    public String getShareToAccountUid() {
        return shareToAccountUid;
    }
}
