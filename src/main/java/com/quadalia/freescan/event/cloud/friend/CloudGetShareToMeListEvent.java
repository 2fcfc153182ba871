/*
 * Bundles a token with a force-update flag in final fields, so both stay fixed after construction.
 */
package com.quadalia.freescan.event.cloud.friend;

public class CloudGetShareToMeListEvent {
    public final boolean forceUpdate;
    public final String token;

    public CloudGetShareToMeListEvent(String token, boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        this.token = token;
    }
}
