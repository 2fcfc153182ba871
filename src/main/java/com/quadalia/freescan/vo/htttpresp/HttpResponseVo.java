package com.quadalia.freescan.vo.htttpresp;

/**
 * Reply envelope of the web service: rc (0 success, negative error codes, see TConst) and msg.
 * Field names act as the JSON keys; subclasses add the payload, which the service sends under
 * "Data" (see HttpUtil.POST_ERROR_JSON).
 */
public class HttpResponseVo {
    private int rc;
    private String msg;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
