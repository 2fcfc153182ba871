/*
 * China resource set: the Facebook option is hidden, the China dialog layout is used, and the
 * strings are switch_to_international and login_to_cn.
 */
package com.quadalia.freescan.view.alterversion;

import android.view.View;

import com.quadalia.freescan.R;

public class ChinaVersionResource implements AlterVersionResource {
    @Override
    public int getVisibilityFacebook() {
        return View.GONE;
    }

    @Override
    public int getLayoutResWeChatLoginHint() {
        return R.layout.dialog_version_china;
    }

    @Override
    public int getStringResSwitchVersion() {
        return R.string.switch_to_international;
    }

    @Override
    public int getStringResLogin() {
        return R.string.login_to_cn;
    }
}
