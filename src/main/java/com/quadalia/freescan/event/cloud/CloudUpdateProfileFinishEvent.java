/*
 * Holds one HttpResponseVo, set by the constructor and replaceable through its setter. No other
 * state is kept, and the class does not inspect the response.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.htttpresp.HttpResponseVo;

public class CloudUpdateProfileFinishEvent {
    private HttpResponseVo httpResponseVo;

    public CloudUpdateProfileFinishEvent(HttpResponseVo httpResponseVo) {
        this.httpResponseVo = httpResponseVo;
    }

    public HttpResponseVo getHttpResponseVo() {
        return httpResponseVo;
    }

    public void setHttpResponseVo(HttpResponseVo httpResponseVo) {
        this.httpResponseVo = httpResponseVo;
    }
}
