// Stand-in for Firebase instance ids (not served): the push token the stand-in makes for this app.
package com.google.firebase.iid;

import android.content.Context;

import com.google.firebase.DeclaredService;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Made on first use and kept until refreshToken. */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /**
     * Driver hook: makes a new token and tells the service the app declares for INSTANCE_ID_EVENT
     * (onTokenRefresh, on the calling thread).
     */
    public static void refreshToken(Context context) {
        synchronized (INSTANCE) {
            INSTANCE.token = null;
        }
        FirebaseInstanceIdService service = (FirebaseInstanceIdService) DeclaredService.create(context,
                FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT);
        if (service != null) {
            service.onTokenRefresh();
            service.onDestroy();
        }
    }
}
