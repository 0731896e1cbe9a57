package unnamed;

public abstract class CurrentThreadScheduler {

	/**
	 * Creates an instance bound to the calling thread.
	 */
	public static final ThreadBinding create() {
		// Captures the thread calling create, not whichever thread later uses the binding.
		return new ThreadElement(Thread.currentThread());
	}
}
