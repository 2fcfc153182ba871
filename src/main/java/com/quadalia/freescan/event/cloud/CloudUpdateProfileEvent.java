/*
 * Pairs a token string with a FriendVo, and the constructor takes both. Separate getters and
 * setters let either one be read or replaced later, and neither value is checked for null.
 */
package com.quadalia.freescan.event.cloud;

import com.quadalia.freescan.vo.FriendVo;

public class CloudUpdateProfileEvent {
    private String token;
    private FriendVo friendVo;

    public CloudUpdateProfileEvent(String token, FriendVo friendVo) {
        this.token = token;
        this.friendVo = friendVo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public FriendVo getFriendVo() {
        return friendVo;
    }

    public void setFriendVo(FriendVo friendVo) {
        this.friendVo = friendVo;
    }
}
