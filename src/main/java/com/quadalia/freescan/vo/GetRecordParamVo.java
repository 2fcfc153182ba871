package com.quadalia.freescan.vo;

/**
 * Token, account and (for one record) synched id of a record request. HttpUtil.postForm sends
 * every getter as a form field, so each getter here is one field of the request.
 */
public class GetRecordParamVo {
    private String token;
    private String accountUid;
    private String synchedId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccountUid() {
        return accountUid;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    public String getSynchedId() {
        return synchedId;
    }

    public void setSynchedId(String synchedId) {
        this.synchedId = synchedId;
    }
}
