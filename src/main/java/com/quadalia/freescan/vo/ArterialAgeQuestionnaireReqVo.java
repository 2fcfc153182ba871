/*
 * Carries questionnaire answers in public mutable fields, set either through the full constructor
 * or field by field after the empty one.
 */
package com.quadalia.freescan.vo;

public class ArterialAgeQuestionnaireReqVo {

    public float cholesterol;
    public float hdl;
    public boolean smoke;
    public boolean diabetic;
    public boolean hypertensionTreatment;
    public String ethnicity;
    public String cholesterolUnit;
    public String hdlUnit;
    public String token;
    public int version;

    /**
     * Takes the two units before ethnicity, unlike the field order, and never sets token, which
     * stays null until it is assigned directly.
     */
    public ArterialAgeQuestionnaireReqVo(
            float cholesterol,
            float hdl,
            boolean smoke,
            boolean diabetic,
            boolean hypertensionTreatment,
            String cholesterolUnit,
            String hdlUnit,
            String ethnicity,
            int version) {
        this.hdl = hdl;
        this.smoke = smoke;
        this.diabetic = diabetic;
        this.hypertensionTreatment = hypertensionTreatment;
        this.cholesterol = cholesterol;
        this.cholesterolUnit = cholesterolUnit;
        this.hdlUnit = hdlUnit;
        this.ethnicity = ethnicity;
        this.version = version;
    }

    /**
     * Leaves the floats at 0, the booleans false, version 0 and the strings null until each is
     * assigned.
     */
    public ArterialAgeQuestionnaireReqVo() {}

}
