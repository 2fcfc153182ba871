/*
 * Plain holder for the fields of an e-mail login or sign-up request, with no checks of its own.
 */
package com.quadalia.freescan.vo;

/**
 * Own (Quadalia) account: e-mail and password for login and sign-up.
 */
public class MsMemberVo {
    /**
     * Nothing here checks the address format; as the tests show, the sign-up screen refuses bad
     * addresses.
     */
    private String email;
    private String passwd;
    private String userName;
    /**
     * A primitive, so it reads false, never null, when it is left unset.
     */
    private boolean forceLogin;
    private String gcmRegId;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public String getGcmRegId() {
        return gcmRegId;
    }

    public void setGcmRegId(String gcmRegId) {
        this.gcmRegId = gcmRegId;
    }
}
