/*
 * Holds one HttpResponseDataPolicyVo, set by the constructor and replaceable through its setter.
 * The class keeps no other state, and it validates nothing when the value is assigned.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.htttpresp.HttpResponseDataPolicyVo;

public class CloudGetDataPolicyFinishEvent {
    private HttpResponseDataPolicyVo respDataPolicyVo;

    public CloudGetDataPolicyFinishEvent(HttpResponseDataPolicyVo respDataPolicyVo) {
        this.respDataPolicyVo = respDataPolicyVo;
    }

    public HttpResponseDataPolicyVo getRespDataPolicyVo() {
        return respDataPolicyVo;
    }

    public void setRespDataPolicyVo(HttpResponseDataPolicyVo respDataPolicyVo) {
        this.respDataPolicyVo = respDataPolicyVo;
    }
}
