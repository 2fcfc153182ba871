/*
 * Immutable holder of a token and an account uid for a share-to-me removal request; both values
 * are fixed at construction.
 */
package com.quadalia.freescan.event.cloud.friend;

public class CloudDeleteShareToMeEvent {

    private String token;
    private String shareToAccountUid;

    public CloudDeleteShareToMeEvent(String token, String shareToAccountUid) {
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
