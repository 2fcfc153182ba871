package com.quadalia.freescan.event.cloud;

/**
 * Asks the server to mail a password reset to the given address.
 */
public class CloudForgotPasswordEvent {
    private String email;

    public CloudForgotPasswordEvent(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
