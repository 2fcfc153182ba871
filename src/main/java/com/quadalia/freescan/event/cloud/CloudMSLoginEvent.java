/*
 * Holds a MsMemberVo given to the constructor. setMsMemberVo replaces it with its argument, and
 * getMsMemberVo returns the current reference without checking it for null.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.MsMemberVo;

public class CloudMSLoginEvent {
    private MsMemberVo msMemberVo;

    public CloudMSLoginEvent(MsMemberVo msMemberVo) {
        this.msMemberVo = msMemberVo;
    }

    public void setMsMemberVo(MsMemberVo msMemberVoo) {
        this.msMemberVo = msMemberVoo;
    }

    public MsMemberVo getMsMemberVo() {
        return msMemberVo;
    }
}
