package com.quadalia.freescan.models;

import com.quadalia.freescan.vo.BpRecordCountVo;

/**
 * The server's record count (bp_total) under the name the cloud code uses.
 */
public class TBpRecordCount extends BpRecordCountVo {

    public int getRecordCount() {
        return getBp_total();
    }

    public void setRecordCount(int recordCount) {
        setBp_total(recordCount);
    }
}
