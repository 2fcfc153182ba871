/*
 * Pairs the response to a share request with the friend detail it concerns. The response can be
 * swapped through the setter, while the friend detail is a public final field.
 */
package com.quadalia.freescan.event.cloud.friend;

import com.quadalia.freescan.vo.FriendDetailVo;
import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

public class CloudAddShareFinishEvent {

    private HttpResponseVo httpResponseVo;
    public final FriendDetailVo friendDetailVo;

    public CloudAddShareFinishEvent(HttpResponseVo httpResponseVo, FriendDetailVo friendDetailVo) {
        this.httpResponseVo = httpResponseVo;
        this.friendDetailVo = friendDetailVo;
    }

    public HttpResponseVo getHttpResponseVo() {
        return httpResponseVo;
    }

    public void setHttpResponseVo(HttpResponseVo httpResponseVo) {
        this.httpResponseVo = httpResponseVo;
    }
}
