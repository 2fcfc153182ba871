/*
 * Carries a TOpResult whose payload is a TAuthUser. It is set at construction and can be replaced
 * through setResult, and getResult returns the reference stored last.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.models.TAuthUser;
import com.quadalia.freescan.models.TOpResult;

public class CloudMSLoginFinishEvent {
    private TOpResult<TAuthUser> result;

    public CloudMSLoginFinishEvent(TOpResult<TAuthUser> result) {
        this.result = result;
    }

    public void setResult(TOpResult<TAuthUser> result) {
        this.result = result;
    }

    public TOpResult<TAuthUser> getResult() {
        return result;
    }
}
