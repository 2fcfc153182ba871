/*
 * Pairs a TOpResult carrying a TAuthUser with a provider string, and the constructor takes both.
 * Each has its own getter and setter, so either can be replaced without touching the other.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.models.TAuthUser;
import com.quadalia.freescan.models.TOpResult;

public class CloudThirdPartyLoginFinishEvent {
    private TOpResult<TAuthUser> result;
    /**
     * Stored as given, with no check against particular provider values.
     */
    private String provider;

    public CloudThirdPartyLoginFinishEvent(TOpResult<TAuthUser> result, String provider) {
        this.result = result;
        this.provider = provider;
    }

    public void setResult(TOpResult<TAuthUser> result) {
        this.result = result;
    }

    public TOpResult<TAuthUser> getResult() {
        return result;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
