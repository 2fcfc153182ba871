/*
 * Extracts the total record count, the "bp_total" field of the reply's "Data" object, into a
 * TBpRecordCount.
 */
package com.quadalia.freescan.network;

import com.quadalia.freescan.models.TBpRecordCount;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBpRecordCountParser extends JsResultParser {

    private TBpRecordCount m_bpRecordCount;

    public TBpRecordCount getBpRecordCount()
    {
        return m_bpRecordCount;
    }

    protected void parseData()
    {
        if (m_jsobj.has("Data"))
        {
            try
            {
                // The holder exists before the lookups, so a missing "bp_total" leaves a
                // TBpRecordCount whose count was never set, not a null.
                m_bpRecordCount = new TBpRecordCount();
                final JSONObject result = m_jsobj.getJSONObject("Data");
                m_bpRecordCount.setRecordCount(result.getInt("bp_total"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
