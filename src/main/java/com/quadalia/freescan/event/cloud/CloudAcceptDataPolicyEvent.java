/*
 * Wraps one GetRecordParamVo, which the caller reads back through the getter. The constructor
 * replaces the field's initial new instance, and the setter can swap it later.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.GetRecordParamVo;

public class CloudAcceptDataPolicyEvent {
    GetRecordParamVo getRecordParamVo = new GetRecordParamVo();

    public CloudAcceptDataPolicyEvent(GetRecordParamVo getRecordParamVo) {
        this.getRecordParamVo = getRecordParamVo;
    }

    public GetRecordParamVo getGetRecordParamVo() {
        return getRecordParamVo;
    }

    public void setGetRecordParamVo(GetRecordParamVo getRecordParamVo) {
        this.getRecordParamVo = getRecordParamVo;
    }
}
