/*
 * Keeps one record's measured values, dates, sync markers and processed traces in mutable fields,
 * most reached through a get/set pair that reads or writes the field directly with no checks. Its
 * fields are a subset of those in BpRecordVo, and the two share no parent type, so moving data
 * between them means copying field by field. The primitive int fields default to 0, so an unset
 * value cannot be told apart from a real zero; the Double, Boolean and Integer fields start null
 * instead.
 */
package com.quadalia.freescan.vo;

public class BpRecordSimpleVo {

    /**
     * These are package-private, so classes in this package can read or write them without the
     * accessors.
     */
    int sbp;
    int dbp;
    int hr;
    int error_code;
    int bp_status;
    int event_id;
    int artery_age;
    int ptt;
    int hrv_level;

    int ecgStartPoint;

    /**
     * These boxed fields stay null when a result is absent. getPwv then returns null rather than
     * 0, and unboxing that into a primitive double throws a NullPointerException.
     */
    Double pwv;
    Double arterialAgeNotSmoothed;
    /**
     * This is stored as a String while the unsmoothed value is a Double, so the two cannot be
     * compared without parsing.
     */
    String arterialAgeSmoothed;

    // ecg features
    Boolean afib;
    Integer arrhythmia;

    String date;
    String original_date;
    String token;
    String note;
    String processedEcg;
    String processedPulse;

    String account_uid;
    String synched_at;
    String synched_id;

    /**
     * These are public with no get/set pair, unlike the other fields, so they are reached only as
     * fields and stay null until assigned.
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

    /**
     * Unlike the nullable pwv pulse start point, this is a primitive int, so it reads 0 until set.
     */
    public int getEcgStartPoint() {
        return ecgStartPoint;
    }

    public void setEcgStartPoint(int ecgStartPoint) {
        this.ecgStartPoint = ecgStartPoint;
    }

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

    /**
     * Returns the Boolean as stored, so null means unset, which is distinct from false.
     */
    public Boolean getAfib() {
        return afib;
    }

    public void setAfib(Boolean afib) {
        this.afib = afib;
    }

    /**
     * Returns null when no value was set, so callers must check before unboxing to int.
     */
    public Integer getArrhythmia() {
        return arrhythmia;
    }

    public void setArrhythmia(Integer arrhythmia) {
        this.arrhythmia = arrhythmia;
    }

}
