/*
 * Drives WeChat OAuth sign-in and turns the result into an AuthVo for LoginManager. sendRequest
 * asks the installed WeChat app for authorization under a fresh random state. The public resp
 * field must hold the app's reply before getWeChatUserInfo is called; this class itself only ever
 * clears it. getWeChatUserInfo checks the state, then runs a background task that trades the code
 * for an access token and open ID and fetches the nickname. The task's result replaces the shared
 * weChatUserInfo that getAuthVo reads.
 */
package com.quadalia.freescan.login.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quadalia.freescan.login.LoginManager;
import com.quadalia.freescan.util.HttpUtil;
import com.quadalia.freescan.vo.AuthVo;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLoginController implements LoginManager.AuthVoProvider {
    private static final String TAG = "WeChatLoginController";

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    private static WeChatLoginController instance;

    private Context context;

    public IWXAPI iWeChatAPI;
    public BaseResp resp = null;

    /**
     * State issued by the latest sendRequest; null when none is pending, and consumed by the next
     * getWeChatUserInfo call.
     */
    private String requestState;

    /**
     * getCodeRequestURL swaps APPID, SECRET and CODE for URL-encoded values and prepends the host.
     */
    private String getCodeRequestURL = "/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    private String getUserInfoURL = "/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

    /**
     * Starts as empty strings, so getAuthVo called before any exchange yields an empty ID and
     * name.
     */
    private WeChatUserInfo weChatUserInfo = new WeChatUserInfo();

    private HttpUtil httpUtil = new HttpUtil();

    private GetWeChatUserInfoTask getWeChatUserInfoTask;

    public class WeChatUserInfo {
        public String accessToken = "";
        public String openID = "";
        public String userName = "";
    }

    public interface GetWeChatUserInfoListener {
        public void onOpenIdReceived(WeChatUserInfo weChatUserInfo);
    }

    private WeChatLoginController(Context context) {
        this.context = context;
        this.iWeChatAPI = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
    }

    public static WeChatLoginController getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatLoginController(context);
        }
        return instance;
    }

    @Override
    public AuthVo getAuthVo() {
        AuthVo authVo = new AuthVo();

        authVo.setAuthId(weChatUserInfo.openID);
        authVo.setUserName(weChatUserInfo.userName);
        authVo.setProvider("weChat");

        Log.v(TAG, "Get AuthVo ID: " + authVo.getAuthId() + ", UserName: " + authVo.getUserName());

        return authVo;
    }

    /**
     * Returns false without issuing a state when the WeChat app is missing; true only means the
     * request was handed to the app, not that the user approved it.
     */
    public boolean sendRequest() {

        if (!iWeChatAPI.isWXAppInstalled()) {
            return false;
        }

        iWeChatAPI.registerApp(WECHAT_APP_ID);

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        requestState = newRequestState();
        req.state = requestState;

        iWeChatAPI.sendReq(req);

        return true;
    }

    public void getWeChatUserInfo(GetWeChatUserInfoListener getUserInfoListener) {
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        String expectedState = requestState;
        requestState = null;
        // The state is cleared before the comparison, so each issued state matches at most one
        // reply; a mismatch, or no pending request, reports null to the listener and discards the
        // reply.
        if (expectedState == null || !expectedState.equals(authResp.state)) {
            resp = null;
            getUserInfoListener.onOpenIdReceived(null);
            return;
        }

        String weChatCode = authResp.code;
        String accessTokenURL = getCodeRequestURL(weChatCode);

        // A cancelled AsyncTask skips onPostExecute, so only the newest listener is notified and a
        // stale result cannot overwrite weChatUserInfo.
        if (this.getWeChatUserInfoTask != null) {
            this.getWeChatUserInfoTask.cancel(true);
        }

        this.getWeChatUserInfoTask = new GetWeChatUserInfoTask(getUserInfoListener);
        this.getWeChatUserInfoTask.execute(accessTokenURL);
        resp = null;
    }

    public WeChatUserInfo getWeChatUserInfo() {
        return this.weChatUserInfo;
    }

    public BaseResp getResp() {
        return this.resp;
    }

    private String getCodeRequestURL(String code) {
        // The freescan.wechat.url system property can override the host; otherwise the public
        // WeChat API host is used.
        String url = System.getProperty("freescan.wechat.url", "https://api.weixin.qq.com") + getCodeRequestURL.replace("APPID", urlEnodeUTF8(WECHAT_APP_ID));
        url = url.replace("SECRET", urlEnodeUTF8(WECHAT_APP_SECRET));
        url = url.replace("CODE", urlEnodeUTF8(code));

        return url;
    }

    /**
     * Each of the 16 random bytes is formatted as two lowercase hex digits, giving a 32-character
     * state; a byte of -1 prints as "ff", so the length never varies.
     */
    private static String newRequestState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * If encoding throws, the input string is returned unencoded.
     */
    private String urlEnodeUTF8(String str){
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getUserInfoURL(String access_token, String openid) {
        String url = System.getProperty("freescan.wechat.url", "https://api.weixin.qq.com") + getUserInfoURL.replace("ACCESS_TOKEN", urlEnodeUTF8(access_token));
        url = url.replace("OPENID", urlEnodeUTF8(openid));

        return url;
    }

    private class GetWeChatUserInfoTask extends AsyncTask<String, Void, WeChatUserInfo> {
        private GetWeChatUserInfoListener getWeChatUserInfoListener;

        public GetWeChatUserInfoTask(GetWeChatUserInfoListener getWeChatUserInfoListener) {
            this.getWeChatUserInfoListener = getWeChatUserInfoListener;
        }

        @Override
        protected WeChatUserInfo doInBackground(String... params) {
            // Step one POSTs to the token URL; optString gives "" for missing fields, so a reply
            // without them still goes on to step two with empty values.
            String resultOpenId = httpUtil.doHttpPostWithTimeout(params[0], null, false);

            WeChatUserInfo weChatUserInfo = new WeChatUserInfo();

            if (resultOpenId != null) {

                try {
                    JSONObject json = new JSONObject(resultOpenId);
                    weChatUserInfo.accessToken = json.optString("access_token");
                    weChatUserInfo.openID = json.optString("openid");

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

                String resultUserInfo = httpUtil.doHttpGetWithTimeout(getUserInfoURL(weChatUserInfo.accessToken, weChatUserInfo.openID));

                if (resultUserInfo != null) {
                    try {
                        JSONObject json = new JSONObject(resultUserInfo);
                        // Step two uses get, which throws when openid or nickname is absent, so
                        // such a reply ends in null; the open ID from this reply replaces the one
                        // from step one.
                        weChatUserInfo.openID = (String) json.get("openid");
                        weChatUserInfo.userName = (String) json.get("nickname");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else
                    return null;
            } else {
                return null;
            }

            return weChatUserInfo;
        }

        @Override
        protected void onPostExecute(WeChatUserInfo weChatUserInfo) {
            super.onPostExecute(weChatUserInfo);

            // Runs on the main thread and stores the result even when it is null, then clears resp
            // so the same reply is not reused.
            WeChatLoginController.this.weChatUserInfo = weChatUserInfo;
            this.getWeChatUserInfoListener.onOpenIdReceived(weChatUserInfo);
            WeChatLoginController.this.resp = null;
        }
    }
}
