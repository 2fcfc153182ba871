// Stand-in for Firebase Cloud Messaging (not served): base of the app's push receiver, and the push delivery.
package com.google.firebase.messaging;

import android.content.Context;

import com.google.firebase.DeclaredService;

public abstract class FirebaseMessagingService extends DeclaredService {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Driver hook: delivers message to the service the app declares for MESSAGING_EVENT, on the
     * calling thread; false if there is none.
     */
    public static boolean deliver(Context context, RemoteMessage message) {
        FirebaseMessagingService service = (FirebaseMessagingService) create(context, ACTION_MESSAGING_EVENT);
        if (service == null) {
            return false;
        }
        service.onMessageReceived(message);
        service.onDestroy();
        return true;
    }
}
