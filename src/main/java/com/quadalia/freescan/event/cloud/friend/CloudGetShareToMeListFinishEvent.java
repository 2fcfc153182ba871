/*
 * Pairs a friend-list response with a force-update flag. Unlike the flag, which is final, the
 * response can be swapped after construction through its setter. Any holder of the object can
 * therefore replace the payload while the flag stays as built.
 */
package com.quadalia.freescan.event.cloud.friend;

import com.quadalia.freescan.vo.htttpresp.HttpResponseFriendListVo;

public class CloudGetShareToMeListFinishEvent {

    public final boolean forceUpdate;
    private HttpResponseFriendListVo httpResponseFriendListVo;

    public CloudGetShareToMeListFinishEvent(HttpResponseFriendListVo httpResponseFriendListVo, boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        this.httpResponseFriendListVo = httpResponseFriendListVo;
    }

    public HttpResponseFriendListVo getHttpResponseFriendListVo() {
        return httpResponseFriendListVo;
    }

    public void setHttpResponseFriendListVo(HttpResponseFriendListVo httpResponseFriendListVo) {
        this.httpResponseFriendListVo = httpResponseFriendListVo;
    }
}
