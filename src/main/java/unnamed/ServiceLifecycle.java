/*
 * Declares a start and stop pair for implementers to supply.
 */
package unnamed;

public interface ServiceLifecycle {
	void start();

	void stop();
}
