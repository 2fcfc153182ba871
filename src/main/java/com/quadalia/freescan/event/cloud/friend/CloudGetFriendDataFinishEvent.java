/*
 * Wraps a single HttpRequestBpRecordsVo in a public field, so whoever receives this object reads
 * the records from that field.
 */
package com.quadalia.freescan.event.cloud.friend;

import com.quadalia.freescan.vo.httpreq.HttpRequestBpRecordsVo;

public class CloudGetFriendDataFinishEvent {
    public HttpRequestBpRecordsVo httpRequestBpRecordsVo;

    public CloudGetFriendDataFinishEvent(HttpRequestBpRecordsVo httpRequestBpRecordsVo) {
        this.httpRequestBpRecordsVo = httpRequestBpRecordsVo;
    }

}
