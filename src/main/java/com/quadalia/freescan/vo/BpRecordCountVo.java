/*
 * Holds one integer count, bp_total, through a plain getter and setter.
 */
package com.quadalia.freescan.vo;

public class BpRecordCountVo {
    int bp_total;

    public int getBp_total() {
        return bp_total;
    }

    public void setBp_total(int bp_total) {
        this.bp_total = bp_total;
    }
}
