// Stand-in for com.google.android.gms:play-services-ads (ads get a plain stand-in here): no ad is ever served here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad available.", "com.google.android.gms.ads");
    }
}
