/*
 * Holds the logged-in account's identity, profile, sharing and data policy values. The class has
 * only private fields and getters, with no setters or constructor, so its contents come solely
 * from JSON deserialization.
 */
package com.quadalia.freescan.models;

/**
 * Account of a successful login, mapped by Gson from the reply's "Data" object, so the field names
 * are the JSON keys. msTokenId is the access token the other requests send.
 */
public class TAuthUser {
    /**
     * Field names must match the JSON keys exactly. If a key is absent or renamed, Gson leaves the
     * field at its default (null, 0, 0.0 or false), with no error.
     */
    private String msTokenId;
    private String accountUid;
    private String provider;
    private String email;
    private String userName;
    private String userId;
    private String headIcon;
    /**
     * The current and latest policy versions are stored as two separate ints. Nothing in this
     * class compares them.
     */
    private int dataPolicyVersion;
    private int latestDataPolicyVersion;
    private int defaultSharing;
    private String fwVersion;
    /**
     * Height and weight are floats and are 0 when the reply omits them.
     */
    private float height;
    private float weight;
    /**
     * Birth year and gender are strings, kept in whatever form the server sends.
     */
    private String birthYear;
    private String gender;
    private boolean diffDevice;
    private int normalCount;

    public String getMsTokenId() {
        return msTokenId;
    }

    public String getAccountUid() {
        return accountUid;
    }

    public String getProvider() {
        return provider;
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public int getDataPolicyVersion() {
        return dataPolicyVersion;
    }

    public int getLatestDataPolicyVersion() {
        return latestDataPolicyVersion;
    }

    public int getDefaultSharing() {
        return defaultSharing;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public float getHeight() {
        return height;
    }

    public float getWeight() {
        return weight;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public String getGender() {
        return gender;
    }

    public boolean isDiffDevice() {
        return diffDevice;
    }

    public int getNormalCount() {
        return normalCount;
    }
}
