package com.quadalia.freescan.vo.htttpresp;

import com.google.gson.annotations.SerializedName;
import com.quadalia.freescan.vo.BpRecordVo;

import java.util.List;

/**
 * Reply to a record download: one page of records.
 */
public class HttpResponseBpRecordVo extends HttpResponseVo {
    @SerializedName("Data")
    private List<BpRecordVo> data;

    public List<BpRecordVo> getData() {
        return data;
    }
}
