package com.quadalia.freescan.vo.htttpresp;

import com.google.gson.annotations.SerializedName;
import com.quadalia.freescan.vo.FriendDetailVo;

/**
 * Reply to a user id search: the account found.
 */
public class HttpResponseUserIdVo extends HttpResponseVo {
    @SerializedName("Data")
    private FriendDetailVo data;

    public FriendDetailVo getData() {
        return data;
    }
}
