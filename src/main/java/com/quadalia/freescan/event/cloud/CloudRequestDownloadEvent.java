/*
 * Holds one GetRecordParamVo, taken by the constructor. The getter and setter read or replace that
 * single reference without validating it.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.GetRecordParamVo;

public class CloudRequestDownloadEvent {
    private GetRecordParamVo paramVo;

    public CloudRequestDownloadEvent(GetRecordParamVo paramVo) {
        this.paramVo = paramVo;
    }

    public GetRecordParamVo getParamVo() {
        return paramVo;
    }

    public void setParamVo(GetRecordParamVo paramVo) {
        this.paramVo = paramVo;
    }
}
