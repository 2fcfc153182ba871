// Stand-in for the Facebook SDK (not served): Facebook login, completed by whoever drives the app.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * There is no Facebook app or web page here. A login is cancelled, as if the user backed out,
 * unless acceptNextLogIn was called first: then the user accepts and the registered callback gets
 * a LoginResult with a newly made token for that user. The answer comes on the main thread after
 * logInWithReadPermissions returns, as after the real login screen.
 */
public class LoginManager {
    private static LoginManager instance;

    private static String acceptingUserId;
    private static String acceptingName;
    private static String acceptingEmail;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Driver hook: the user of the next login accepts it, as this Facebook user. */
    public static void acceptNextLogIn(String userId, String name, String email) {
        acceptingUserId = userId;
        acceptingName = name;
        acceptingEmail = email;
    }

    /** No session is kept between logins, so there is nothing to end. */
    public void logOut() {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken accessToken = acceptingUserId == null ? null : new AccessToken(
                "EAA" + UUID.randomUUID().toString().replace("-", ""), acceptingUserId, acceptingName, acceptingEmail);
        acceptingUserId = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (accessToken != null) {
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
