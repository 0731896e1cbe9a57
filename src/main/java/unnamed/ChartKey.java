/*
 * Identifies a chart by symbol and timescale, and also carries mutable request state (request id,
 * monitoring flag, bar limit, price data). Equality and hashing use only symbol and timescale, so
 * the other fields can change while the key stays usable in hash-based collections.
 */
package unnamed;

/**
 * This class hold the information for chart
 *
 */

public class ChartKey {

	public int requestId = -1;
	public boolean monitored = false;
	public int maxBars = 1000;

	public String symbol;
	public int timescale;

	public PriceSeries data;

	/**
	 * Create new chart (Symbol - timescale)
	 * 
	 * @param symbol Symbol
	 * @param timescale Timescale
	 */
	public ChartKey(String symbol, int timescale) {
		this.symbol = symbol;
		this.timescale = timescale;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ChartKey))
			return false;
		ChartKey other = (ChartKey) obj;
		// A null symbol matches only another null symbol; otherwise the string comparison decides.
		if (symbol == null) {
			if (other.symbol != null)
				return false;
		} else if (!symbol.equals(other.symbol))
			return false;
		if (timescale != other.timescale)
			return false;
		return true;
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null symbol contributes 0, so symbol null with timescale 5 hashes to 31 * (31 * 1 + 0)
		// + 5 = 966.
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		result = prime * result + timescale;
		return result;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("Chart=[");
		str.append("symbol=");
		str.append(symbol);
		str.append(", ");
		str.append("timescale=");
		str.append(timescale);
		str.append(", ");
		str.append("reqId=");
		str.append(requestId);
		str.append(", ");
		str.append("monitored=");
		str.append(monitored);
		str.append("] + \n");
		return str.toString();
	}

}
