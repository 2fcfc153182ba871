package com.quadalia.freescan.vo;

/**
 * An account as the friend lists and the user id search return it. Field names act as the JSON
 * keys (Gson).
 */
public class FriendDetailVo {
    private String accountUid;
    private String userName;
    private String headIcon;
    private String birthday;
    private String gender;
    private String email;
    private boolean vivo;

    public String getAccountUid() {
        return accountUid;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public boolean isVivo() {
        return vivo;
    }
}
