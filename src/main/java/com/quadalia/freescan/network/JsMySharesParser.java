/*
 * Turns the "Data" array of the inherited m_jsobj into TMyShare entries carrying account UID,
 * name, email and role, read back through getMyShares. parseData starts a new list each time, so a
 * response without "Data" gives an empty list rather than null. Any element missing one of the
 * four keys throws JSONException; the exception is logged and the shares collected up to that
 * element are kept.
 */
package com.quadalia.freescan.network;

import com.quadalia.freescan.models.TMyShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsMySharesParser extends JsResultParser {

    private List<TMyShare> m_myShares;

    public List<TMyShare> getMyShares() {
        return m_myShares;
    }

    @Override
    protected void parseData() {

        try {
            m_myShares = new ArrayList<TMyShare>();

            if (m_jsobj.has("Data")) {

                JSONArray records = m_jsobj.getJSONArray("Data");
                for (int i = 0, arylen = records.length(); i < arylen; ++i) {
                    JSONObject record = records.getJSONObject(i);
                    TMyShare myShareRecord = new TMyShare();

                    myShareRecord.setAccountUid(record.getString("account_uid"));
                    myShareRecord.setName(record.getString("name"));
                    myShareRecord.setEmail(record.getString("email"));
                    myShareRecord.setRole(record.getString("role"));

                    m_myShares.add(myShareRecord);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
