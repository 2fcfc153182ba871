// Stand-in for the Weibo SDK (not served): Weibo web sign-in, completed by whoever drives the app.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * There is no Weibo page here. A sign-in is cancelled unless acceptNextAuthorize was called first:
 * then the listener gets a new token valid for a day. The answer comes on the main thread.
 */
public class SsoHandler {
    private static boolean acceptNext;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** Driver hook: the user accepts the next sign-in. */
    public static void acceptNextAuthorize() {
        acceptNext = true;
    }

    public void authorizeWeb(final WeiboAuthListener listener) {
        final boolean accepted = acceptNext;
        acceptNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!accepted) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                values.putString("expires_in", "86400");
                listener.onComplete(values);
            }
        });
    }

    /** The web sign-in answers directly, so no activity result belongs to it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
