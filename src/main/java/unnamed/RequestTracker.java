package unnamed;

/**
 * Counts outstanding loads. Every method locks the instance, and an abort lasts until reset.
 */
public class RequestTracker {
	private boolean	aborted		= false;
	private int		pendingCount	= 0;
	private boolean	idle			= true;
	
	private SignalListener listener	= null;
	
	public synchronized void notifyListener() {
		if (listener != null)
			listener.onSignal();
	}
	
	/**
	 * Reset the tracker to the initial state.
	 */
	public synchronized void reset() {
		aborted = false;
		pendingCount = 0;
		idle = true;
	}
	
	/**
	 * Add the number of the pending counts. If the number is negative or 0, it will abort the loading.
	 * 
	 * @param count
	 *            the number of the pending counts.
	 */
	public synchronized void addPending(int count) {
		// A count of 0 or less aborts. After that, positive counts are ignored and isDone stays
		// false until reset. Example: addPending(2), addPending(0), then two completeOne calls
		// still leave isDone false.
		if (count <= 0) {
			aborted = true;
		} else {
			if (aborted) {
				return;
			}
			pendingCount += count;
		}
	}
	
	/**
	 * Return whether no item has completed since the last reset.
	 * 
	 * @return true if no item completed.
	 */
	public synchronized boolean isIdle() {
		return idle;
	}
	
	/**
	 * Return whether all the loading is done successfully.
	 * 
	 * @return true if done.
	 */
	public synchronized boolean isDone() {
		if (aborted)
			return false;
		
		return pendingCount == 0;
	}
	
	/**
	 * Set the listener signaled by notifyListener().
	 */
	public synchronized void setListener(SignalListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Reduce the pending count by one.
	 */
	public synchronized void completeOne() {
		// Cleared even when aborted, so isIdle reports any completion.
		idle = false;
		
		if (aborted)
			return;
		
		// Never goes below zero. Extra completions are absorbed.
		if (pendingCount > 0)
			pendingCount--;
	}
}
