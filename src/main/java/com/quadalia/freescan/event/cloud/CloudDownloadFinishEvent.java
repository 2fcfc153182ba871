/*
 * Carries a TOpResult whose payload is a List of MeasureRecord. The reference is stored and
 * returned as given, and the list is not copied or checked for null or emptiness here.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.models.TOpResult;

import java.util.List;

public class CloudDownloadFinishEvent {
    private TOpResult<List<MeasureRecord>> opResult;

    public CloudDownloadFinishEvent(TOpResult<List<MeasureRecord>> opResult) {
        this.opResult = opResult;
    }

    public TOpResult<List<MeasureRecord>> getOpResult() {
        return opResult;
    }

    public void setOpResult(TOpResult<List<MeasureRecord>> opResult) {
        this.opResult = opResult;
    }
}
