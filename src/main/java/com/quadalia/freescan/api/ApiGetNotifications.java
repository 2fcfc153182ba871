/*
 * Posts a JSON body asking for the account's notifications newer than a given date, then stores in
 * the local database only the returned notifications whose msgId is not already there.
 * setRequestData must run before the parameters are built, because accountUid and latestMsgDate
 * are read at that point. After parsing, notificationVos holds just the newly stored items, and an
 * unread-count event is posted on the default EventBus.
 */
package com.quadalia.freescan.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.api.vo.NotificationVo;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.event.FreescanUpdateUnReadNotificationCountEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetNotifications extends FreescanApiBase {
    private static final String apiURL = "message/getNotifiesList";
    public String accountUid;
    public String latestMsgDate = null;
    public List<NotificationVo> notificationVos = new ArrayList<>();

    public ApiGetNotifications(Context context, FreescanApiListener apiListener) {
        super(context, apiURL, apiListener);
    }

    public void setRequestData(String accountUid, String latestMsgDate) {
        this.accountUid = accountUid;
        this.latestMsgDate = latestMsgDate;
    }

    @Override
    protected void setInputParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountUid", accountUid);
            // Android's JSONObject removes a key that is put with a null value, so with no
            // latestMsgDate the body omits that key.
            jsonObject.put("latestMsgDate", latestMsgDate);
            jsonObject.put("msgStatusFlag", "Y");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addPostParam(jsonObject.toString());
    }

    @Override
    protected void parseResult(JSONObject response) {
        Gson gson = new Gson();
        JSONArray jsonArray = response.optJSONArray("data");
        TypeToken<List<NotificationVo>> typeToken = new TypeToken<List<NotificationVo>>() {
        };
        List<NotificationVo> ntfVos = gson.fromJson(jsonArray.toString(), typeToken.getType());
        // Cleared on each parse, so the list reflects only the new items from this response and
        // none from earlier calls.
        notificationVos.clear();
        DatabaseHandler db = new DatabaseHandler();
        List<NotificationVo> allNotifications = db.getNotificationList();
        // Each incoming item is compared by msgId against every stored notification. For example,
        // with stored ids a and b and incoming b and c, only c is saved and listed.
        for (NotificationVo ntfVo : ntfVos) {
            boolean bAlreadyExist = false;
            for (NotificationVo oldNtfVo : allNotifications) {
                if (ntfVo.msgId.equals(oldNtfVo.msgId)) {
                    bAlreadyExist = true;
                    break;
                }
            }
            if (!bAlreadyExist) {
                // New items start as neither removed nor modified, which is the state that
                // ApiUpdateUserNotifiesStatus skips when reporting changes.
                ntfVo.isNotificationRemoved = 0;
                ntfVo.isNotificationModified = 0;
                db.addNotification(ntfVo);
                notificationVos.add(ntfVo);
            }
        }
        // Posted after every parse, even when nothing new was added.
        EventBus.getDefault().post(new FreescanUpdateUnReadNotificationCountEvent());
    }
}
