/*
 * Holds a single token, set only through the constructor.
 */
package com.quadalia.freescan.event.cloud.friend;

public class CloudShowUnreadEvent {

    private String token;

    public CloudShowUnreadEvent (String token){
        this.token = token;
    }
}
