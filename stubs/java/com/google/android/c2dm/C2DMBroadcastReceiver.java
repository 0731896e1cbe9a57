// Stand-in for Google's C2DM sample broadcast receiver (not served): the C2DM service's RECEIVE and REGISTRATION
// broadcasts reach it (the manifest declares it for both actions), and it hands each to the app's C2DM service.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        C2DMBaseReceiver.runIntentInService(context, intent);
    }
}
