/*
 * Write-only body for Gson: the setters fill it, and the annotations fix the keys "token" and
 * "data".
 */
package com.quadalia.freescan.vo.httpreq;

import com.google.gson.annotations.SerializedName;
import com.quadalia.freescan.vo.BpRecordVo;

import java.util.List;

/**
 * Body of the compressed record upload, update and delete requests.
 */
public class HttpRequestBpRecordsVo {
    @SerializedName("token")
    private String token;

    /**
     * Lower-case "data" here, unlike the "Data" key of the replies.
     */
    @SerializedName("data")
    private List<BpRecordVo> data;

    public void setToken(String token) {
        this.token = token;
    }

    public void setData(List<BpRecordVo> data) {
        this.data = data;
    }
}
