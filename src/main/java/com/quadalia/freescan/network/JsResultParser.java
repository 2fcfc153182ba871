/*
 * Base parser for the server's JSON envelope {rc, msg, Data}. parse() reads rc and msg, and calls
 * the overridable parseData() only for an RC_OK reply that has a "Data" key. Subclasses override
 * parseData to turn Data into their own type, and callers then read the error code, message and
 * subclass result from the same instance.
 */
package com.quadalia.freescan.network;

import com.quadalia.freescan.models.TConst;

import org.json.JSONException;
import org.json.JSONObject;

public class JsResultParser
{
    protected JSONObject m_jsobj;

    /**
     * Set only by the default parseData, and stays empty when Data is absent or rc is not RC_OK.
     */
    private   String     m_data = "";
    protected int        m_errCode;
    protected String     m_errMsg;

    public int getErrCode()
    {
        return m_errCode;
    }

    public void setErrCode(int errCode)
    {
        m_errCode = errCode;
    }

    public String getErrMsg()
    {
        return m_errMsg;
    }

    public void setErrMsg(String errMsg)
    {
        m_errMsg = errMsg;
    }

    public String getData()
    {
        return m_data;
    }

    public void setData(String data)
    {
        m_data = data;
    }

    public void parse(String jsstring)
    {
        if (jsstring != null && jsstring.length() == 0)
        {

        }
        try
        {
            // Any JSON error, including null input, a missing "rc" or a missing "msg", is only
            // printed. Fields not yet assigned keep their previous values, so reusing a parser can
            // expose stale codes.
            m_jsobj = new JSONObject(jsstring);
            m_errCode = m_jsobj.getInt("rc");
            m_errMsg = m_jsobj.getString("msg");

            if (m_errCode == TConst.RC_OK)
            {
                if (m_jsobj.has("Data"))
                {
                    parseData();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    protected void parseData()
    {
        try
        {
            // getString returns Data as text only if it is a string. An object or array there
            // throws and is printed.
            m_data = m_jsobj.getString("Data");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static String optString(JSONObject json, String key)
    {
        // A missing key and an explicit JSON null both give null. This avoids org.json returning
        // the text "null" for a null value.
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
