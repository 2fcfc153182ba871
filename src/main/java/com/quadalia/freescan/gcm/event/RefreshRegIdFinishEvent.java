package com.quadalia.freescan.gcm.event;

import com.quadalia.freescan.models.TOpResult;

/**
 * EventBus event. It handles the refresh Firebase ID response.
 */
public class RefreshRegIdFinishEvent {
    /** Firebase refresh response. */
    private TOpResult<String> result;

    /**
     * Set what Firebase refresh response received from cloud.
     * @param result Firebase refresh response.
     */
    public RefreshRegIdFinishEvent(TOpResult<String> result) {
        // The result reference is stored as given, with no copy or null check. getResult returns
        // that same object until setResult replaces it.
        this.result = result;
    }

    /**
     * Get the Firebase refresh response.
     * @return Firebase refresh response.
     */
    public TOpResult<String> getResult() {
        return this.result;
    }

    /**
     * Set the Firebase refresh response.
     * @param result Firebase refresh response.
     */
    public void setResult(TOpResult<String> result) {
        this.result = result;
    }
}
