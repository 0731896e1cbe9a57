/*
 * Adapts an Ad Manager interstitial to the Disposable interface. dispose loads a fresh ad and
 * shows it as soon as it arrives, and isDisposed reports whether an ad has loaded or shown.
 * setListener registers its callback on a placeholder ad object, which only stores it in
 * contentCallback; onAdLoaded then copies it onto the real ad. For the listener to get events, it
 * has to be set before a load completes.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.admanager.AppEventListener;

public class InterstitialAdLoader implements Disposable {
    public final String adUnitId;
    public final AdManagerInterstitialAd interstitialAd;
    public Activity activity;

    /**
     * Starts false; set true on load and on show, and false when loading or showing fails.
     */
    public boolean loaded = false;

    /**
     * Written only through the placeholder's setter, that is by setListener; it stays null until
     * then and is passed unchanged to the loaded ad.
     */
    private FullScreenContentCallback contentCallback;

    public InterstitialAdLoader(Activity activity, final String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        // Anonymous implementation whose content callback setter keeps its argument for the loaded
        // ad, whose other setters ignore their argument, whose getters return null and whose show
        // does nothing. The ad that actually appears is the one passed to onAdLoaded.
        this.interstitialAd = new AdManagerInterstitialAd() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
                InterstitialAdLoader.this.contentCallback = fullScreenContentCallback;
            }

            @Override
            public FullScreenContentCallback getFullScreenContentCallback() {
                return null;
            }

            @Override
            public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {

            }

            @Override
            public OnPaidEventListener getOnPaidEventListener() {
                return null;
            }

            @Override
            public ResponseInfo getResponseInfo() {
                return null;
            }

            @Override
            public void setAppEventListener(AppEventListener appEventListener) {

            }

            @Override
            public AppEventListener getAppEventListener() {
                return null;
            }

            @Override
            public void setImmersiveMode(boolean b) {

            }

            @Override
            public void show(Activity activity) {

            }
        };
    }

    @Override
    public boolean isDisposed() {
        // Reports the loaded flag rather than any disposal state, so it is false until the first
        // ad loads or shows.
        return loaded;
    }

    @Override
    public void dispose() {

        // Request a new ad and show it as soon as it is loaded.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // The callback runs later on completion and reads the activity field at that moment, not
        // when dispose was called.
        AdManagerInterstitialAd.load(
                activity.getBaseContext(),
                adUnitId,
                adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        // Moves the callback saved by setListener onto the ad that actually
                        // loaded; a listener set after this point does not reach this ad.
                        interstitialAd.setFullScreenContentCallback(contentCallback);
                        interstitialAd.show(activity);
                        loaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loaded = false;
                    }
                });
    }

    /**
     * Static accessors for the activity and loaded fields; the callback in setListener uses
     * setLoaded to change this instance's flag.
     */
    public static Activity getActivity(InterstitialAdLoader interstitialAdLoader) {
        return interstitialAdLoader.activity;
    }

    public static void setLoaded(InterstitialAdLoader interstitialAdLoader, boolean value) {
        interstitialAdLoader.loaded = value;
    }

    /**
     * Maps full-screen events onto AdEventListener: dismissed becomes onAdClosed, failed to show
     * becomes onAdFailed, and shown becomes onAdLoaded.
     */
    @Override
    public void setListener(AdEventListener listener) {
        // Goes through the placeholder, so a second call replaces the stored callback instead of
        // adding to it.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            /** Called when fullscreen content is dismissed. */
            public void onAdDismissedFullScreenContent() {
                listener.onAdClosed();
            }

            @Override
            /** Called when fullscreen content failed to show. */
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                InterstitialAdLoader.setLoaded(InterstitialAdLoader.this, false);
                listener.onAdFailed(new Exception(adError.getMessage()));
            }

            @Override
            /** Called when fullscreen content is shown. */
            public void onAdShowedFullScreenContent() {
                InterstitialAdLoader.setLoaded(InterstitialAdLoader.this, true);
                listener.onAdLoaded();
            }
        });
    }
}
