/*
 * Wraps one HttpResponseDataPolicyVo response object, which is set at construction. It is read
 * through the getter and can be replaced through the setter.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.htttpresp.HttpResponseDataPolicyVo;

public class CloudAcceptDataPolicyFinishEvent {
    private HttpResponseDataPolicyVo respDataPolicyVo;

    public CloudAcceptDataPolicyFinishEvent(HttpResponseDataPolicyVo respDataPolicyVo) {
        this.respDataPolicyVo = respDataPolicyVo;
    }

    public HttpResponseDataPolicyVo getRespDataPolicyVo() {
        return respDataPolicyVo;
    }

    public void setRespDataPolicyVo(HttpResponseDataPolicyVo respDataPolicyVo) {
        this.respDataPolicyVo = respDataPolicyVo;
    }
}
