/*
 * Holds the reply's fields with getters and setters only. bindingCondition is an int that reads 0
 * when it is never set, and 0 is none of the three listed states.
 */
package com.quadalia.freescan.vo;

/**
 * Reply of isVendorUserRegistered: the login the vendor user is bound to. bindingCondition 1 =
 * not bound yet, 2 = log out, 3 = bound to accountUid.
 */
public class BindingVendorAccountInfoVo {
    private String authId;
    private String email;
    private String password;
    private String provider;
    private String userName;
    /**
     * Set alongside bindingCondition. This class does not check that the two agree.
     */
    private String accountUid;
    private int bindingCondition;

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccountUid() {
        return accountUid;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    /**
     * Callers compare against the numbers directly; this class defines no constants for them.
     */
    public int getBindingCondition() {
        return bindingCondition;
    }

    public void setBindingCondition(int bindingCondition) {
        this.bindingCondition = bindingCondition;
    }
}
