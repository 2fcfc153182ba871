/*
 * Delivers the outcome of a friend-record download as an operation result that holds a list of
 * measure records, tagged with the friend's account uid, which cannot change.
 */
package com.quadalia.freescan.event.cloud.friend;

import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.models.TOpResult;

import java.util.List;

public class CloudDownloadFriendRecordFinishEvent {

    public final String friendAccountUid;
    private TOpResult<List<MeasureRecord>> opResult;

    public CloudDownloadFriendRecordFinishEvent(String friendAccountUid, TOpResult<List<MeasureRecord>> opResult) {
        this.friendAccountUid = friendAccountUid;
        this.opResult = opResult;
    }

    public TOpResult<List<MeasureRecord>> getOpResult() {
        return opResult;
    }

}
