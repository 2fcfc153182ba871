package com.quadalia.freescan.gcm.vo;

/**
 * Push registration id of this device, sent with the account token.
 */
public class GCMInfoVo {
    private String token;
    private String regId;

    public GCMInfoVo(String token, String regId) {
        this.token = token;
        this.regId = regId;
    }

    public String getToken() {
        return token;
    }

    public String getRegId() {
        return regId;
    }
}
