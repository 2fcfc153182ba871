// Stand-in for the old WeChat SDK (not served): a WeChat app whose user is played by whoever drives the app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * WeChat is not installed unless installWeChat was called. A sign-in request (SendAuth.Req) is
 * declined (ERR_USER_CANCEL) unless acceptNextAuth was called first: then the answer carries a new
 * code for that WeChat user (the user's name in hex, "-", a random part), which the stand-in sign-in
 * service (server.WeChatAuthStub) exchanges. Like WeChat, the answer starts the app's
 * [package].wxapi.WXEntryActivity, whose handleIntent call hands it on.
 */
public final class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private static boolean installed;
    private static String acceptingUserName;

    private WXAPIFactory() {
    }

    /** Driver hook: the WeChat app is on the phone. */
    public static void installWeChat() {
        installed = true;
    }

    /** Driver hook: the user accepts the next sign-in request, as this WeChat user. */
    public static void acceptNextAuth(String userName) {
        acceptingUserName = userName;
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean registerApp(String appId) {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed || !(req instanceof SendAuth.Req)) {
                    return false;
                }
                Intent intent = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_TYPE, req.getType());
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (acceptingUserName != null) {
                    StringBuilder code = new StringBuilder();
                    for (byte b : acceptingUserName.getBytes(Charset.forName("UTF-8"))) {
                        code.append(String.format("%02x", b));
                    }
                    intent.putExtra(EXTRA_CODE, code + "-" + UUID.randomUUID().toString().replace("-", ""));
                    intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                    acceptingUserName = null;
                } else {
                    intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
