package unnamed;

/**
 * Told by RequestTracker.notifyListener() that its state changed.
 */
public interface SignalListener {
	void onSignal();
}
