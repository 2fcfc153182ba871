/*
 * Keeps a full record: every field of BpRecordSimpleVo, plus the raw pulse-wave and ECG strings,
 * the person's gender, age, height and weight, firmware and device details, time-zone data and a
 * plot version. Most fields are package-private with get/set pairs that read or write them
 * directly. The smoothed and unsmoothed arterial-age fields and pwv are private, while the
 * ECG-feature and pwv-pulse fields are public without accessors. No parent type is shared with
 * BpRecordSimpleVo, so reducing one to the other is a manual copy.
 */
package com.quadalia.freescan.vo;

public class BpRecordVo {

    int sbp;
    int dbp;
    int hr;
    int error_code;
    int bp_status;
    int event_id;
    int artery_age;
    int ptt;
    int hrv_level;

    /**
     * These are private, unlike the neighbouring package-private fields, so even code in this
     * package must go through the accessors. The smoothed age is a String while the other two are
     * nullable Doubles.
     */
    private String arterialAgeSmoothed;
    private Double arterialAgeNotSmoothed;
    private Double pwv;

    int ecgStartPoint;

    String date;
    String original_date;
    String token;
    String note;
    String synched_id;
    String synched_at;

    /**
     * Two pulse-wave strings and one ECG string are kept side by side. Each accessor returns the
     * stored String unchanged, with no parsing or validation.
     */
    String pulsewave_data;
    String pulsewave_data2;
    String ecg_data;

    /**
     * Gender is an int here but a String in AccountInfoVo, and height and weight are ints here but
     * floats there, so copying from an account needs explicit conversion. All four read 0 until
     * set.
     */
    int gender;
    int age;
    int height;
    int weight;

    String fw_version;
    /**
     * This is an int, not a boolean, so any value can be stored and nothing here limits it to 0 or
     * 1.
     */
    int isCalibrated;

    String bpResultFrom;
    String pulseIndicatorFrom;
    String deviceSN;

    String account_uid;

    /**
     * The offset in seconds and the zone id are held independently. Nothing here keeps them
     * consistent with each other or with date.
     */
    int timeZoneSecondOffset;
    String timeZoneId;

    String processedEcg;
    String processedPulse;
    String ecgPlotVersion;

    // ecg features
    public Boolean afib;
    public Integer arrhythmia;
    public Integer isAdvEcg;

    /**
     * These are also public without accessors and null until assigned, matching the same pair in
     * BpRecordSimpleVo.
     */
    public Integer pwvPulseLength;
    public Integer pwvPulseStartPoint;

    public String getAccount_uid() {
        return account_uid;
    }

    public void setAccount_uid(String account_uid) {
        this.account_uid = account_uid;
    }

    public int getSbp() {
        return sbp;
    }

    public void setSbp(int sbp) {
        this.sbp = sbp;
    }

    public int getDbp() {
        return dbp;
    }

    public void setDbp(int dbp) {
        this.dbp = dbp;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public int getHrv_level() {
        return hrv_level;
    }

    public void setHrv_level(int hrv_level) {
        this.hrv_level = hrv_level;
    }

    public int getBp_status() {
        return bp_status;
    }

    public void setBp_status(int bp_status) {
        this.bp_status = bp_status;
    }

    public int getPtt() {
        return ptt;
    }

    public void setPtt(int ptt) {
        this.ptt = ptt;
    }

    public int getArtery_age() {
        return artery_age;
    }

    public void setArtery_age(int artery_age) {
        this.artery_age = artery_age;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOriginal_date() {
        return original_date;
    }

    public void setOriginal_date(String original_date) {
        this.original_date = original_date;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSynched_id() {
        return synched_id;
    }

    public void setSynched_id(String synched_id) {
        this.synched_id = synched_id;
    }

    public String getSynched_at() {
        return synched_at;
    }

    public void setSynched_at(String synched_at) {
        this.synched_at = synched_at;
    }

    public String getPulsewave_data() {
        return pulsewave_data;
    }

    public void setPulsewave_data(String pulsewave_data) {
        this.pulsewave_data = pulsewave_data;
    }

    public String getEcg_data() {
        return ecg_data;
    }

    public void setEcg_data(String ecg_data) {
        this.ecg_data = ecg_data;
    }

    public String getPulsewave_data2() {
        return pulsewave_data2;
    }

    public void setPulsewave_data2(String pulsewave_data2) {
        this.pulsewave_data2 = pulsewave_data2;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getFw_version() {
        return fw_version;
    }

    public void setFw_version(String fw_version) {
        this.fw_version = fw_version;
    }

    /**
     * Returns the raw int, so callers decide how to read it; there is no boolean view.
     */
    public int getIsCalibrated() {
        return isCalibrated;
    }

    public void setIsCalibrated(int isCalibrated) {
        this.isCalibrated = isCalibrated;
    }

    public String getBpResultFrom() {
        return bpResultFrom;
    }

    public void setBpResultFrom(String bpResultFrom) {
        this.bpResultFrom = bpResultFrom;
    }

    public String getPulseIndicatorFrom() {
        return pulseIndicatorFrom;
    }

    public void setPulseIndicatorFrom(String pulseIndicatorFrom) {
        this.pulseIndicatorFrom = pulseIndicatorFrom;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /**
     * Returns 0 both when the offset is unset and when it is truly zero, so this value alone
     * cannot show whether a time zone was recorded.
     */
    public int getTimeZoneSecondOffset() {
        return timeZoneSecondOffset;
    }

    public void setTimeZoneSecondOffset(int timeZoneSecondOffset) {
        this.timeZoneSecondOffset = timeZoneSecondOffset;
    }

    public String getProcessedEcg() {
        return processedEcg;
    }

    public void setProcessedEcg(String processedEcg) {
        this.processedEcg = processedEcg;
    }

    public String getProcessedPulse() {
        return processedPulse;
    }

    public void setProcessedPulse(String processedPulse) {
        this.processedPulse = processedPulse;
    }

    public String getEcgPlotVersion() {
        return ecgPlotVersion;
    }

    public void setEcgPlotVersion(String ecgPlotVersion) {
        this.ecgPlotVersion = ecgPlotVersion;
    }

    public int getEcgStartPoint() {
        return ecgStartPoint;
    }

    public void setEcgStartPoint(int ecgStartPoint) {
        this.ecgStartPoint = ecgStartPoint;
    }

    /**
     * May return null when pwv was never set, and unboxing that into a double throws a
     * NullPointerException.
     */
    public Double getPwv() {
        return pwv;
    }

    public void setPwv(Double pwv) {
        this.pwv = pwv;
    }

    public Double getArterialAgeNotSmoothed() {
        return arterialAgeNotSmoothed;
    }

    public void setArterialAgeNotSmoothed(Double arterialAgeNotSmoothed) {
        this.arterialAgeNotSmoothed = arterialAgeNotSmoothed;
    }

    public String getArterialAgeSmoothed() {
        return arterialAgeSmoothed;
    }

    public void setArterialAgeSmoothed(String arterialAgeSmoothed) {
        this.arterialAgeSmoothed = arterialAgeSmoothed;
    }

}
