package com.veldefen.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the Robolectric host, not of the app: on SDK 35, ActivityThread.performLaunchActivity (which a
 * LocalActivityManager, i.e. the app's EditableTabActivity tab host, goes through) asks whether the intent names an
 * SDK-sandbox activity, with the ActivityThread's system context, which Robolectric leaves null. No activity of the
 * app is a sandbox activity: this shadow answers so.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
