/*
 * Holds one HttpResponseEcgDataVo in the field respDataPolicyVo. getEcgDataVo and setEcgDataVo
 * read and write that field, so the accessor names differ from the field name.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.htttpresp.HttpResponseEcgDataVo;

public class CloudgetEcgDataFinishEvent {
    private HttpResponseEcgDataVo respDataPolicyVo;

    public CloudgetEcgDataFinishEvent(HttpResponseEcgDataVo respDataPolicyVo) {
        this.respDataPolicyVo = respDataPolicyVo;
    }

    public HttpResponseEcgDataVo getEcgDataVo() {
        return respDataPolicyVo;
    }

    public void setEcgDataVo(HttpResponseEcgDataVo respDataPolicyVo) {
        this.respDataPolicyVo = respDataPolicyVo;
    }
}
