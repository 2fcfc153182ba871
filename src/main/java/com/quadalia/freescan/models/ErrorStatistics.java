/*
 * Counts how often each error code e01 to e07 occurred for a device and user, serialized by Gson
 * under the listed names.
 */
package com.quadalia.freescan.models;

import com.google.gson.annotations.SerializedName;

public class ErrorStatistics {

    /**
     * transient keeps the id out of Gson output.
     */
    public transient int id;
    @SerializedName("deviceSN")
    public String deviceSN;
    @SerializedName("deviceID")
    public String deviceID;
    @SerializedName("user")
    public String user;
    @SerializedName("e01")
    public int e01 = 0;
    @SerializedName("e02")
    public int e02 = 0;
    @SerializedName("e03")
    public int e03 = 0;
    @SerializedName("e04")
    public int e04 = 0;
    @SerializedName("e05")
    public int e05 = 0;
    @SerializedName("e06")
    public int e06 = 0;
    @SerializedName("e07")
    public int e07 = 0;
}
