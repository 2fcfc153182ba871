/*
 * Wraps an unread-count response, set once in the constructor and exposed read-only through its
 * getter, so receivers cannot replace it.
 */
package com.quadalia.freescan.event.cloud.friend;

import com.quadalia.freescan.vo.htttpresp.HttpResponseUnReadCountVo;

public class CloudShowUnreadFinishEvent {
    private HttpResponseUnReadCountVo httpResponseUnReadCountVo;

    public CloudShowUnreadFinishEvent(HttpResponseUnReadCountVo httpResponseUnReadCountVo) {
        this.httpResponseUnReadCountVo = httpResponseUnReadCountVo;
    }

    public HttpResponseUnReadCountVo getHttpResponseUnReadCountVo() {
        return httpResponseUnReadCountVo;
    }
}
