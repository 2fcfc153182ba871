package com.quadalia.freescan.vo.htttpresp;

/**
 * Reply with the data policy: its HTML content and its version number ver.
 */
public class HttpResponseDataPolicyVo extends HttpResponseVo {
    private String content;
    private int ver;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVer() {
        return ver;
    }
}
