package com.quadalia.freescan.vo.htttpresp;

import java.util.List;

/**
 * Reply with the processed ECG and pulse waves of one record, as JSON arrays of ints; the list's
 * toString ("[1, 2, 3]") is the form the database keeps.
 */
public class HttpResponseEcgDataVo extends HttpResponseVo {
    private List<Integer> ecgData;
    private List<Integer> pulseData;

    public List<Integer> getEcgData() {
        return ecgData;
    }

    public List<Integer> getPulseData() {
        return pulseData;
    }
}
