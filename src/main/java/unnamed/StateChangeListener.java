/*
 * Notifies when a Partner becomes connected or disconnected.
 */
package unnamed;

public interface StateChangeListener {
	public void onStateChanged(Partner partner, boolean connected);
}
