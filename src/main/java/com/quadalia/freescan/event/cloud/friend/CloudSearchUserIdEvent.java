package com.quadalia.freescan.event.cloud.friend;

/**
 * Request to find the account whose user id is userId; the reply is CloudSearchUserIdFinishEvent.
 */
public class CloudSearchUserIdEvent {

    private String token;
    private String userId;

    public CloudSearchUserIdEvent(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
