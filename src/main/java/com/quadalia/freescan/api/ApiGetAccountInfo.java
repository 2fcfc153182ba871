/*
 * Fetches the signed-in account's summary with a GET request that carries the access token. It
 * maps the response's data object onto AccountInfoVo and copies the questionnaire versions, login
 * provider, data policy version and user id into the shared PreferenceHelper. The token is read
 * once, in the constructor, so later changes to the stored token do not affect this instance.
 */
package com.quadalia.freescan.api;

import android.content.Context;

import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.util.JsonUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.vo.AccountInfoVo;

import org.json.JSONObject;

public class ApiGetAccountInfo extends FreescanApiBase {
    private final static String apiURL = "GetAccountSimpleInfo";
    String token;

    public ApiGetAccountInfo(Context context, FreescanApiListener apiListener) {
        super(context, apiURL, apiListener);
        token = new SRAccountInfo(context).getAccessToken();
    }

    @Override
    protected void setInputParams() {
        resetParams();
        addGetParam("token", token);
    }

    @Override
    protected void parseResult(JSONObject response) {
        Class<AccountInfoVo> cls = AccountInfoVo.class;
        JSONObject userData = response.optJSONObject("data");
        // Any exception while mapping or copying, including an absent data object, is caught and
        // only printed. Preferences written before the failing step keep their new values, and the
        // rest keep their old ones.
        try {
            AccountInfoVo accountInfoVo = (AccountInfoVo) JsonUtil.jsonToObj(cls, userData.toString());
            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
            preferenceHelper.setQuestionnaireVersion(accountInfoVo.arterialAgeQuestionnaireVer);
            // Any provider other than "quadalia" counts as a third-party login.
            preferenceHelper.setIsThirdPartyLogin(!accountInfoVo.provider.equals("quadalia"));
            preferenceHelper.setDataPolicyVersion(accountInfoVo.dataPolicyVer);
            preferenceHelper.setUserId(accountInfoVo.userId);
            preferenceHelper.setQuestionnaireLatestVersion(accountInfoVo.latestQuestionnaireVer);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
