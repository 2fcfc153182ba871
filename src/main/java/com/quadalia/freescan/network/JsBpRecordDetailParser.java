/*
 * Reads the "Data" object of the inherited m_jsobj into a single TBpRecordDetail holding the ECG
 * and pulse-wave strings. When "Data" is absent the detail is never created, and getBpRecordDetail
 * returns null.
 */
package com.quadalia.freescan.network;

import com.quadalia.freescan.models.TBpRecordDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBpRecordDetailParser extends JsResultParser {

    private TBpRecordDetail m_bpRecordDetail;

    public TBpRecordDetail getBpRecordDetail() {
        return m_bpRecordDetail;
    }

    @Override
    protected void parseData() {

        if (m_jsobj.has("Data")) {
            try {
                m_bpRecordDetail = new TBpRecordDetail();

                JSONObject data = m_jsobj.getJSONObject("Data");
                // If "pulsewave_data" is missing, the exception leaves a detail with only the ECG
                // set.
                m_bpRecordDetail.setEcg(data.getString("ecg_data"));
                m_bpRecordDetail.setPulseWave(data.getString("pulsewave_data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
