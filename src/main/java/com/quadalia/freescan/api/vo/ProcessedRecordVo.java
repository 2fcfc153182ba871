/*
 * Public-field holder for one processed record's ECG, pulse and analysis values; Gson reads the
 * JSON key ecg_data into ecgData and fills other fields by their names.
 */
package com.quadalia.freescan.api.vo;

import com.google.gson.annotations.SerializedName;

public class ProcessedRecordVo {

    public String synched_id;
    public String processedEcg;
    public String processedPulse;

    public String ecgPlotVersion;

    public Integer pwvPulseStartPoint;
    public Integer pwvPulseLength;
    public Integer arrhythmia;
    public Boolean afib;

    @SerializedName("ecg_data")
    public String ecgData;

    public int ecgStartPoint;
}
