/*
 * Holds one share entry: the account uid, name, email and role string of a person the user shares
 * with. It is filled field by field through setters and has no getters.
 */
package com.quadalia.freescan.models;

/**
 * One person the user shares with, and their role.
 */
public class TMyShare {
    private String accountUid;
    private String name;
    private String email;
    private String role;

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
