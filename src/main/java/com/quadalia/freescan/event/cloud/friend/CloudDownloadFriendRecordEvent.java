/*
 * Immutable request naming the friend account whose records are to be downloaded and the token to
 * use.
 */
package com.quadalia.freescan.event.cloud.friend;

public class CloudDownloadFriendRecordEvent {

    public final String accountUid;

    public final String token;

    public CloudDownloadFriendRecordEvent(String accountUid, String token) {
        this.accountUid = accountUid;
        this.token = token;
    }
}
