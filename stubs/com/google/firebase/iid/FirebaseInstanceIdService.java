// Stand-in for Firebase instance ids (not served): base of the app's service told of a new push token.
package com.google.firebase.iid;

import com.google.firebase.DeclaredService;

public abstract class FirebaseInstanceIdService extends DeclaredService {
    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }
}
