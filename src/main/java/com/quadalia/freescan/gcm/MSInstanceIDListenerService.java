/*
 * Relays every Firebase registration-token refresh to EventBus as a RefreshRegIdEvent, so
 * subscribers can handle the refresh themselves.
 */
package com.quadalia.freescan.gcm;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.quadalia.freescan.gcm.event.RefreshRegIdEvent;

import de.greenrobot.event.EventBus;

public class MSInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = "MSInstanceIDListenerService";

    @Override
    public void onTokenRefresh() {
        // The event carries no data, so subscribers must look up the current token on their own.
        EventBus.getDefault().post(new RefreshRegIdEvent());
    }


}
