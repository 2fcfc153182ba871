/*
 * Holds one HttpResponseAppVersionVo, set by the constructor and read through
 * getHttpResponseAppVersionVo. It is replaced through setHttpResponseFriendListVo, which writes
 * the same field that the getter reads.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.htttpresp.HttpResponseAppVersionVo;

public class CloudGetLatestAppVersionFinishEvent {
    private HttpResponseAppVersionVo httpResponseAppVersionVo;

    public CloudGetLatestAppVersionFinishEvent(HttpResponseAppVersionVo httpResponseAppVersionVo) {
        this.httpResponseAppVersionVo = httpResponseAppVersionVo;
    }

    public HttpResponseAppVersionVo getHttpResponseAppVersionVo() {
        return httpResponseAppVersionVo;
    }

    public void setHttpResponseFriendListVo(HttpResponseAppVersionVo httpResponseAppVersionVo) {
        this.httpResponseAppVersionVo = httpResponseAppVersionVo;
    }
}
