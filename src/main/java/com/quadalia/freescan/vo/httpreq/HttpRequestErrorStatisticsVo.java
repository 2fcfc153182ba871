/*
 * Request body that Gson serializes under the keys "token" and "data". It pairs a token with a
 * list of ErrorStatistics. The token is public and is not set by the constructor, so it stays null
 * until assigned directly.
 */
package com.quadalia.freescan.vo.httpreq;

import com.google.gson.annotations.SerializedName;
import com.quadalia.freescan.models.ErrorStatistics;

import java.util.ArrayList;
import java.util.List;

public class HttpRequestErrorStatisticsVo {
    @SerializedName("token")
    public String token;

    @SerializedName("data")
    private List<ErrorStatistics> data = new ArrayList<ErrorStatistics>();

    /**
     * Copies the caller's entries into this object's own list, so later changes to the caller's
     * list do not reach data. A null argument makes addAll throw NullPointerException.
     */
    public HttpRequestErrorStatisticsVo(List<ErrorStatistics> errorStatistics) {
        data.clear();
        data.addAll(errorStatistics);
    }

    public String getToken() {
        return token;
    }

    public List<ErrorStatistics> getData() {
        return data;
    }
}
