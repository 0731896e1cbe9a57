package unnamed;

/**
 * An interstitial ad: dispose() requests it and shows it once loaded, isDisposed() tells whether
 * it was loaded, and the listener hears when it is loaded, closed or failed.
 */
public interface Disposable {
    boolean isDisposed();

    void dispose();

    void setListener(AdEventListener listener);
}
