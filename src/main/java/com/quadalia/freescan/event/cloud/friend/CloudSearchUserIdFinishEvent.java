/*
 * Wraps the response to a user id search; the constructor sets it and the setter replaces it, so
 * readers see whichever response was set last.
 */
package com.quadalia.freescan.event.cloud.friend;

import com.quadalia.freescan.vo.htttpresp.HttpResponseUserIdVo;

public class CloudSearchUserIdFinishEvent {

    private HttpResponseUserIdVo httpResponseUserIdVo;

    public CloudSearchUserIdFinishEvent(HttpResponseUserIdVo httpResponseUserIdVo) {
        this.httpResponseUserIdVo = httpResponseUserIdVo;
    }

    public HttpResponseUserIdVo getHttpResponseUserIdVo() {
        return httpResponseUserIdVo;
    }

    public void setHttpResponseFriendListVo(HttpResponseUserIdVo httpResponseUserIdVo) {
        this.httpResponseUserIdVo = httpResponseUserIdVo;
    }
}
