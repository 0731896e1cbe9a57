package com.veldefen.atas.framework.markets.studies.rsi;

import static org.junit.Assert.assertEquals;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.studies.TestCharts;

import org.junit.Test;

import unnamed.DoubleSeries;
import unnamed.InterestSubscription;

/**
 * RSI study over a daily chart, through the study cache, the interest that opens it and Wilder's
 * smoothing in RsiAlgo.
 */
public class RsiTest {

    /** Closes of the classic 14-day RSI example (oldest first). */
    private static final double[] CLOSES = {44.34, 44.09, 44.15, 43.61, 44.33, 44.83, 45.10, 45.42, 45.84, 46.08,
            45.89, 46.03, 45.61, 46.28, 46.28, 46.00, 46.03, 46.41, 46.22, 45.64};

    @Test
    public void openingTheStudyComputesWilderRsiForEveryBarAfterTheSeed() {
        ChartData chart = TestCharts.dailyChart("EURUSD", CLOSES);
        Rsi rsi = Rsi.getInstance(new RsiSettings(14, chart.getCloses()));
        new InterestSubscription(rsi, 1, null).subscribe();

        DoubleSeries main = rsi.getMain();
        // 20 closes give 19 changes: the first 14 seed the averages, then one value per bar.
        assertEquals(6, main.length());
        assertEquals(57.915, main.valueAt(0), 0.001);   // newest bar
        assertEquals(70.464, main.valueAt(5), 0.001);   // first value, from the seed averages
        assertEquals(66.2496, main.valueAt(4), 0.001);
    }

    @Test
    public void aNewBarAppendsAndAnUpdatedBarReplacesTheLatestValue() {
        double[] first19 = new double[19];
        System.arraycopy(CLOSES, 0, first19, 0, 19);
        ChartData chart = TestCharts.dailyChart("GBPUSD", first19);
        Rsi rsi = Rsi.getInstance(new RsiSettings(14, chart.getCloses()));
        new InterestSubscription(rsi, 1, null).subscribe();
        assertEquals(5, rsi.getMain().length());

        // The 20th bar arrives: a new value is appended.
        chart.getChart().updateContent(1700000000 + 19 * 86400, 46.22, 47.22, 44.64, 45.64, Double.NaN, Double.NaN, true);
        assertEquals(6, rsi.getMain().length());
        assertEquals(57.915, rsi.getMain().valueAt(0), 0.001);

        // The same bar ticks up to 46.50: the latest value is recomputed in place.
        chart.getChart().updateContent(1700000000 + 19 * 86400, 46.22, 47.50, 44.64, 46.50, Double.NaN, Double.NaN, false);
        assertEquals(6, rsi.getMain().length());
        assertEquals(68.495, rsi.getMain().valueAt(0), 0.001);
        assertEquals(66.295, rsi.getMain().valueAt(1), 0.001);
    }

    @Test(expected = IllegalArgumentException.class)
    public void settingsWithoutPeriodAreRefused() {
        ChartData chart = TestCharts.dailyChart("USDJPY", CLOSES);
        java.util.Map<String, Object> params = new java.util.HashMap<String, Object>();
        java.util.Map<String, DoubleSeries> series = new java.util.HashMap<String, DoubleSeries>();
        series.put("closes", chart.getCloses());
        RsiSettings.getInstance(params, series);
    }
}
