/*
 * Stores the signed-in account's fields in a private SharedPreferences file named
 * VitascanAccountInfo, one key per field, through paired getters and setters. Both constructors
 * open the same file, so separate instances read and write the same data. WriteAccountInfo copies
 * a TAuthUser into storage and marks the account as authenticated, while ClearAccountInfo resets
 * the identity fields to their defaults and clears the flag. Every setter calls commit(), which
 * writes synchronously before returning.
 */
package com.quadalia.freescan.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.quadalia.freescan.models.TAuthUser;

public class SRAccountInfo {
    /**
     * Set by either constructor; each accessor reads or edits this file directly, with no
     * in-memory copy of the values.
     */
    SharedPreferences spAccountInfo = null;

    public SRAccountInfo(Context oThisContext) {
        spAccountInfo = oThisContext.getSharedPreferences("VitascanAccountInfo", Context.MODE_PRIVATE);
    }

    public SRAccountInfo(ContextWrapper oContextWrapper) {
        spAccountInfo = oContextWrapper.getSharedPreferences("VitascanAccountInfo", Context.MODE_PRIVATE);
    }

    public Boolean getIsAuthed() {
        // Stored as an int: 1 means authenticated and 0 means cleared; -1, the default when the
        // key was never written, also reads as false.
        int authed = spAccountInfo.getInt("IS_AUTHED", -1);
        return authed == 1 ? true : false;
    }

    public void setIsAuthed(Boolean bAuthed) {
        spAccountInfo.edit().putInt("IS_AUTHED", bAuthed ? 1 : 0).commit();
    }

    public String getAccountProvider() {
        // The default "-1" matches the value ClearAccountInfo writes, so a cleared account and one
        // never stored read the same.
        String provider = spAccountInfo.getString("ACCOUNT_PROVIDER", "-1");
        return provider;
    }

    public void setAccountProvider(String provider) {
        spAccountInfo.edit().putString("ACCOUNT_PROVIDER", provider).commit();
    }

    public String getAccountUid() {
        String id = spAccountInfo.getString("ACCOUNT_UID", "");
        return id;
    }

    public void setAccountUid(String id) {
        spAccountInfo.edit().putString("ACCOUNT_UID", id).commit();
    }

    public String getAccessToken() {
        String id = spAccountInfo.getString("ACCESS_TOKEN", "");
        return id;
    }

    public void setAccessToken(String token) {
        spAccountInfo.edit().putString("ACCESS_TOKEN", token).commit();
    }

    public String getEmail() {
        String email = spAccountInfo.getString("EMAIL", "");
        return email;
    }

    public void setEmail(String email) {
        spAccountInfo.edit().putString("EMAIL", email).commit();
    }

    public String getUserName() {
        String name = spAccountInfo.getString("USER_NAME", "");
        return name;
    }

    public void setUserName(String name) {
        spAccountInfo.edit().putString("USER_NAME", name).commit();
    }

    public int getDataPolicyVersion() {
        int version = spAccountInfo.getInt("DATAPOLICY_VERSION",0);
        return version;
    }

    public void setDataPolicyVersion(int version) {
        spAccountInfo.edit().putInt("DATAPOLICY_VERSION", version).commit();
    }

    public void WriteAccountInfo(TAuthUser objAuthUser) {
        // Each setter commits on its own, so the seven fields go out as seven separate commits
        // rather than one atomic edit.
        setIsAuthed(true);
        setAccountProvider(objAuthUser.getProvider());
        setAccountUid(objAuthUser.getAccountUid());
        setAccessToken(objAuthUser.getMsTokenId());
        setEmail(objAuthUser.getEmail());
        setUserName(objAuthUser.getUserName());
        setDataPolicyVersion(objAuthUser.getDataPolicyVersion());
    }

    public void ClearAccountInfo() {
        // DATAPOLICY_VERSION is left untouched, so the last stored version survives a clear.
        setIsAuthed(false);
        setAccountProvider("-1");
        setAccountUid("");
        setAccessToken("");
        setEmail("");
        setUserName("");
    }

    public static Boolean isValidEmail(String email){
        // Checks only for null and for at least one '@'; for example "a@" passes and "ab.c" fails.
        if (email == null) {
            return false;
        }
        else if(email.indexOf('@') < 0 ){
            return false;
        }
        else return true;
    }
}
