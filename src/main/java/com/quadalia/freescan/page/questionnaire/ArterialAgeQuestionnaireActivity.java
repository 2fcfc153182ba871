/*
 * Shows the arterial-age questionnaire (total cholesterol, HDL, ethnicity, hypertension treatment,
 * smoking, diabetes) and uploads the answers to the server. initUI builds one detail object per
 * question from preferenceHelper and binds it to its view. These detail objects are the shared
 * model that the views, the picker results and the upload request all read and write. onStart may
 * fetch the user's questionnaire first; its success listener refills the form from preferences
 * through updateQuestionnaire. The Done button runs uploadQuestionnaire, and a successful upload
 * writes the submitted answers back to preferences and finishes with RESULT_OK.
 */
package com.quadalia.freescan.page.questionnaire;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.BaseActivity;
import com.quadalia.freescan.api.ApiGetUserArterialAgeQuestionnaire;
import com.quadalia.freescan.api.ApiUploadQuestionnaire;
import com.quadalia.freescan.api.base.FreescanApiListener;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.questionnaire.QuestionInputView;
import com.quadalia.freescan.view.questionnaire.QuestionSwitchView;
import com.quadalia.freescan.view.questionnaire.QuestionValueView;
import com.quadalia.freescan.view.questionnaire.QuestionnaireUtils;
import com.quadalia.freescan.vo.ArterialAgeQuestionnaireReqVo;

import java.util.ArrayList;

public class ArterialAgeQuestionnaireActivity extends BaseActivity {

    /**
     * Request codes that tell onActivityResult which picker returned. Both unit codes lead to the
     * same shared-unit update.
     */
    public static final int REQUEST_CHOLESTEROL_UNIT = 3001;
    public static final int REQUEST_HDL_UNIT = 3002;
    public static final int REQUEST_ETHNICITY = 3003;

    /**
     * Extra keys for the pickers: the current unit string for ArterialAgeQuestionnaireUnitActivity
     * and the ethnicity ordinal for ArterialAgeQuestionnaireRaceActivity.
     */
    public static final String EXTRA_UNIT_MGDL = "EXTRA_UNIT_MGDL";
    public static final String EXTRA_ETHNICITY = "EXTRA_ETHNICITY";

    /**
     * Result codes this screen returns to its caller. Inside this class, RESULT_OK means this
     * field (2002) and hides Activity.RESULT_OK (-1), so picker results must be compared against
     * Activity.RESULT_OK by its full name.
     */
    public static final int RESULT_CANCEL = 2001;
    public static final int RESULT_OK = 2002;

    private QuestionInputView questionCholesterol;
    private QuestionInputView questionHdl;
    private QuestionValueView questionEthnicity;
    private QuestionSwitchView questionHypertension;
    private QuestionSwitchView questionSmoke;
    private QuestionSwitchView questionDiabete;

    /**
     * Mutable answer models. The views render them, updateCompareValue cross-links the two numeric
     * ones, and getArterialAgeQuestionnaireReqVo and the upload listener read them.
     */
    private QuestionInputView.QuestionInputDetail questionDetailHdl;
    private QuestionInputView.QuestionInputDetail questionDetailCholesterol;
    private QuestionValueView.QuestionValueDetail questionDetailEthnicity;
    private QuestionSwitchView.QuestionSwitchDetail questionDetailHypertension;
    private QuestionSwitchView.QuestionSwitchDetail questionDetailSmoke;
    private QuestionSwitchView.QuestionSwitchDetail questionDetailDiabete;

    private Button btnDone;

    private ProgressDialog progressDialog;

    /**
     * Unit shared by the cholesterol and HDL inputs. It is set during setup, after a fetch and
     * after either unit picker returns.
     */
    private String unitMgDL = null;

    private ApiGetUserArterialAgeQuestionnaire apiGetUserArterialAgeQuestionnaire;

