/*
 * Fetches several processed records at once. The request object, holding the token, account id and
 * list of sync ids, is serialized to JSON as the POST body, and the response's data array becomes
 * the list returned by getProcessedRecordVos. setRequestVo must come first, since setInputParams
 * serializes whatever request object is set at that moment.
 */
package com.quadalia.freescan.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.api.vo.ProcessedRecordVo;
import com.quadalia.freescan.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetProcessedRecordList extends FreescanApiBase {
	private final static String apiURL = "GetProcessedRecordInfoList";

	private GetProcessedRecordListReqVo getProcessedRecordReqVo;
    private List<ProcessedRecordVo> processedRecordVos = new ArrayList<>();

	public ApiGetProcessedRecordList(Context context, FreescanApiListener apiListener) {
		super(context, apiURL, apiListener);
	}

	public void setRequestVo(GetProcessedRecordListReqVo getProcessedRecordReqVo) {
        // Clearing here makes the getter return an empty list between the start of a new request
        // and the parsing of its result, rather than the previous request's records.
        this.processedRecordVos.clear();
		this.getProcessedRecordReqVo = getProcessedRecordReqVo;
	}
	
	@Override
	protected void setInputParams() {
		addPostParam(JsonUtil.objToJson(getProcessedRecordReqVo));
	}

	@Override
	protected void parseResult(JSONObject response) {
        Gson gson = new Gson();
        JSONArray jsonArray = response.optJSONArray("data");
        TypeToken<List<ProcessedRecordVo>> typeToken = new TypeToken<List<ProcessedRecordVo>>() {
        };
        List<ProcessedRecordVo> recordVos = gson.fromJson(jsonArray.toString(), typeToken.getType());
        // The reference is replaced rather than refilled, so a list obtained from the getter
        // earlier keeps the old records.
        this.processedRecordVos = recordVos;
	}

    public List<ProcessedRecordVo> getProcessedRecordVos() {
        return processedRecordVos;
    }

    //////////////////////  Request and Response Vo /////////////////////////

	/**
	 * Get Processed Record Request Vo
	 */
	public static class GetProcessedRecordListReqVo {
        /**
         * These names apply when the object is serialized with Gson, so accountUid is sent as
         * account_uid and data as sync_id_list.
         */
        @SerializedName("token")
		public String token;
        @SerializedName("account_uid")
		public String accountUid;
        @SerializedName("sync_id_list")
        public List<String> data;
	}
}
