/*
 * Holds one account's uid, email and user name, filled through setters. The class has no getters,
 * so nothing here reads the values back.
 */
package com.quadalia.freescan.models;

/**
 * An own-service account of a shares listing.
 */
public class TMsAccount {
    private String accountUid;
    private String email;
    private String userName;

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
