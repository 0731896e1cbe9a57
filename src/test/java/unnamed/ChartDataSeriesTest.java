package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The value range a chart series reports for a span of bars, which the painter fits its scale to.
 */
public class ChartDataSeriesTest {

    @Test
    public void lastBarLoweredBelowThePreviousHighKeepsThatHighInTheRange() {
        // rows of lows and highs: bars (1, 1), (4, 5), (8, 9)
        ChartDataSeries series = new ChartDataSeries("bars");
        series.replaceAll(new double[]{1}, new double[]{1});
        series.append(4, 5);
        series.append(8, 9);

        series.replaceLast(1, 2);

        assertEquals(5.0, series.computeRange(0, 2)[1], 0);
    }
}
