/*
 * Process-wide store of device and user details held in static fields, so every caller sees one
 * shared set of values. Code in this package writes the fields directly and can clear them with
 * reset. Other code can only read them through the public static getters.
 */
package com.cynovia.vitascan.api;

public class ADVitascanData {
    static int DeviceRecordCount;
    static int DeviceErrRecordCount;
    static int advancedRecordCount;
    static int advancedErrRecordCount;
    static String DeviceProtocolVersion;
    static String DeviceName;
    static String AppVersion;
    static String AndroidVersion;
    static int UserGender;
    static int UserUnit;
    static int UserLanguage;
    static int UserBirthYear;
    static int UserHeight;
    static int UserWeight;
    static String DeviceSN;

    /**
     * Sets the listed counts and user values to 0 and the listed strings to "" rather than null.
     * Before the first reset those string fields are null, so their getters return null until
     * then.
     */
    static void reset() {
        DeviceRecordCount = 0;
        DeviceErrRecordCount = 0;
        DeviceProtocolVersion = "";
        DeviceName = "";
        AppVersion = "";
        AndroidVersion = "";
        UserGender = 0;
        UserUnit = 0;
        UserLanguage = 0;
        UserBirthYear = 0;
        UserHeight = 0;
        UserWeight = 0;
        DeviceSN = "";
    }

    public static int getDeviceRecordCount() {
        return DeviceRecordCount;
    }
    public static int getDeviceErrRecordCount(){return DeviceErrRecordCount;}
    public static int getDeviceAdvancedRecordCount(){return advancedRecordCount;}
    public static int getDeviceErrAdvancedRecordCount(){return advancedErrRecordCount;}
    public static String getDeviceProtocolVersion() {
        return DeviceProtocolVersion;
    }

    public static String getDeviceName() {
        return DeviceName;
    }

    public static int getUserGender() {
        return UserGender;
    }

    public static int getUserUnit() {
        return UserUnit;
    }

    public static int getUserLanguage() {
        return UserLanguage;
    }

    public static int getUserBirthYear() {
        return UserBirthYear;
    }

    public static int getUserHeight() {
        return UserHeight;
    }

    public static int getUserWeight() {
        return UserWeight;
    }

    public static String getDeviceSN() {
        return DeviceSN;
    }
}
