/*
 * Carries a TOpResult whose payload type is BindingVendorAccountInfoVo. The result is set at
 * construction and can be replaced later through setResult, and getResult returns whichever
 * reference was stored last.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.models.TOpResult;
import com.quadalia.freescan.vo.BindingVendorAccountInfoVo;

public class CloudCheckVendorUserFinishEvent {
    private TOpResult<BindingVendorAccountInfoVo> result;

    public CloudCheckVendorUserFinishEvent(TOpResult<BindingVendorAccountInfoVo> result) {
        this.result = result;
    }

    public void setResult(TOpResult<BindingVendorAccountInfoVo> result) {
        this.result = result;
    }

    public TOpResult<BindingVendorAccountInfoVo> getResult() {
        return result;
    }
}
