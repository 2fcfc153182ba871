/*
 * Carries a session token and an account uid together as one value, both set in the constructor.
 */
package com.quadalia.freescan.event.cloud.friend;

public class CloudGetFriendDataEvent {
    public String token;
    public String accountUid;

    public CloudGetFriendDataEvent(String token, String accountUid){
        this.token = token;
        this.accountUid = accountUid;
    }

}
