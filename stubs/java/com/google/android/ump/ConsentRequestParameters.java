// Stand-in for com.google.android.ump:user-messaging-platform (not served): no consent form is ever
// available here, and consent is not required.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
