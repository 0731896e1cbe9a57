// Stand-in for com.google.android.ump:user-messaging-platform (not served): no consent form is ever
// available here, and consent is not required.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
