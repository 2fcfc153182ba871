/*
 * International resource set: the Facebook option is visible, the international dialog layout is
 * used, and the strings are switch_to_cn and login_to_international.
 */
package com.quadalia.freescan.view.alterversion;

import android.view.View;

import com.quadalia.freescan.R;

public class InternationalVersionResource implements AlterVersionResource {
    @Override
    public int getVisibilityFacebook() {
        return View.VISIBLE;
    }

    @Override
    public int getLayoutResWeChatLoginHint() {
        return R.layout.dialog_version_international;
    }

    @Override
    public int getStringResSwitchVersion() {
        return R.string.switch_to_cn;
    }

    @Override
    public int getStringResLogin() {
        return R.string.login_to_international;
    }
}
