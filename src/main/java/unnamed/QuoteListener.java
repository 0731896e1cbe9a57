/*
 * A callback that receives one quote update with its index, flags, type keys, item count and
 * Quote2 data.
 */
package unnamed;

public interface QuoteListener {
    public void onQuoteUpdate(int index, int flags, String stockModelType, String key, String selectStockModelType, long itemCount, Quote2 data);

}
