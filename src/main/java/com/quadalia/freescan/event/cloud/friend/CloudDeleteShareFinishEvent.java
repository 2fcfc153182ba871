/*
 * Reports the outcome of removing a share: the response, the friend's account uid, and a network
 * flag taken from whether any response came back.
 */
package com.quadalia.freescan.event.cloud.friend;

import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

public class CloudDeleteShareFinishEvent {

    private HttpResponseVo httpResponseVo;
    public final String friendAccountUid;
    public final boolean isNetworkAvailable;

    public CloudDeleteShareFinishEvent(HttpResponseVo httpResponseVo, String friendAccountUid) {
        this.httpResponseVo = httpResponseVo;
        this.friendAccountUid = friendAccountUid;

        // A null response counts as no network.
        isNetworkAvailable = (httpResponseVo != null);
    }

    public HttpResponseVo getHttpResponseVo() {
        return httpResponseVo;
    }
}
