// Stand-in helper for Firebase (not served): runs the app's service declared for a Firebase action.
package com.google.firebase;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

/**
 * Firebase starts the service the app's manifest declares for an action. Here it is made in this
 * process, on the app's context, and created; the caller hands it the event and destroys it.
 */
public abstract class DeclaredService extends Service {

    /** The app's service for action, created; null if the manifest declares none. */
    public static DeclaredService create(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return null;
        }
        try {
            DeclaredService service = (DeclaredService) Class.forName(services.get(0).serviceInfo.name).newInstance();
            service.attachBaseContext(context.getApplicationContext());
            service.onCreate();
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
