/*
 * Retrieves the user's stored arterial age questionnaire answers by posting the token as a JSON
 * body, then copies them into PreferenceHelper. A missing data object leaves the stored answers
 * untouched; otherwise each answer is normalised before it is saved. In both cases the
 * questionnaire is marked as initialised, so callers can rely on that flag after any parsed
 * response.
 */
package com.quadalia.freescan.api;

import android.content.Context;

import com.google.gson.Gson;
import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.questionnaire.QuestionnaireUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetUserArterialAgeQuestionnaire extends FreescanApiBase {
    private final static String apiURL = "getUserArterialAgeQuestionaire";
    String token;

    public ApiGetUserArterialAgeQuestionnaire(Context context, FreescanApiListener apiListener) {
        super(context, apiURL, apiListener);
        token = new SRAccountInfo(context).getAccessToken();
    }

    @Override
    protected void setInputParams() {
        resetParams();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addPostParam(jsonObject.toString());
    }

    /**
     * Gson fills these fields by matching response keys by name, including hypertension_treatment.
     * The numbers are boxed so that an absent value arrives as null instead of 0.
     */
    private static class UserArterialAgeResult {
        public Float cholesterol;
        public Float hdl;
        public String smoke;
        public String diabetic;
        public String hypertension_treatment;
        public String cholesterolUnit;
        public String hdlUnit;
        public String ethnicity;
    }

    @Override
    protected void parseResult(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
        if (data == null) {
            // no stored questionnaire answers
            preferenceHelper.setQuestionnaireInitial(true);
        } else {
            Gson gson = new Gson();
            UserArterialAgeResult userArterialAgeResult = gson.fromJson(data.toString(), UserArterialAgeResult.class);
            // An absent cholesterol or HDL value is saved as 0.
            preferenceHelper.setCholesterol(userArterialAgeResult.cholesterol == null ? 0 : userArterialAgeResult.cholesterol);
            preferenceHelper.setHdl(userArterialAgeResult.hdl == null ? 0 : userArterialAgeResult.hdl);
            // Only the exact string Y counts as yes; N, any other text or null is saved as false.
            // For example, smoke "N" with diabetic absent stores false for both.
            preferenceHelper.setSmoke("Y".equals(userArterialAgeResult.smoke) ? true : false);
            preferenceHelper.setDiabete("Y".equals(userArterialAgeResult.diabetic) ? true : false);
            preferenceHelper.setHypertension("Y".equals(userArterialAgeResult.hypertension_treatment) ? true : false);
            preferenceHelper.setCholesterolUnit(userArterialAgeResult.cholesterolUnit);
            preferenceHelper.setHdlUnit(userArterialAgeResult.hdlUnit);
            // When no ethnicity is returned, the name of the Asian enum constant is stored as the
            // default.
            if (userArterialAgeResult.ethnicity == null) {
                preferenceHelper.setEthnicity(QuestionnaireUtils.Ethnicity.Asian.name());
            } else {
                preferenceHelper.setEthnicity(userArterialAgeResult.ethnicity);
            }
            preferenceHelper.setQuestionnaireInitial(true);
        }
    }
}
