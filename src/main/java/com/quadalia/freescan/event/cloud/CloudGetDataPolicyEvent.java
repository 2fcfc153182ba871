package com.quadalia.freescan.event.cloud;

/**
 * Request for the data policy text in the given language; both values go into the
 * query string as they are.
 */
public class CloudGetDataPolicyEvent {
    private String token;
    private String language;

    public CloudGetDataPolicyEvent(String token, String language) {
        this.token = token;
        this.language = language;
    }

    public String getToken() {
        return token;
    }

    public String getLanguage() {
        return language;
    }
}
