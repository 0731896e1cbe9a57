package unnamed;

/**
 * Told when an edited value changed, so the owner can refresh what it shows (an alert condition's
 * summary, an indicator's settings).
 */
public interface RefreshListener {
    void onRefresh();
}
