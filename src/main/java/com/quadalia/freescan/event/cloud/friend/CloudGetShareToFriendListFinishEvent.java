/*
 * Pairs a friend-list response with the force-update flag. The flag is a public final field. The
 * response is private and only readable through its getter, so neither can be replaced once the
 * object is built.
 */
package com.quadalia.freescan.event.cloud.friend;

import com.quadalia.freescan.vo.htttpresp.HttpResponseFriendListVo;

public class CloudGetShareToFriendListFinishEvent {

    private HttpResponseFriendListVo httpResponseFriendListVo;
    /**
     * Fixed at construction.
     */
    public final boolean forceUpdate;

    public CloudGetShareToFriendListFinishEvent(HttpResponseFriendListVo httpResponseFriendListVo, boolean forceUpdate) {
        this.httpResponseFriendListVo = httpResponseFriendListVo;
        this.forceUpdate = forceUpdate;
    }

    public HttpResponseFriendListVo getHttpResponseFriendListVo() {
        return httpResponseFriendListVo;
    }
}
