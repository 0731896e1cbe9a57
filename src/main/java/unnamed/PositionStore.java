/*
 * Stores positions in a map under ids handed out in increasing order from 0. Every method is
 * synchronized on the instance, so allocating an id and storing under it happen together.
 */
package unnamed;

import com.veldefen.trade.commons.position.PositionWrapper;

import java.util.HashMap;
import java.util.Map;

public class PositionStore {

	public final Map positions;
	public int upperBound;

	public PositionStore() {
		super();
		this.positions = new HashMap();
		upperBound = 0;
	}

	public final synchronized int allocateId() {
		// Post-increment hands out 0 first, then 1, and so on.
		return upperBound++;
	}

	public synchronized PositionWrapper getPosition(Integer requestId) {
		return (PositionWrapper) positions.get(requestId);
	}

	public synchronized PositionWrapper removePosition(Integer requestId) {
		// Returns null when the id has no position.
		final PositionWrapper pw = (PositionWrapper) positions.get(requestId);
		positions.remove(requestId);
		return pw;
	}

	/**
	 * Stores the position under a newly generated id and returns that id.
	 */
	public synchronized int addPosition(PositionWrapper details) {
		final int requestId = allocateId();
		// The int id is boxed, so lookups with an Integer of the same value find it.
		positions.put(requestId, details);
		return requestId;
	}

	public synchronized void deletePosition(Integer requestId) {
		positions.remove(requestId);
	}

}
