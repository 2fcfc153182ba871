/*
 * Reads the "Data" object of a successful server reply into a TAuthUser through JsonUtil's
 * JSON-to-object mapping.
 */
package com.quadalia.freescan.network;

import com.quadalia.freescan.models.TAuthUser;
import com.quadalia.freescan.util.JsonUtil;

import org.json.JSONObject;

public class JsAuthUserParser extends JsResultParser
{
    private TAuthUser m_authUser;

    public TAuthUser getAuthUser()
    {
        return m_authUser;
    }

    /**
     * On any mapping error the stack trace is printed and getAuthUser stays null, or keeps a value
     * from an earlier parse.
     */
    protected void parseData()
    {
        try
        {
            if (m_jsobj.has("Data"))
            {
                JSONObject jsonObject = m_jsobj.getJSONObject("Data");
                m_authUser = (TAuthUser) JsonUtil.jsonToObj(TAuthUser.class, jsonObject.toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
