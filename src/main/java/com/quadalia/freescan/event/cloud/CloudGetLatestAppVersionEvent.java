package com.quadalia.freescan.event.cloud;

/**
 * Request for the latest app version the server offers.
 */
public class CloudGetLatestAppVersionEvent {
    private String token;

    public CloudGetLatestAppVersionEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
