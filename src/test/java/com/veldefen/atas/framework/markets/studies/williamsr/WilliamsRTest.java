package com.veldefen.atas.framework.markets.studies.williamsr;

import static org.junit.Assert.assertEquals;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.studies.TestCharts;

import org.junit.Test;

import unnamed.DoubleSeries;
import unnamed.InterestSubscription;

/**
 * Williams %R over a daily chart: where the close sits between the period's highest high and
 * lowest low, from -100 (at the low) to 0 (at the high).
 */
public class WilliamsRTest {

    @Test
    public void eachValuePlacesTheCloseWithinThePeriodRange() {
        // Bars have high = close + 1 and low = close - 1.
        ChartData chart = TestCharts.dailyChart("EURUSD", new double[] {10, 11, 12, 13, 14, 20});
        WilliamsR wr = WilliamsR.getInstance(
                new WilliamsRSettings(3, chart.getCloses(), chart.getHighs(), chart.getLows()));
        new InterestSubscription(wr, 1, null).subscribe();

        DoubleSeries main = wr.getMain();
        // Six bars and period 3 give four windows, newest first.
        assertEquals(4, main.length());
        // Newest window: closes 13, 14, 20 -> high 21, low 12, close 20.
        assertEquals((21 - 20) / (12.0 - 21) * 100, main.valueAt(0), 1e-9);
        // Oldest window: closes 10, 11, 12 -> high 13, low 9, close 12.
        assertEquals((13 - 12) / (9.0 - 13) * 100, main.valueAt(3), 1e-9);
    }
}