    /**
     * Handles the fetch of the user's questionnaire. On success the form is refilled from
     * preferences before the dialog is dismissed. Error code -2 warns about the token, -9 shows
     * the data-policy dialog, -25 shows no-network and -1 shows a sync error; any other code only
     * closes the dialog.
     */
    private FreescanApiListener apiGetUserArterialAgeQuestionnaireListener = new FreescanApiListener() {
        @Override
        public void onAPISuccess() {
            updateQuestionnaire();
            progressDialog.dismiss();
        }

        @Override
        public void onAPIError(int rc, String msg) {
            progressDialog.dismiss();
            switch (rc) {
                case -2:
                    showTokenErrorLogoutWarning();
                    break;
                case -9:
                    showDataPolicyExpiredDialog(false);
                    break;
                case -25:
                    Toast.makeText(ArterialAgeQuestionnaireActivity.this,
                            R.string.no_network, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(
                            ArterialAgeQuestionnaireActivity.this,
                            getString(R.string.rsp_cloud_sync_error),
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the upload. Only after the server accepts it are the current answers saved to
     * preferences, so a failed upload leaves the stored answers unchanged. The error codes match
     * the fetch listener, except that -1 reports an upload failure.
     */
    private FreescanApiListener freescanApiListener = new FreescanApiListener() {
        @Override
        public void onAPISuccess() {
            progressDialog.dismiss();
            preferenceHelper.setCholesterol(questionDetailCholesterol.value);
            preferenceHelper.setCholesterolUnit(questionDetailCholesterol.unitMgDL);
            preferenceHelper.setHdl(questionDetailHdl.value);
            preferenceHelper.setHdlUnit(questionDetailHdl.unitMgDL);
            preferenceHelper.setHypertension(questionDetailHypertension.value);
            preferenceHelper.setDiabete(questionDetailDiabete.value);
            preferenceHelper.setSmoke(questionDetailSmoke.value);
            // Ethnicity is stored as the enum constant's name, not its ordinal. initUI and
            // updateQuestionnaire turn it back into an ordinal with getOrdinalByEthnicityString.
            preferenceHelper.setEthnicity(QuestionnaireUtils.getEthnicityByOrdinal(questionDetailEthnicity.value).name());

            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onAPIError(int rc, String msg) {
            progressDialog.dismiss();
            switch (rc) {
                case -2:
                    showTokenErrorLogoutWarning();
                    break;
                case -9:
                    showDataPolicyExpiredDialog(false);
                    break;
                case -25:
                    Toast.makeText(ArterialAgeQuestionnaireActivity.this,
                            R.string.no_network, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(
                            ArterialAgeQuestionnaireActivity.this,
                            getString(R.string.msg_upload_fail),
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arterial_age_questionnaire);
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fetch runs only while the questionnaire is not marked initial and no request has
        // already completed. After the first request, the non-cancelable dialog exists and is
        // dismissed, so later onStart calls skip this block and a returning picker does not
        // trigger another fetch.
        if (!preferenceHelper.getQuestionnaireInitial() && (progressDialog == null || progressDialog.isShowing())) {
            // With a stored version of 0 no request is made. The flag is set so that later starts
            // skip the check.
            if (preferenceHelper.getQuestionnaireVersion() == 0 ) {
                preferenceHelper.setQuestionnaireInitial(true);
            } else if (NetworkStatusUtil.isNetworkAvailable(this, true)) {
                // The API object is created once and reused on later starts.
                if (apiGetUserArterialAgeQuestionnaire == null)
                    apiGetUserArterialAgeQuestionnaire = new ApiGetUserArterialAgeQuestionnaire(this, apiGetUserArterialAgeQuestionnaireListener);
                apiGetUserArterialAgeQuestionnaire.start();
                if (progressDialog == null) {
                    initProgressDialog();
                }
                progressDialog.show();
            }
        }
    }

    /**
     * Mirrors the seeding in initUI, but pushes the values into views that are already initialised
     * through their update* methods. It then refreshes the compare values, because both numeric
     * values may have changed.
     */
    private void updateQuestionnaire() {
        questionDetailCholesterol.value = preferenceHelper.getCholesterol();
        questionDetailCholesterol.unitMgDL = preferenceHelper.getCholesterolUnit();

        questionDetailHdl.value = preferenceHelper.getHdl();
        questionDetailHdl.unitMgDL = preferenceHelper.getHdlUnit();

        // Cholesterol and HDL must share one unit. A positive cholesterol value makes its unit
        // win; otherwise HDL's unit is used. For example, with cholesterol 0 and HDL stored in
        // unit X, both inputs and unitMgDL become X.
        if (questionDetailCholesterol.value > 0) {
            questionDetailHdl.unitMgDL = questionDetailCholesterol.unitMgDL;
            unitMgDL = questionDetailCholesterol.unitMgDL;
        } else {
            questionDetailCholesterol.unitMgDL = questionDetailHdl.unitMgDL;
            unitMgDL = questionDetailHdl.unitMgDL;
        }

        questionCholesterol.updateQuestionInputDetail(questionDetailCholesterol);
        questionHdl.updateQuestionInputDetail(questionDetailHdl);

        questionDetailHypertension.value = preferenceHelper.getHypertension();
        questionHypertension.updateQuestionSwitchDetail(questionDetailHypertension);

        questionDetailDiabete.value = preferenceHelper.getDiabete();
        questionDiabete.updateQuestionSwitchDetail(questionDetailDiabete);

        questionDetailSmoke.value = preferenceHelper.getSmoke();
        questionSmoke.updateQuestionSwitchDetail(questionDetailSmoke);

        questionDetailEthnicity.value = QuestionnaireUtils.getOrdinalByEthnicityString(this, preferenceHelper.getEthnicity());
        questionEthnicity.updateQuestionValueDetail(questionDetailEthnicity);
        
        updateCompareValue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8001 / 1001: data policy request accepted
        if (requestCode == 8001
                && resultCode == 1001) {
            // This result re-runs the whole upload, which checks the network and the data policy
            // again before sending.
            uploadQuestionnaire();
        } else if (requestCode == REQUEST_CHOLESTEROL_UNIT && resultCode == Activity.RESULT_OK) {
            // Either picker changes the unit of both inputs, because they share one.
            updateUnitFromResult(data.getStringExtra("RESULT_UNIT_MGDL"));
        } else if (requestCode == REQUEST_HDL_UNIT && resultCode == Activity.RESULT_OK) {
            updateUnitFromResult(data.getStringExtra("RESULT_UNIT_MGDL"));
        } else if (requestCode == REQUEST_ETHNICITY && resultCode == Activity.RESULT_OK) {
            // If the extra is missing, Asian's ordinal is used, the same default the race picker
            // uses.
            questionDetailEthnicity.value = data.getIntExtra("RESULT_ETHNICITY",
                    QuestionnaireUtils.Ethnicity.Asian.ordinal());
            questionEthnicity.setQuestionValueDetail(questionDetailEthnicity);
        }
    }

    /**
     * Applies one unit to both numeric inputs so they stay in the same unit, whichever question
     * opened the picker.
     */
    private void updateUnitFromResult(String resultUnit) {
        unitMgDL = resultUnit;
        questionCholesterol.updateQuestionInputDetailUnit(unitMgDL);
        questionHdl.updateQuestionInputDetailUnit(unitMgDL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The caller receives this class's RESULT_CANCEL (2001), not
                // Activity.RESULT_CANCELED.
                setResult(RESULT_CANCEL);
                onBackPressed();
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * The detail objects must be built and seeded before the listeners are attached and the views
     * are initialised, because the listeners and init calls read them. updateCompareValue runs
     * after both numeric values are loaded.
     */
    private void initUI() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        initToolbar(getString(R.string.header_questionnaire), true);

        questionCholesterol = (QuestionInputView) findViewById(R.id.question_cholesterol);
        questionHdl = (QuestionInputView) findViewById(R.id.question_hdl);
        questionEthnicity = (QuestionValueView) findViewById(R.id.question_race);
        questionHypertension = (QuestionSwitchView) findViewById(R.id.question_hypertension);
        questionSmoke = (QuestionSwitchView) findViewById(R.id.question_smoke);
        questionDiabete = (QuestionSwitchView) findViewById(R.id.question_diabetes);

        questionDetailCholesterol = new QuestionInputView.QuestionInputDetail(R.string.question_title_cholesterol, R.string.question_hint_cholesterol_mgdl, R.string.question_hint_cholesterol_mmol, true);
        questionDetailCholesterol.unitMgDL = preferenceHelper.getCholesterolUnit();
        questionDetailCholesterol.value = preferenceHelper.getCholesterol();

        questionDetailHdl = new QuestionInputView.QuestionInputDetail(R.string.question_title_hdl, R.string.question_hint_hdl_mgdl, R.string.question_hint_hdl_mmol, false);
        questionDetailHdl.unitMgDL = preferenceHelper.getHdlUnit();
        questionDetailHdl.value = preferenceHelper.getHdl();

        questionDetailEthnicity = new QuestionValueView.QuestionValueDetail(R.string.question_title_race, R.string.question_hint_race);
        questionDetailEthnicity.value = QuestionnaireUtils.getOrdinalByEthnicityString(this, preferenceHelper.getEthnicity());

        questionDetailHypertension = new QuestionSwitchView.QuestionSwitchDetail(R.string.question_title_hypertension, R.string.question_has_hypertension, R.string.question_hypertension_hint);
        questionDetailHypertension.value = preferenceHelper.getHypertension();

        questionDetailSmoke = new QuestionSwitchView.QuestionSwitchDetail(R.string.question_title_smoke, R.string.question_has_smoke, R.string.question_smoke_hint);
        questionDetailSmoke.value = preferenceHelper.getSmoke();

        questionDetailDiabete = new QuestionSwitchView.QuestionSwitchDetail(R.string.question_title_diabetes, R.string.question_has_diabetes, R.string.question_diabetes_hint);
        questionDetailDiabete.value = preferenceHelper.getDiabete();

        // The same shared-unit rule as updateQuestionnaire: a positive cholesterol value decides
        // the unit, otherwise HDL's unit is used.
        if (questionDetailCholesterol.value > 0) {
            questionDetailHdl.unitMgDL = questionDetailCholesterol.unitMgDL;
            unitMgDL = questionDetailCholesterol.unitMgDL;
        } else {
            questionDetailCholesterol.unitMgDL = questionDetailHdl.unitMgDL;
            unitMgDL = questionDetailHdl.unitMgDL;
        }

        questionCholesterol.setOnItemStatusChangeListener(new QuestionInputView.OnItemStatusChangeListener() {
            @Override
            public void onChooseUnitClicked() {
                Intent intent = new Intent(ArterialAgeQuestionnaireActivity.this, ArterialAgeQuestionnaireUnitActivity.class);
                // Passes the current unit so the picker can show it. The result comes back through
                // REQUEST_CHOLESTEROL_UNIT.
                intent.putExtra(EXTRA_UNIT_MGDL, questionDetailCholesterol.unitMgDL);
                startActivityForResult(intent, REQUEST_CHOLESTEROL_UNIT);
            }

            @Override
            public void onUpdateCompare() {
                updateCompareValue();
            }
        });

        questionHdl.setOnItemStatusChangeListener(new QuestionInputView.OnItemStatusChangeListener() {
            @Override
            public void onChooseUnitClicked() {
                Intent intent = new Intent(ArterialAgeQuestionnaireActivity.this, ArterialAgeQuestionnaireUnitActivity.class);
                intent.putExtra(EXTRA_UNIT_MGDL, questionDetailHdl.unitMgDL);
                startActivityForResult(intent, REQUEST_HDL_UNIT);
            }

            @Override
            public void onUpdateCompare() {
                updateCompareValue();
            }
        });

        // Opens the race picker with the current ordinal. The chosen ordinal returns through
        // REQUEST_ETHNICITY.
        questionEthnicity.setOnItemClickListener(new QuestionValueView.OnItemClickListener() {
            @Override
            public void onChooseValueClicked() {
                Intent intent = new Intent(ArterialAgeQuestionnaireActivity.this, ArterialAgeQuestionnaireRaceActivity.class);
                intent.putExtra(EXTRA_ETHNICITY, questionDetailEthnicity.value);
                startActivityForResult(intent, REQUEST_ETHNICITY);
            }
        });

        questionCholesterol.initQuestionInputDetail(questionDetailCholesterol);
        questionHdl.initQuestionInputDetail(questionDetailHdl);
        questionEthnicity.setQuestionValueDetail(questionDetailEthnicity);
        questionHypertension.setQuestionSwitchDetail(questionDetailHypertension);
        questionSmoke.setQuestionSwitchDetail(questionDetailSmoke);
        questionDiabete.setQuestionSwitchDetail(questionDetailDiabete);
        
        updateCompareValue();

        btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadQuestionnaire();
            }
        });
    }

    /**
     * Gives each numeric question the other's value. For example, cholesterol 200 and HDL 50 give
     * the cholesterol input a compareValue of 50 and the HDL input 200. It must run again whenever
     * either value changes, which the onUpdateCompare callbacks do.
     */
    private void updateCompareValue() {
        questionDetailCholesterol.compareValue = questionDetailHdl.value;
        questionDetailHdl.compareValue = questionDetailCholesterol.value;
    }

    /**
     * Checks run in order: network, then data policy, then input. A question whose "know value"
     * box is checked but whose value is 0 or less blocks the upload with a toast and takes focus.
     * Only when all checks pass is the request built, given the access token and sent.
     */
    private void uploadQuestionnaire() {
        if (!NetworkStatusUtil.isNetworkAvailable(this, true)) {
            return;
        }

        if (PreferenceHelper.getInstance().isDataPolicyExpired()) {
            showDataPolicyExpiredDialog(false);
        } else {
            if (questionCholesterol.isKnowValueChecked() && questionCholesterol.getQuestionInputDetail().value <= 0) {
                Toast.makeText(this, R.string.alert_fill_questionnaire, Toast.LENGTH_SHORT).show();
                questionCholesterol.requestFocus();
            } else if (questionHdl.isKnowValueChecked() && questionHdl.getQuestionInputDetail().value <= 0) {
                Toast.makeText(this, R.string.alert_fill_questionnaire, Toast.LENGTH_SHORT).show();
                questionHdl.requestFocus();
            } else {
                ArterialAgeQuestionnaireReqVo arterialAgeQuestionnaireReq = getArterialAgeQuestionnaireReqVo();
                arterialAgeQuestionnaireReq.token = new SRAccountInfo(this).getAccessToken();

                ApiUploadQuestionnaire api = new ApiUploadQuestionnaire(this, freescanApiListener, arterialAgeQuestionnaireReq);
                api.start();
                if (progressDialog == null) {
                    initProgressDialog();
                }
                progressDialog.show();
                // Marks this activity's own intent as filled as soon as the upload starts, before
                // its result is known.
                getIntent().putExtra("form_filled", true);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays up until one of the API listeners dismisses it.
     * Its existence and visibility also drive the fetch condition in onStart.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this, R.style.DialogStyle);
        progressDialog.setMessage(getString(R.string.dialog_cloud_sync));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Cholesterol and HDL are sent only when their "know value" box is checked; otherwise those
     * fields keep the request object's defaults. A null unit is sent as "mg/dL". For example, a
     * checked cholesterol of 180 with no unit goes out as 180 and "mg/dL". The ethnicity is sent
     * as the enum name and the version is always 2.
     */
    private ArterialAgeQuestionnaireReqVo getArterialAgeQuestionnaireReqVo() {
        ArterialAgeQuestionnaireReqVo questionnaireReqVo = new ArterialAgeQuestionnaireReqVo();

        if (questionCholesterol.isKnowValueChecked()) {
            questionnaireReqVo.cholesterol = questionDetailCholesterol.value;
            questionnaireReqVo.cholesterolUnit = questionDetailCholesterol.unitMgDL == null ? "mg/dL" : questionDetailCholesterol.unitMgDL;
        }
        if (questionHdl.isKnowValueChecked()) {
            questionnaireReqVo.hdl = questionDetailHdl.value;
            questionnaireReqVo.hdlUnit = questionDetailHdl.unitMgDL == null ? "mg/dL" : questionDetailHdl.unitMgDL;
        }
        questionnaireReqVo.hypertensionTreatment = questionDetailHypertension.value;
        questionnaireReqVo.smoke = questionDetailSmoke.value;
        questionnaireReqVo.diabetic = questionDetailDiabete.value;
        questionnaireReqVo.ethnicity = QuestionnaireUtils.getEthnicityByOrdinal(questionDetailEthnicity.value).name();
        questionnaireReqVo.version = 2;

        return questionnaireReqVo;
    }

    /**
     * Reloads the string resources for the toolbar title, the Done button and every question view
     * after a configuration change such as a locale switch.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setToolbarTitle(getString(R.string.header_questionnaire));
        btnDone.setText(R.string.btn_done);

        questionCholesterol.updateQuestionInputLocalization();
        questionHdl.updateQuestionInputLocalization();
        questionEthnicity.updateQuestionValueLocalization();
        questionDiabete.updateQuestionSwitchLocalization();
        questionHypertension.updateQuestionSwitchLocalization();
        questionSmoke.updateQuestionSwitchLocalization();
    }

    /**
     * Simple holder for one question, with its parameter and answer options. The selected answer
     * index starts at 0.
     */
    public class QuestionnaireDetail {
        public String question;
        public String param;
        public int selectedAnswerIndex = 0;
        public ArrayList<AnswerOption> answerOptions = new ArrayList<>();
    }

    public class AnswerOption {
        public boolean isEdit;
        public String optionDescription;
        public String value;
        public String defaultValue;

        /**
         * With this constructor the initial value also becomes the default that getValue falls
         * back to.
         */
        public AnswerOption(boolean isEdit, String optionDescription, String value) {
            super();
            this.isEdit = isEdit;
            this.optionDescription = optionDescription;
            this.value = value;
            this.defaultValue = value;
        }

        public AnswerOption(boolean isEdit, String optionDescription, String value, String defaultValue) {
            super();
            this.isEdit = isEdit;
            this.optionDescription = optionDescription;
            this.value = value;
            this.defaultValue = defaultValue;
        }

        /**
         * Returns defaultValue only when value is null. An empty string is returned as it is.
         */
        public String getValue() {
            return value == null ? defaultValue : value;
        }
    }
}
