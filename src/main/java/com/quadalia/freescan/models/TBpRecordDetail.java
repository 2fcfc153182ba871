/*
 * Holds a record detail's ECG and pulse-wave data strings, filled in by JsBpRecordDetailParser
 * from "ecg_data" and "pulsewave_data"; both stay null until set.
 */
package com.quadalia.freescan.models;

public class TBpRecordDetail {

    private String ecg;
    private String pulseWave;

    public String getEcg() {
        return ecg;
    }

    public void setEcg(String ecg) {
        this.ecg = ecg;
    }

    public String getPulseWave() {
        return pulseWave;
    }

    public void setPulseWave(String pulseWave) {
        this.pulseWave = pulseWave;
    }
}
