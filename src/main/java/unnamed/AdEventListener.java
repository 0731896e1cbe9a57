package unnamed;

/**
 * onAdFailed receives the cause; loaded and closed are separate events.
 */
public interface AdEventListener {
    // Notifies the listener that the ad was loaded
    void onAdLoaded();
    // Notifies the listener that the ad was closed
    void onAdClosed();
    // Ad failed to load
    void onAdFailed(Exception e);
}
