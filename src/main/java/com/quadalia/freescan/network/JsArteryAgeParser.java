/*
 * Parses the inherited m_jsobj response into ArteryAge entries, one per object in the "Data"
 * array, and exposes them through getArteryAges. parseData builds a fresh list on each call, so a
 * response without "Data" yields an empty list. A JSONException, such as a missing "Age" or
 * "ArteryAge" key, stops the loop and keeps the entries added before it.
 */
package com.quadalia.freescan.network;

import com.quadalia.freescan.util.ArteryAge;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsArteryAgeParser extends JsResultParser {
    private List<ArteryAge> m_arteryAges;

    public List<ArteryAge> getArteryAges() {
        return m_arteryAges;
    }

    @Override
    protected void parseData() {

        try {
            m_arteryAges = new ArrayList<ArteryAge>();

            if (m_jsobj.has("Data")) {

                JSONArray records = m_jsobj.getJSONArray("Data");
                for (int i = 0, arylen = records.length(); i < arylen; ++i) {
                    JSONObject record = records.getJSONObject(i);
                    ArteryAge arteryAgeRecord = new ArteryAge();

                    arteryAgeRecord.setAge(record.getInt("Age"));
                    arteryAgeRecord.setArteryAge(record.getInt("ArteryAge"));
                    // Each entry is stamped with the device's current time when it is parsed, not
                    // with a time taken from the response.
                    arteryAgeRecord.setDate(Calendar.getInstance().getTime());

                    m_arteryAges.add(arteryAgeRecord);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
