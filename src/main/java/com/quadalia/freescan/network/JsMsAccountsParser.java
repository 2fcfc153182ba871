/*
 * Parses the "Data" array of the inherited m_jsobj into TMsAccount entries with email, user name
 * and account UID, exposed through getMsAccounts. The list is rebuilt on each parseData call and
 * is empty when "Data" is missing. Every element needs all three keys. A missing key throws
 * JSONException, which is logged and leaves only the accounts parsed before it.
 */
package com.quadalia.freescan.network;

import com.quadalia.freescan.models.TMsAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsMsAccountsParser extends JsResultParser {
    private List<TMsAccount> m_msAccounts;

    public List<TMsAccount> getMsAccounts() {
        return m_msAccounts;
    }

    @Override
    protected void parseData() {

        try {
            m_msAccounts = new ArrayList<TMsAccount>();

            if (m_jsobj.has("Data")) {

                JSONArray records = m_jsobj.getJSONArray("Data");
                for (int i = 0, arylen = records.length(); i < arylen; ++i) {
                    JSONObject record = records.getJSONObject(i);

                    TMsAccount msAccount = new TMsAccount();
                    msAccount.setEmail(record.getString("email"));
                    msAccount.setUserName(record.getString("user_name"));
                    msAccount.setAccountUid(record.getString("account_uid"));

                    m_msAccounts.add(msAccount);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
