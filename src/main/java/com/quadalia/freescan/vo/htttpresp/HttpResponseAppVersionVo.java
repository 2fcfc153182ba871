package com.quadalia.freescan.vo.htttpresp;

/**
 * Reply with the latest app version the server offers, as version text.
 */
public class HttpResponseAppVersionVo extends HttpResponseVo {
    private String latestAppVersion;

    public String getLatestAppVersion() {
        return latestAppVersion;
    }
}
