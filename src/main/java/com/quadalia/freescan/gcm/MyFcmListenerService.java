/*
 * Handles incoming Firebase data messages that report changes to the user's sharing data. The
 * "message" entry is parsed as JSON into an act and a param. Processing stops if that entry is
 * absent or the user is not signed in. Each recognized act makes FriendsDataManager reload one or
 * both share lists.
 */
package com.quadalia.freescan.gcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.util.SRAccountInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MSGcmListenerService";

    private static final String ACT_ADD_SHARE = "ADD_SHARE";
    private static final String ACT_DELETE_SHARE = "DELETE_SHARE";
    private static final String ACT_UPDATE_PROFILE = "UPDATE_PROFILE";

    /**
     * Called when message is received.
     *
     * @param message FireBase data received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Get message data from RemoteMessage
        Map<String, String> data = message.getData();
        String msg = data.get("message");
        if (msg == null)
            return;

        // A malformed payload leaves act as "", which matches no branch, so nothing is refreshed.
        GcmMessage gcmMessage = new GcmMessage(msg);

        String act = gcmMessage.act;

        Log.v(TAG, "onMessageReceived: act" + act);

        SRAccountInfo srAccountInfo = new SRAccountInfo(this);
        if (!srAccountInfo.getIsAuthed())
            return;


        // ADD_SHARE reloads only the list shared with this user; DELETE_SHARE and UPDATE_PROFILE
        // reload both directions.
        if (act.equals(ACT_ADD_SHARE)) {
            FriendsDataManager.getInstance(this).retrieveShareToMeList(false);
        } else if (act.equals(ACT_DELETE_SHARE)) {
            Log.v(TAG, "onMessageReceived: DELETE_SHARE");
            FriendsDataManager.getInstance(this).retrieveShareToMeList(false);
            FriendsDataManager.getInstance(this).retrieveShareToFriendList(false);
        } else if (act.equals(ACT_UPDATE_PROFILE)) {
            Log.v(TAG, "onMessageReceived: UPDATE_PROFILE");
            FriendsDataManager.getInstance(this).retrieveShareToMeList(false);
            FriendsDataManager.getInstance(this).retrieveShareToFriendList(false);
        }

    }


    private class GcmMessage {
        public String act = "";
        public String param = "";

        public GcmMessage(String gcmMessage) {
            try {
                JSONObject json = new JSONObject(gcmMessage);
                // optString returns "" for a missing key, so act is never null and the equals
                // calls above cannot fail on it.
                act = json.optString("act");
                param = json.optString("param");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
