/*
 * Receives Firebase Cloud Messaging callbacks, handing each delivered message as an Intent to
 * C2DMJobIntentService.onMessage and saving each refreshed token through
 * PreferenceStore.saveGcmRegistration.
 */
package com.google.firebase.fcm;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.c2dm.C2DMJobIntentService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import unnamed.PreferenceStore;

public class MFirebaseMessagingService
    extends FirebaseMessagingService {

    private static final String TAG = "MFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // On API 33 (TIRAMISU) and later, a message is forwarded only if POST_NOTIFICATIONS is
        // granted; otherwise it is dropped without logging. Older versions forward every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) C2DMJobIntentService.onMessage(this, remoteMessage.toIntent());
        } else C2DMJobIntentService.onMessage(this, remoteMessage.toIntent());
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        PreferenceStore.saveGcmRegistration(this, token);
    }

}
