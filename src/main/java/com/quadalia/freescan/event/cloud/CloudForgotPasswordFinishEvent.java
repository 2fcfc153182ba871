/*
 * Wraps a TOpResult with a String payload. The constructor stores it, and the getter and setter
 * read or replace that same single reference.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.models.TOpResult;

public class CloudForgotPasswordFinishEvent {
    private TOpResult<String> result;

    public CloudForgotPasswordFinishEvent(TOpResult<String> result) {
        this.result = result;
    }

    public TOpResult<String> getResult() {
        return result;
    }

    public void setResult(TOpResult<String> result) {
        this.result = result;
    }
}
