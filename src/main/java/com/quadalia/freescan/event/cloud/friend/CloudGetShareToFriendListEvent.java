/*
 * Pairs a token with a force-update flag; both fields are final, so neither can change after
 * construction.
 */
package com.quadalia.freescan.event.cloud.friend;

public class CloudGetShareToFriendListEvent {
    public final String token;
    public final boolean forceUpdate;

    public CloudGetShareToFriendListEvent(String token, boolean forceUpdate) {
        this.token = token;
        this.forceUpdate = forceUpdate;
    }
}
