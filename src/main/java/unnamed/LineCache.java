/*
 * Keeps per-symbol lists of drawn order lines and position lines in two maps, locking each map on
 * its own monitor. Lists are copied when stored and when read, so callers never hold the cached
 * list itself.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.Line;
import org.achartengine.model.LineTradingOrder;
import org.achartengine.model.LineTradingPosition;

/**
 * A class which is used to save lines which were drawn.
 */
public class LineCache {

	/**
	 * Symbol to List of order lines; entries are removed rather than left empty.
	 */
	public final Map orderLines;
	public final Map positionLines;

	public LineCache() {
		orderLines = new HashMap();
		positionLines = new HashMap();
	}

	/**
	 * Copies under the map's lock so the caller can iterate without holding it; returns null for
	 * an absent symbol.
	 */
	public final List copyLines(final String symbol, final Map lines) {
		synchronized (lines) {
			final List linesCopy = (List) lines.get(symbol);
			return linesCopy == null ? null : new ArrayList(linesCopy);
		}
	}

	public List getOrderLines(final String symbol) {
		return copyLines(symbol, orderLines);
	}

	public List getPositionLines(final String symbol) {
		return copyLines(symbol, positionLines);
	}

	/**
	 * Null is rejected because removal uses the remove methods; the list is copied so later caller
	 * changes do not reach the cache.
	 */
	public final void putLines(final String symbol, final List lines, final Map linesMap) {
		if (lines == null)
			throw new NullPointerException("Lines to put cannot be null, use the removeAllLines() methods");

		synchronized (linesMap) {
			linesMap.put(symbol, new ArrayList(lines));
		}
	}

	public void removeOrderLines(final String symbol) {
		removeLines(symbol, orderLines);
	}

	public void removePositionLines(final String symbol) {
		removeLines(symbol, positionLines);
	}

	public final void removeLines(final String symbol, final Map linesMap) {
		synchronized (linesMap) {
			linesMap.remove(symbol);
		}
	}

	/**
	 * Removes one line by List.remove equality; a null line or an unknown symbol does nothing.
	 */
	public final void removeLine(final String symbol, final Line line, final Map linesMap) {
		if (line == null)
			return;

		synchronized (linesMap) {
			final List lines = (List) linesMap.get(symbol);
			if (lines != null) {
				lines.remove(line);
				// Dropping an emptied list keeps the rule that getters return null rather than an
				// empty list.
				if (lines.isEmpty())
					removeLines(symbol, linesMap);
			}
		}
	}

	public void removeOrderLine(final String symbol, final LineTradingOrder order) {
		removeLine(symbol, order, orderLines);
	}

	public void removePositionLine(final String symbol, final LineTradingPosition position) {
		removeLine(symbol, position, positionLines);
	}

	public void putOrderLines(final String symbol, final List lines) {
		putLines(symbol, lines, orderLines);
	}

	public void putPositionLines(final String symbol, final List lines) {
		putLines(symbol, lines, positionLines);
	}

}
