// Stand-in for com.google.firebase:firebase-iid (push gets a plain stand-in here): the service that the platform
// starts (action com.google.firebase.INSTANCE_ID_EVENT) when the instance id token is created or rotated; it calls
// onTokenRefresh. No push service runs here, so no token is ever issued (FirebaseInstanceId gives none).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
