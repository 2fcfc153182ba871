/*
 * Supplies the AuthVo for the Quadalia provider; LoginManager.getAuthVo falls back to it for any
 * type other than "weChat" or "fb".
 */
package com.quadalia.freescan.login.controller;

import android.content.Context;

import com.quadalia.freescan.login.LoginManager;
import com.quadalia.freescan.vo.AuthVo;

public class QuadaliaLoginController implements LoginManager.AuthVoProvider {

    private static QuadaliaLoginController instance;

    private QuadaliaLoginController(Context context) {

    }

    public static QuadaliaLoginController getInstance(Context context) {
        if (instance == null) {
            instance = new QuadaliaLoginController(context);
        }
        return instance;
    }



    @Override
    public AuthVo getAuthVo() {
        // Returns null, so LoginManager.getAuthVo returns null for that fallback case.
        return null;
    }

}
