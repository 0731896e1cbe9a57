// Stand-in for Google's C2DM client helper (not served): push registration is not available here. It
// only keeps, in the "com.google.android.c2dm" preferences, the device token that is to be unbound
// once the push server can be reached, and clears it again.
package com.google.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

public class C2DMessaging {
    private static final String PREFERENCES = "com.google.android.c2dm";

    public static void markForUnbind(Context context, String deviceToken, boolean unbind) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString("token_to_unbind", deviceToken);
        editor.putBoolean("unbind", unbind);
        editor.apply();
    }

    public static void clearOldPushDeviceIds(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.remove("token_to_unbind");
        editor.remove("unbind");
        editor.apply();
    }
}
