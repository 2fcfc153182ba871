/*
 * Fills a BindingVendorAccountInfoVo from the "Data" object of a successful reply. It reads seven
 * named fields, and parse() in the base class runs this only when rc is 0.
 */
package com.quadalia.freescan.network;

import com.quadalia.freescan.vo.BindingVendorAccountInfoVo;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBindingVendorAccountInfoParser extends JsResultParser {

    private BindingVendorAccountInfoVo bindingVendorAccountInfoVo;

    public BindingVendorAccountInfoVo getBindingVendorAccountInfo()
    {
        return bindingVendorAccountInfoVo;
    }

    protected void parseData()
    {
        try
        {
            if (m_jsobj.has("Data"))
            {
                JSONObject jsonObject = m_jsobj.getJSONObject("Data");
                // The object is created before the fields are read, so a missing key or wrongly
                // typed value throws midway. The caller then gets a partly filled object instead
                // of null.
                bindingVendorAccountInfoVo = new BindingVendorAccountInfoVo();

                bindingVendorAccountInfoVo.setAuthId(jsonObject.getString("authId"));
                bindingVendorAccountInfoVo.setEmail(jsonObject.getString("email"));
                bindingVendorAccountInfoVo.setPassword(jsonObject.getString("password"));
                bindingVendorAccountInfoVo.setProvider(jsonObject.getString("provider"));
                bindingVendorAccountInfoVo.setUserName(jsonObject.getString("userName"));
                bindingVendorAccountInfoVo.setAccountUid(jsonObject.getString("accountUid"));
                // getInt accepts a number or a numeric string, and any other value throws
                // JSONException.
                bindingVendorAccountInfoVo.setBindingCondition(jsonObject.getInt("bindingCondition"));

            }
        }

        catch (JSONException e)
        {
         e.printStackTrace();
        }
    }
}
