// Stand-in for Google's C2DM sample base receiver (not served): an IntentService that hands the
// C2DM intents to its subclass: RECEIVE to onMessage, REGISTRATION to onRegistered, onUnregistered
// or onError. runIntentInService starts it with a broadcast that C2DMBroadcastReceiver got: the
// app's service that declares the broadcast's action.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
    public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

    public final String senderId;

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
        this.senderId = senderId;
    }

    /** Starts the app's service that declares the intent's action (its C2DMBaseReceiver) with the intent. */
    public static void runIntentInService(Context context, Intent intent) {
        Intent service = new Intent(intent).setComponent(null).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(service, 0)) {
            context.startService(new Intent(intent).setClassName(context, info.serviceInfo.name));
            return;
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public void onRegistered(Context context, String registrationId) throws IOException {
    }

    public void onUnregistered(Context context) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context);
            } else if (error != null) {
                onError(context, error);
            } else {
                try {
                    onRegistered(context, registrationId);
                } catch (IOException e) {
                    onError(context, e.getMessage());
                }
            }
        } else if (C2DM_INTENT.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }
}
