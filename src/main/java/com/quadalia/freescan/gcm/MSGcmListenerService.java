/*
 * Handles push messages that announce share changes and refreshes the friend-sharing lists in
 * response. onMessageReceived parses the "message" payload into a GcmMessage and acts on it only
 * when the stored account is authenticated. ADD_SHARE refreshes the list shared to this user, and
 * DELETE_SHARE refreshes both that list and the list shared to friends. Any other act, including
 * an empty one, does nothing.
 */
package com.quadalia.freescan.gcm;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.util.SRAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MSGcmListenerService extends GcmListenerService {

    private static final String ACT_ADD_SHARE = "ADD_SHARE";
    private static final String ACT_DELETE_SHARE = "DELETE_SHARE";

    private static final String TAG = "MSGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        GcmMessage gcmMessage = new GcmMessage(data.getString("message", ""));
        String act = gcmMessage.act;

        Log.v(TAG, "onMessageReceived: act" + act);

        SRAccountInfo srAccount = new SRAccountInfo(MSGcmListenerService.this);
        if (srAccount.getIsAuthed()) {

            if (act.equals(ACT_ADD_SHARE)) {
                FriendsDataManager.getInstance(MSGcmListenerService.this).retrieveShareToMeList(false);
            } else if (act.equals(ACT_DELETE_SHARE)) {

                Log.v(TAG, "onMessageReceived: DELETE_SHARE");
                FriendsDataManager.getInstance(MSGcmListenerService.this).retrieveShareToMeList(false);
                FriendsDataManager.getInstance(MSGcmListenerService.this).retrieveShareToFriendList(false);
            }
        }
    }

    private class GcmMessage {
        public String act = "";
        public String param = "";

        public GcmMessage(String gcmMessage) {
            JSONObject msgJsonObj = null;

            try {
                // If the text isn't a JSON object the exception is caught, act and param keep
                // their empty defaults, and onMessageReceived then ignores the message.
                msgJsonObj = new JSONObject(gcmMessage);
                this.act = msgJsonObj.optString("act");
                this.param = msgJsonObj.optString("param");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
