/*
 * Fills a PriceSeries with three bar times in milliseconds and checks valueAt for indexes outside
 * the bars, both before the first bar and past the last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Bar times of a chart's price series, which label the time axis and the crosshair, also before
 * the first bar.
 */
public class PriceSeriesTest {

    private static PriceSeries dailyBars() {
        // The bar length is 86400 seconds, and the times below are 86400000 ms apart.
        PriceSeries series = new PriceSeries(new PackedKey("EURUSD", "veldefen_rt", 86400, 3));
        double[] prices = {1.1, 1.2, 1.3};
        series.update(new double[] {1700000000000d, 1700086400000d, 1700172800000d}, prices, prices, prices, prices);
        return series;
    }

    @Test
    public void aBarBeforeTheFirstIsOneDayEarlierInMilliseconds() {
        // Index -1 gives 1700000000000 - 86400000 = 1699913600000, one bar before the first.
        assertEquals(1700000000000d - 86400000d, dailyBars().valueAt(-1), 0);
    }

    @Test
    public void monthlyBarsPastTheEndComeAfterTheLastBar() {
        PriceSeries series = new PriceSeries(new PackedKey("EURUSD", "veldefen_rt", 2592000, 2));
        double[] prices = {1.1, 1.2};
        series.update(new double[] {1700000000000d, 1702592000000d}, prices, prices, prices, prices);

        // Index 3 lies past the last bar, which is index 1, and must still give a later time.
        assertTrue(series.valueAt(3) > series.valueAt(1));
    }
}
