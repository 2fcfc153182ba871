/*
 * Holds a token and a friend's detail for a share request; the token can be replaced after
 * construction, but the detail cannot.
 */
package com.quadalia.freescan.event.cloud.friend;

import com.quadalia.freescan.vo.FriendDetailVo;

public class CloudAddShareEvent {
    private String token;

    private FriendDetailVo friendDetailVo;

    public CloudAddShareEvent(String token, FriendDetailVo friendDetailVo) {
        this.token = token;
        this.friendDetailVo = friendDetailVo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public FriendDetailVo getFriendDetailVo() {
        return friendDetailVo;
    }

    /**
     * This uid comes from the stored detail on every call, so a null detail makes this call throw.
     */
    public String getShareToAccountUid() {
        return friendDetailVo.getAccountUid();
    }
}
