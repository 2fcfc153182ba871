/*
 * Fetches one processed measurement record by token and sync id, and maps the response's data
 * object onto a ProcessedRecordVo that callers read through getProcessedRecordVo. setRequestVo
 * must be called before the parameters are built, because setInputParams reads the token and
 * synchedId from that request object.
 */
package com.quadalia.freescan.api;

import android.content.Context;

import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.api.vo.ProcessedRecordVo;
import com.quadalia.freescan.util.JsonUtil;

import org.json.JSONObject;

public class ApiGetProcessedRecord extends FreescanApiBase {
	private final static String apiURL = "GetProcessedRecordInfo";

	public GetProcessedRecordReqVo getProcessedRecordReqVo;

    public String accountUid;

    private ProcessedRecordVo processedRecordVo;

	public ApiGetProcessedRecord(Context context, FreescanApiListener apiListener) {
		super(context, apiURL, apiListener);
	}

    public void setAccountUid(String accountUid) {
    	this.accountUid = accountUid;
    }
    
	public void setRequestVo(GetProcessedRecordReqVo getProcessedRecordReqVo) {
		this.getProcessedRecordReqVo = getProcessedRecordReqVo;
	}
	
	@Override
	protected void setInputParams() {
		addPostParam("token", getProcessedRecordReqVo.token);
        addPostParam("synchedId", getProcessedRecordReqVo.synchedId);
	}

	@Override
	protected void parseResult(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        ProcessedRecordVo vo = null;
        try {
            vo = (ProcessedRecordVo) JsonUtil.jsonToObj(ProcessedRecordVo.class, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If mapping fails, for example because data is absent, the exception is printed and
        // processedRecordVo becomes null, replacing any earlier result.
        processedRecordVo = vo;
	}

    /**
     * Returns null until a response has been parsed, and also after a failed mapping.
     */
    public ProcessedRecordVo getProcessedRecordVo() {
        return processedRecordVo;
    }

    //////////////////////  Request and Response Vo /////////////////////////
    /**
	 * Get Processed Record Request Vo
	 */
	public static class GetProcessedRecordReqVo {
		public String token;
        /**
         * Both values are sent as the POST parameters token and synchedId.
         */
        public GetProcessedRecordReqVo(String token, String synchedId) {
            this.token = token;
            this.synchedId = synchedId;
        }
        public String synchedId;
	}

    /**
     * Get Processed Record Response Vo
     */
    public static class GetRecordProcessedResponseVo {
        /**
         * Holds a message, a result code and the record itself, each with a plain getter and
         * setter.
         */
        private String msg;
        private int rc;
        private ProcessedRecordVo data;

        public String getMsg() {
            return msg;
        }
        public void setMsg(String msg) {
            this.msg = msg;
        }
        public int getRc() {
            return rc;
        }
        public void setRc(int rc) {
            this.rc = rc;
        }
        public ProcessedRecordVo getData() {
            return data;
        }
        public void setData(ProcessedRecordVo data) {
            this.data = data;
        }
    }
}
