package com.quadalia.freescan.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.quadalia.freescan.login.controller.WeChatLoginController;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity with its answer to a request. The answer is handed to
 * WeChatLoginController, which AccountLoginActivity checks when it resumes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatLoginController.getInstance(getApplicationContext()).iWeChatAPI.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatLoginController.getInstance(getApplicationContext()).resp = resp;
    }
}
