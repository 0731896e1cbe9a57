package com.veldefen.atas.framework.markets.studies.ema;

import static org.junit.Assert.assertEquals;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.studies.TestCharts;

import org.junit.Test;

import unnamed.DoubleSeries;
import unnamed.InterestSubscription;

/**
 * Exponential moving average: seeded with the simple average of the first period closes, then
 * smoothed with 2 / (period + 1).
 */
public class EmaTest {

    private static final double[] CLOSES = {22.27, 22.19, 22.08, 22.17, 22.18, 22.13, 22.23, 22.43, 22.24, 22.29,
            22.15, 22.39, 22.38, 22.61, 23.36};

    @Test
    public void theFirstValueIsTheSimpleAverageAndTheRestAreSmoothed() {
        ChartData chart = TestCharts.dailyChart("EURUSD", CLOSES);
        Ema ema = Ema.getInstance(new EmaSettings(10, chart.getCloses()));
        new InterestSubscription(ema, 1, null).subscribe();

        DoubleSeries main = ema.getMain();
        assertEquals(6, main.length());
        assertEquals(22.221, main.valueAt(5), 1e-9);           // mean of the first ten closes
        assertEquals(22.208091, main.valueAt(4), 1e-6);        // 22.15 * 2/11 + 22.221 * 9/11
        assertEquals(22.516356, main.valueAt(0), 1e-6);
    }
}
