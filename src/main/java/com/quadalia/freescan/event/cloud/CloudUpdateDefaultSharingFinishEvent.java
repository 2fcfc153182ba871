/*
 * Wraps one HttpResponseVo, which is set at construction, read through the getter and replaceable
 * through the setter.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

public class CloudUpdateDefaultSharingFinishEvent {
    private HttpResponseVo httpResponseVo;

    public CloudUpdateDefaultSharingFinishEvent(HttpResponseVo httpResponseVo) {
        this.httpResponseVo = httpResponseVo;
    }

    public HttpResponseVo getHttpResponseVo() {
        return httpResponseVo;
    }

    public void setHttpResponseVo(HttpResponseVo httpResponseVo) {
        this.httpResponseVo = httpResponseVo;
    }
}
