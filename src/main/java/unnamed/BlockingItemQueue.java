package unnamed;

/**
 * A FIFO queue guarded by the items monitor. take blocks until an item arrives or the queue stops
 * running.
 */
public final class BlockingItemQueue extends QueueBase {

	/**
	 * Retrieves and removes the head of this queue, waiting until it is available if necessary.
	 * 
	 * @return The head of this queue.
	 * @exception InterruptedException
	 *                if interrupted while waiting.
	 */
	public Object take() throws InterruptedException {
		synchronized (items) {
			while (isRunning() && items.isEmpty()) {
				items.wait();
			}
			// Once the queue is no longer running, take returns null even if items remain.
			return running && !items.isEmpty() ? items.removeFirst() : null;
		}
	}

	/**
	 * Inserts the specified element at the tail of this queue.
	 * 
	 * @param item
	 *            The element to add.
	 * @return {@code true} if the item was inserted into the queue.
	 * @throws NullPointerException
	 *             if the specified element is null.
	 */
	public boolean offer(final Object item) {
		if (item == null) {
			throw new NullPointerException("The item to push in the queue cannot be null.");
		}
		synchronized (items) {
			// While stopped, items are rejected rather than queued, and count is left unchanged.
			if (!isRunning()) {
				return false;
			}
			items.add(item);
			++count;
			// Wakes one thread waiting in take for the single item just added.
			items.notify();
			return true;
		}
	}

}
