/*
 * Runs a WeChat OAuth login. sendRequest opens the WeChat app with an auth request that carries a
 * random state. After the app's response has been stored with setResp, getAccessToken exchanges
 * the returned code for an access token and openid, then fetches the user's nickname. The API
 * handle, the pending state and the stored response are static, so every instance shares them.
 * Network calls go through one shared HttpUtil, and results are read afterwards through
 * getNickname and getOpenid.
 */
package com.quadalia.freescan.util;

import android.content.Context;

import com.quadalia.freescan.activity.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginUtil {


	public static final String        WECHAT_APP_ID   = "YOUR_WECHAT_APP_ID";

	// AppSecret
	public static final String        WECHAT_APP_SECRET       = "YOUR_WECHAT_APP_SECRET";


	/**
	 * Created lazily by the first sendRequest and reused by every later instance.
	 */
	public static IWXAPI iWeChatAPI;

	private static final SecureRandom STATE_RANDOM = new SecureRandom();

	/**
	 * Set by sendRequest and consumed by getAccessToken; null means no request is pending.
	 */
	private static String authState;


	private BaseActivity context;

	/**
	 * The cast throws ClassCastException unless the context is a BaseActivity.
	 */
	public WechatLoginUtil(Context context) {
		this.context = (BaseActivity)context;
	}

	public static  BaseResp resp  = null;



	public boolean sendRequest()
	{
		if(iWeChatAPI == null) {
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			iWeChatAPI = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
		}
		// Returns false without registering or sending when the WeChat app is not installed. A
		// true result only means the request was handed to the app.
		if (!iWeChatAPI.isWXAppInstalled()) {
			return false;
		} else {
			// 将该app注册到微信
			iWeChatAPI.registerApp(WECHAT_APP_ID);
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// 130 random bits written in base 32 give at most 26 characters (130 / 5 = 26), and
			// the response must echo this exact string.
			authState = new BigInteger(130, STATE_RANDOM).toString(32);
			req.state = authState;
			iWeChatAPI.sendReq(req);
		}
		return true;
	}

	public String getCodeRequestURL(String wccode)
	{
		// Work on a copy so the template keeps its placeholders for later calls
		String url = getCodeRequestURL;
		// Each placeholder gets the URL-encoded value; for example, a code of ab+c appears in the
		// query as ab%2Bc.
		url = url.replace("APPID", urlEnodeUTF8(WECHAT_APP_ID));
		url = url.replace("SECRET", urlEnodeUTF8(WECHAT_APP_SECRET));
		url = url.replace("CODE", urlEnodeUTF8(wccode));
		return url;
	}

	public String getUserInfoURL(String access_token,String openid)
	{
		String url = getUserInfoURL;
		url = url.replace("ACCESS_TOKEN", urlEnodeUTF8(access_token));
		url = url.replace("OPENID", urlEnodeUTF8(openid));
		return url;
	}

	public String getCodeRequestURL = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
			"appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";

	public String getUserInfoURL = "https://api.weixin.qq.com/sns/userinfo?" +
			"access_token=ACCESS_TOKEN&openid=OPENID";

	/**
	 * If encoding throws, the exception is caught and the input is returned unchanged.
	 */
	public String urlEnodeUTF8(String str){
		String result = str;
		try {
			result = URLEncoder.encode(str,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private  String nickname;
	private String openid;
	private String accessToken;
	private static HttpUtil httpUtil = new HttpUtil();

	/**
	 * Expects a SendAuth.Resp stored through setResp. The state is cleared before the check, so
	 * each state is accepted only once. A mismatched or already-used state drops the stored
	 * response without any network call.
	 */
	public  void getAccessToken() {
		SendAuth.Resp authResp = (SendAuth.Resp) resp;
		String expectedState = authState;
		authState = null;
		if (expectedState == null || !expectedState.equals(authResp.state)) {
			resp = null;
			return;
		}
		String wccode =  authResp.code;
		String accessTokenURL = getCodeRequestURL(wccode);
		// The code exchange is posted with no body. A null reply leaves accessToken and openid as
		// they were.
		String ret = httpUtil.doHttpPostWithTimeout(accessTokenURL, null,false);
		if (ret != null) {
			JSONObject json1;
			try {
				json1 = new JSONObject(ret);
				// A missing field or a parse failure blanks both values and skips the user-info
				// request.
				accessToken = (String) json1.get("access_token");
				openid = (String) json1.get("openid");
				getUserInfo(getUserInfoURL(accessToken, openid));
			} catch (JSONException e) {
				accessToken = "";
				openid = "";
			}
		}
		resp = null;
	}


	private void getUserInfo(String userInfoURL) {

		// On success, openid is overwritten with the profile's value. On a parse failure, both
		// nickname and openid become empty strings.
		String ret = httpUtil.doHttpGetWithTimeout(userInfoURL);
		if (ret != null) {
			JSONObject json1;
			try {
				json1 = new JSONObject(ret);
				this.openid = (String) json1.get("openid");
				this.nickname = (String) json1.get("nickname");
			} catch (JSONException e) {
				this.nickname = "";
				this.openid = "";
			}
		}
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}



	public BaseResp getResp() {
		return resp;
	}

	/**
	 * Writes the static field, so the response is visible to every instance.
	 */
	public void setResp(BaseResp resp) {
		WechatLoginUtil.resp = resp;
	}
}
