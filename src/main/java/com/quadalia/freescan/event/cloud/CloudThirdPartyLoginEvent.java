/*
 * Holds one AuthVo, taken by the constructor. The getter and setter read or replace that single
 * reference without checking it.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.AuthVo;

public class CloudThirdPartyLoginEvent {
    private AuthVo authVo;

    public CloudThirdPartyLoginEvent(AuthVo authVo) {
        this.authVo = authVo;
    }

    public AuthVo getAuthVo() {
        return authVo;
    }

    public void setAuthVo(AuthVo authVo) {
        this.authVo = authVo;
    }
}
