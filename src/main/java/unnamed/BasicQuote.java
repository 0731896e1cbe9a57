/*
 * Contract with reset, an int state setter, a flush, and two int-returning calls that take
 * strings, ints and a listener.
 */
package unnamed;

public interface BasicQuote {

    void reset();

    int placeOrder(String first, String second, int value1, int value2, int value3, int value4, final ChartSeriesListener listener, final ChartSeriesState state);

    void setState(int state);

    int validateOrder(String first, String second, int value1, int value2, final TradeEventListener listener);

    /**
     * Sends the queued requests now.
     */
    void flush();
}
