// Stand-in for com.google.android.gms:play-services-ads (ads get a plain stand-in here): no ad is ever served here.
package com.google.android.gms.ads.formats;

import java.util.List;

public interface NativeCustomTemplateAd {
    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }

    CharSequence getText(String assetName);

    List<String> getAvailableAssetNames();

    String getCustomTemplateId();

    void recordImpression();

    void performClick(String assetName);
}
