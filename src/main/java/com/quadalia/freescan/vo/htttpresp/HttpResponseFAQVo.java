/*
 * Holds a response message, a numeric return code rc and FAQ content. Only rc can be changed after
 * construction.
 */
package com.quadalia.freescan.vo.htttpresp;

public class HttpResponseFAQVo {
    private String msg;
    private String content;
    private int rc;

    /**
     * Leaves msg and content null and rc at 0.
     */
    public HttpResponseFAQVo(){ }

    public HttpResponseFAQVo(String msg, int rc, String content){
        this.msg = msg;
        this.rc = rc;
        this.content = content;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getMsg() {
        return msg;
    }

    public String getFaqContent() {
        return content;
    }

    public int getRc() {
        return rc;
    }
}
