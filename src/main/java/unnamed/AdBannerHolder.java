/*
 * Wraps an AdManagerAdView as a PanelView. The constructor binds the ad unit; setProgress, setSize
 * or hide pick the banner size or sizes; start sends a plain request; and setAdapter routes ad
 * events to an AdEventListener through AdListenerAdapter. Readiness works as a load quota: show
 * increments loadCount, stop zeroes it, and isReady holds while fewer than maxLoads shows are
 * counted.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.UUID;

public class AdBannerHolder implements PanelView {
  public final AdManagerAdView adView;
  public int loadCount;
  public int maxLoads;
  public UUID requestId;

  public AdBannerHolder(Context context, String adUnitId) {
    adView = new AdManagerAdView(context);
    adView.setAdUnitId(adUnitId);
    requestId = UUID.randomUUID();
    maxLoads = 5;
  }

  @Override // unnamed.PanelView
  public void start() {
    // The ad size and the ad unit ID must both be set before loading, so one of the size setters
    // has to run before this.
    AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
    adView.loadAd(request);
  }

  @Override // unnamed.PanelView
  public void setAdapter(AdEventListener adEventListener) {
    adView.setAdListener(new AdListenerAdapter(adEventListener));
  }

  @Override // unnamed.PanelView
  public void stop() {
    loadCount = 0;
  }

  @Override // unnamed.PanelView
  public boolean isReady() {
    // With the default maxLoads of 5, five show calls make this false until stop resets the count.
    return loadCount < maxLoads;
  }

  @Override // unnamed.PanelView
  public void pause() {
    adView.pause();
  }

  @Override // unnamed.PanelView
  public void resume() {
    adView.destroy();
  }

  @Override // unnamed.PanelView
  public void reset() {
    adView.resume();
  }

  @Override // unnamed.PanelView
  public View getView() {
    return adView;
  }

  @Override // unnamed.PanelView
  public void setProgress(int i) {
    AdSize adSize;
    // Codes 1 to 5 pick fixed or adaptive sizes, and any other value, including 0, falls back to
    // SMART_BANNER.
    if (i == 1) {
      adSize = AdSize.getInlineAdaptiveBannerAdSize(320, 50);
    } else if (i == 2) {
      adSize = AdSize.FULL_BANNER;
    } else if (i == 3) {
      adSize = AdSize.LEADERBOARD;
    } else if (i == 4) {
      adSize = AdSize.getInlineAdaptiveBannerAdSize(336, 300);
    } else if (i != 5) {
      adSize = AdSize.SMART_BANNER;
    } else {
      adSize = getAdaptiveSize(adView.getContext());
    }

    adView.setAdSize(adSize);
  }

  @Override // unnamed.PanelView
  public void hide() {
    AdManagerAdView adManagerAdView = adView;
    // Offers seven candidate sizes at once, so the served ad may take any one of them instead of a
    // single fixed size.
    AdSize[] adSizeArr = new AdSize[7];
    adSizeArr[0] = AdSize.MEDIUM_RECTANGLE;
    adSizeArr[1] = AdSize.getInlineAdaptiveBannerAdSize(200, 300);
    adSizeArr[2] = AdSize.getInlineAdaptiveBannerAdSize(250, 300);
    adSizeArr[3] = AdSize.getInlineAdaptiveBannerAdSize(300, 300);
    adSizeArr[4] = AdSize.getInlineAdaptiveBannerAdSize(320, 300);
    adSizeArr[5] = AdSize.getInlineAdaptiveBannerAdSize(336, 300);
    adSizeArr[6] = AdSize.BANNER;
    adManagerAdView.setAdSizes(adSizeArr);
  }

  @Override // unnamed.PanelView
  public void show() {
    loadCount++;
  }

  @Override // unnamed.PanelView
  public void setSize(int width, int height) {
    AdSize adSize = new AdSize(width, height);
    adView.setAdSize(adSize);
  }

  public final AdSize getAdaptiveSize(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Converts the screen width from pixels to dp, the width the anchored adaptive size expects;
    // for example, 1080 px at density 3.0 gives 360 dp.
    float f = metrics.density; return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            context,
            (int)(metrics.widthPixels/f));
  }
}
