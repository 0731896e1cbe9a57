package unnamed;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Forwards Google Mobile Ads callbacks to an AdEventListener. A load error becomes an Exception
 * carrying the error's message. listener must not be null.
 */
public class AdListenerAdapter extends AdListener
{
    public AdEventListener listener;
    public AdListenerAdapter(AdEventListener adEventListener) {
        listener = adEventListener;
    }

    @Override
    public void onAdClosed()
    {
        listener.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError)
    {
        listener.onAdFailed(new Exception(loadAdError.getMessage()));
    }

    @Override
    public void onAdLoaded()
    {
        listener.onAdLoaded();
    }
}
