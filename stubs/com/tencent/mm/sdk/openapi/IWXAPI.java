// Stand-in for the old WeChat SDK (not served): the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** Hands the answer carried by an intent WeChat started to the handler; false if it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
