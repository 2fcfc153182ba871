/*
 * Reports to the server which notifications the user deleted or read. setRequestData sorts the
 * locally modified notifications into two id lists, and setInputParams turns each list into a
 * bracketed, comma-joined string inside the JSON body, so setRequestData must run first.
 */
package com.quadalia.freescan.api;

import android.content.Context;

import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.api.vo.NotificationVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUpdateUserNotifiesStatus extends FreescanApiBase {
    private final static String apiURL = "message/updateUserNotifiesStatus";

    private String accountUid;
    private List<String> lstDeleteMsgId = new ArrayList<>();
    private List<String> lstReadMsgId = new ArrayList<>();

    public ApiUpdateUserNotifiesStatus(Context context, FreescanApiListener apiListener) {
        super(context, apiURL, apiListener);
    }

    public void setRequestData(String accountUid, List<NotificationVo> notificationVos) {
        this.accountUid = accountUid;
        // Only items flagged as modified are sent. A removed item goes to the delete list even if
        // it was also read, and an unread, unremoved item goes to neither list. The lists are not
        // cleared here, so a second call on the same instance adds to the ids from the first call.
        for (int i = 0; i < notificationVos.size(); ++i) {
            NotificationVo notificationVo = notificationVos.get(i);
            if (notificationVo.isNotificationModified == 1) {
                if (notificationVo.isNotificationRemoved == 1) {
                    lstDeleteMsgId.add(notificationVo.msgId);
                } else if (notificationVo.read.equals("Y")) {
                    lstReadMsgId.add(notificationVo.msgId);
                }
            }
        }
    }

    @Override
    protected void setInputParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The ids are joined without quotes and stored as string values, not JSON arrays. For
            // example, ids 7 and 9 give "[7,9]", and an empty list gives "[]".
            String deleteStr = "[" + StringUtils.join(lstDeleteMsgId, ",") + "]";
            String readStr = "[" + StringUtils.join(lstReadMsgId, ",") + "]";

            jsonObject.put("accountUid", accountUid);
            jsonObject.put("deleteMsgId", deleteStr);
            jsonObject.put("readMsgId", readStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addPostParam(jsonObject.toString());
    }

    @Override
    protected void parseResult(JSONObject response) {
    }
}
