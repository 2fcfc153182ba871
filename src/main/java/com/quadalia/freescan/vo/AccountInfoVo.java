/*
 * Holds one account's profile as a set of public final fields that are filled once by the single
 * constructor and then read directly, since there are no accessors. Each field is assigned exactly
 * once, so the object cannot change after construction.
 */
package com.quadalia.freescan.vo;

public class AccountInfoVo {

    public final String email;
    public final String provider;
    public final String userName;
    public final String accountUid;
    public final float weight, height;
    public final String birthday;
    public final String gender;
    public final String userId;
    public final int dataPolicyVer;
    public final int arterialAgeQuestionnaireVer;
    public final int latestQuestionnaireVer;

    /**
     * The arguments come as height then weight, which is the reverse of the field declarations, so
     * positional callers must pass height first. The body assigns each field by name, so the swap
     * stays correct.
     */
    public AccountInfoVo(String email,
                         String provider,
                         String userName,
                         String accountUid,
                         float height,
                         float weight,
                         String birthday,
                         String gender,
                         String userId,
                         int dataPolicyVer,
                         int arterialAgeQuestionnaireVer,
                         int latestQuestionnaireVer) {
        this.email=email;
        this.provider=provider;
        this.userName=userName;
        this.accountUid=accountUid;
        this.weight=weight;
        this.height=height;
        this.birthday=birthday;
        this.gender=gender;
        this.userId = userId;
        this.dataPolicyVer=dataPolicyVer;
        this.arterialAgeQuestionnaireVer = arterialAgeQuestionnaireVer;
        this.latestQuestionnaireVer=latestQuestionnaireVer;
    }

}
