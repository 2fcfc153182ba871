/*
 * Holds the request fields with no checks of its own. Any getter added here would also become a
 * form field of the request.
 */
package com.quadalia.freescan.vo;

/**
 * Profile update (UpdateProfile): HttpUtil.postForm sends every getter as a form field, headIcon as
 * Base64 text.
 */
public class FriendVo {
    private String userId;
    private String userName;
    private String headIcon;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    /**
     * Takes text that is already encoded, such as the output of BitmapUtil.encodeToBase64, not a
     * Bitmap.
     */
    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
