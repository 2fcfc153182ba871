/*
 * Uploads the user's arterial age questionnaire answers as POST parameters and applies the
 * server's reply. The returned questionnaire version is stored in PreferenceHelper. The arterial
 * ages the server computed are copied onto the measurement record whose sync id matches, and that
 * record is then saved to the database.
 */
package com.quadalia.freescan.api;

import android.content.Context;

import com.google.gson.Gson;
import com.quadalia.freescan.api.base.FreescanApiBase;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.db.DatabaseHandler;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.vo.ArterialAgeQuestionnaireReqVo;

import java.util.ArrayList;

import org.json.JSONObject;

public class ApiUploadQuestionnaire extends FreescanApiBase {

    private final static String apiURL = "UploadArterialAgeQuestionnaire";

    private ArterialAgeQuestionnaireReqVo arterialAgeQuestionnaireReqVo;

    public ApiUploadQuestionnaire(Context context, FreescanApiListener apiListener, ArterialAgeQuestionnaireReqVo arterialAgeQuestionnaireReqVo) {
        super(context, apiURL, apiListener);
        this.arterialAgeQuestionnaireReqVo = arterialAgeQuestionnaireReqVo;
    }

    @Override
    protected void setInputParams() {
        // Values are converted with String.valueOf and sent as their Java text form; the token,
        // units and ethnicity are sent as given.
        addPostParam("token", arterialAgeQuestionnaireReqVo.token);
        addPostParam("cholesterol", String.valueOf(arterialAgeQuestionnaireReqVo.cholesterol));
        addPostParam("hdl", String.valueOf(arterialAgeQuestionnaireReqVo.hdl));
        addPostParam("smoke", String.valueOf(arterialAgeQuestionnaireReqVo.smoke));
        addPostParam("diabetic", String.valueOf(arterialAgeQuestionnaireReqVo.diabetic));
        addPostParam("hypertensionTreatment", String.valueOf(arterialAgeQuestionnaireReqVo.hypertensionTreatment));
        addPostParam("cholesterolUnit", arterialAgeQuestionnaireReqVo.cholesterolUnit);
        addPostParam("hdlUnit", arterialAgeQuestionnaireReqVo.hdlUnit);
        addPostParam("ethnicity", arterialAgeQuestionnaireReqVo.ethnicity);
        addPostParam("version", String.valueOf(arterialAgeQuestionnaireReqVo.version));
    }

    @Override
    protected void parseResult(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        Gson gson = new Gson();
        UploadQuestionnaireResult uploadQuestionnaireResult = gson.fromJson(data.toString(), UploadQuestionnaireResult.class);

        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
        preferenceHelper.setQuestionnaireVersion(uploadQuestionnaireResult.questionnaireVersion);

        // Update arterial age to db
        String syncId = uploadQuestionnaireResult.syncId;
        MeasureRecordManager measureRecordManager = MeasureRecordManager.getInstance();
        ArrayList<MeasureRecord> measureRecordArrayList = measureRecordManager.getAllRecords();
        // Records are searched in the order getAllRecords returns them, and only the first match
        // is updated. If no record carries the returned syncId, nothing in the database changes,
        // although the questionnaire version above has already been stored.
        for (MeasureRecord measureRecord : measureRecordArrayList) {
            if (syncId.equals(measureRecord.getSynchedId())) {
                measureRecord.setArterialAgeSmoothed(uploadQuestionnaireResult.arterialAgeSmoothed);
                measureRecord.setArterialAgeNotSmoothed(uploadQuestionnaireResult.arterialAgeNotSmoothed);
                DatabaseHandler db = new DatabaseHandler();
                // Writes the two updated ages back through the database handler so they persist.
                db.updateMeasureRecordArterialAge(measureRecord);
                break;
            }
        }
    }

    /**
     * arterialAgeSmoothed is declared as text and arterialAgeNotSmoothed as a number, and each is
     * passed unchanged to its setter.
     */
    private static class UploadQuestionnaireResult {
        public Integer questionnaireVersion;
        public String syncId;
        public Double arterialAgeNotSmoothed;
        public String arterialAgeSmoothed;
    }
}
