/*
 * A read-only view of a quote: ask, bid and last prices, symbol, timestamp and volume.
 */
package unnamed;

public interface QuoteValues {
    public double getAsk();

    public double getBid();

    public double getLast();

    public String getSymbol();

    public long getTimestamp();

    public long getVolume();
}
