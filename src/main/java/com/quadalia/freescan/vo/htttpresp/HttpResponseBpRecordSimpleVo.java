package com.quadalia.freescan.vo.htttpresp;

import com.google.gson.annotations.SerializedName;
import com.quadalia.freescan.vo.BpRecordSimpleVo;

import java.util.List;

/**
 * Reply to a record upload: one element per stored record, matched by synched_id.
 */
public class HttpResponseBpRecordSimpleVo extends HttpResponseVo {
    @SerializedName("Data")
    private List<BpRecordSimpleVo> data;

    public List<BpRecordSimpleVo> getData() {
        return data;
    }
}
