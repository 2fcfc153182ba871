/*
 * Pairs a token string with an int sharing value. Both are fixed at construction and exposed only
 * through getters.
 */
package com.quadalia.freescan.event.cloud;

public class CloudUpdateDefaultSharingEvent {
    private String token;
    private int defaultSharing;

    public CloudUpdateDefaultSharingEvent(String token, int defaultSharing) {
        this.token = token;
        this.defaultSharing = defaultSharing;
    }

    public String getToken() {
        return token;
    }

    public int getDefaultSharing() {
        return defaultSharing;
    }
}
