/*
 * Reports the result of a share-to-me removal with the friend's account uid and a network flag
 * derived from the response.
 */
package com.quadalia.freescan.event.cloud.friend;

import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

public class CloudDeleteShareToMeFinishEvent {

    private HttpResponseVo httpResponseVo;
    public final String friendAccountUid;

    public final boolean isNetworkAvailable;

    public CloudDeleteShareToMeFinishEvent(HttpResponseVo httpResponseVo, String friendAccountUid) {
        this.httpResponseVo = httpResponseVo;
        this.friendAccountUid = friendAccountUid;
        // The flag is computed only here, so replacing the response later with setHttpResponseVo
        // leaves it unchanged.
        isNetworkAvailable = (httpResponseVo != null);
    }

    public HttpResponseVo getHttpResponseVo() {
        return httpResponseVo;
    }

    public void setHttpResponseVo(HttpResponseVo httpResponseVo) {
        this.httpResponseVo = httpResponseVo;
    }

}
