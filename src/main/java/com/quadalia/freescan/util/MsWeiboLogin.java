/*
 * Runs a Weibo OAuth web authorization for one Activity and reports the outcome through an
 * IMsOAuthLoginCallBack. login builds the AuthInfo and SsoHandler and starts web authorization.
 * The hosting Activity must forward its onActivityResult here so the handler can finish the flow.
 * The inner listener turns the returned Bundle into a token and then calls onSuccess with the
 * token string, onError with a message, or onCancel. Each callback is skipped when none has been
 * set.
 */
package com.quadalia.freescan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class MsWeiboLogin {

	private Activity activity;

	/**
	 * Created only by login, so results forwarded before the first login are ignored.
	 */
	private SsoHandler mSsoHandler;

	// 微博授权所需信息
	private AuthInfo mAuthInfo;

	private Oauth2AccessToken mAccessToken;

	private IMsOAuthLoginCallBack loginCallBack;


	public MsWeiboLogin(Activity activity) {
		this.activity = activity;
	}

	public void setLoginCallBack(IMsOAuthLoginCallBack loginCallBack) {
		this.loginCallBack = loginCallBack;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.onActivityResult(activity, requestCode, resultCode, data);
	}
	
	public void login() {
		this.login(activity);
	}

	/**
	 * The public overload always passes the stored activity, so the instanceof check passes
	 * whenever that activity is non-null.
	 */
	private void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		if (context instanceof Activity) {
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	private void login(Context context) {
		// A new AuthInfo and handler are built on every call, so a repeated login replaces the
		// earlier handler and later results go to the new one.
		mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(activity, mAuthInfo);

		// Web 授权
		mSsoHandler.authorizeWeb(new MsWeiboAuthListener());
	}

	class MsWeiboAuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A token that is not session-valid is reported as an error. If the response carried
			// an authorization code, that code is appended to the message.
			if (mAccessToken.isSessionValid()) {
				if(loginCallBack!=null)
					loginCallBack.onSuccess(mAccessToken.getToken());
			}else {
				String code = values.getString("code");
				String message = "?\ufffd\ufffd?\u5931\u8d25";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				if(loginCallBack!=null)
					loginCallBack.onError(message);

			}
		}

		@Override
		public void onCancel() {
			if(loginCallBack!=null)
				loginCallBack.onCancel();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			if(loginCallBack!=null)
				loginCallBack.onError(e.getMessage());
		}
	}
}
