/*
 * Holds one HttpResponseFAQVo, set by the constructor and replaceable through its setter. The
 * class keeps no other state, and it checks nothing when the value is assigned.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.htttpresp.HttpResponseFAQVo;

public class CloudGetFaqFinishEvent {
    private HttpResponseFAQVo httpResponseFAQVo;

    public CloudGetFaqFinishEvent(HttpResponseFAQVo httpResponseFAQVo) {
        this.httpResponseFAQVo = httpResponseFAQVo;
    }

    public HttpResponseFAQVo getHttpResponseFAQVo() {
        return httpResponseFAQVo;
    }

    public void setHttpResponseFAQVo(HttpResponseFAQVo httpResponseFAQVo) {
        this.httpResponseFAQVo = httpResponseFAQVo;
    }
}
