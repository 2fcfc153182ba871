/*
 * Fetches the list of friends the user shares with, using a GET request that carries the access
 * token, and replaces friendDetailVos with the parsed entries of the response's data array. The
 * token is captured in the constructor, and forceUpdate is kept on the instance as given.
 */
package com.quadalia.freescan.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.vo.FriendDetailVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetShareToFriendList extends FreescanApiBase {

    private final static String apiURL = "GetSimpleShareToFriendList";

    public ArrayList<FriendDetailVo> friendDetailVos = new ArrayList<>();
    private String token;
    public boolean forceUpdate;

    public ApiGetShareToFriendList(Context context, FreescanApiListener apiListener, boolean forceUpdate) {
        super(context, apiURL, apiListener);
        token = new SRAccountInfo(context).getAccessToken();
        this.forceUpdate = forceUpdate;
    }

    @Override
    protected void setInputParams() {
        resetParams();
        addGetParam("token", token);
    }

    @Override
    protected void parseResult(JSONObject response) {
        Gson gson = new Gson();
        JSONArray jsonArray = response.optJSONArray("data");
        TypeToken<List<FriendDetailVo>> typeToken = new TypeToken<List<FriendDetailVo>>() {
        };
        // Gson builds an ArrayList for a List type, which is what allows the result to be assigned
        // to an ArrayList variable.
        ArrayList<FriendDetailVo> friendGetVos = gson.fromJson(jsonArray.toString(), typeToken.getType());

        // Replacing the reference leaves unchanged any list that a caller already holds.
        this.friendDetailVos = friendGetVos;
    }
}
