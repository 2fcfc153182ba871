/*
 * Fetches the list of friends who share with the user, using a GET request that carries the access
 * token, and replaces friendDetailVos with the parsed entries of the response's data array. The
 * token is captured in the constructor, and forceUpdate is stored as given.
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

public class ApiGetShareToMeList extends FreescanApiBase {

    private final static String apiURL = "GetSimpleShareToMeList";

    public ArrayList<FriendDetailVo> friendDetailVos = new ArrayList<>();
    private String token;
    public boolean forceUpdate;

    public ApiGetShareToMeList(Context context, FreescanApiListener apiListener, boolean forceUpdate) {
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
        // Gson creates an ArrayList for a List type, so assigning the result to an ArrayList
        // works.
        ArrayList<FriendDetailVo> friendGetVos = gson.fromJson(jsonArray.toString(), typeToken.getType());
        // A caller holding the previous list keeps the old entries, because the field now points
        // to a new list.
        this.friendDetailVos = friendGetVos;
    }
}
