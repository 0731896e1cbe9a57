package com.veldefen.atas.framework.markets.studies.macd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.studies.TestCharts;
import com.veldefen.atas.framework.markets.studies.ema.Ema;
import com.veldefen.atas.framework.markets.studies.ema.EmaSettings;

import org.junit.Test;

import unnamed.InterestSubscription;

/**
 * MACD over a daily chart: the gap between a fast and a slow EMA of the closes, its signal line
 * (an EMA of the gap) and the histogram between the two.
 */
public class MacdTest {

    private static final double[] CLOSES = {22.27, 22.19, 22.08, 22.17, 22.18, 22.13, 22.23, 22.43, 22.24, 22.29,
            22.15, 22.39, 22.38, 22.61, 23.36};

    @Test
    public void theMacdLineIsTheFastEmaLessTheSlowOneAndTheHistogramItsGapToTheSignal() {
        ChartData chart = TestCharts.dailyChart("EURUSD", CLOSES);
        Macd macd = Macd.getInstance(new MacdSettings(3, 5, 3, chart.getCloses()));
        new InterestSubscription(macd, 1, null).subscribe();
        Ema fast = Ema.getInstance(new EmaSettings(3, chart.getCloses()));
        new InterestSubscription(fast, 1, null).subscribe();
        Ema slow = Ema.getInstance(new EmaSettings(5, chart.getCloses()));
        new InterestSubscription(slow, 1, null).subscribe();

        // One MACD value per bar where the slow EMA has one, newest first.
        assertEquals(slow.getMain().length(), macd.getMacd().length());
        for (int i = 0; i < macd.getMacd().length(); i++) {
            assertEquals(fast.getMain().valueAt(i) - slow.getMain().valueAt(i), macd.getMacd().valueAt(i), 1e-9);
        }
        // The signal line trails the MACD line by its period less one.
        assertEquals(macd.getMacd().length() - 2, macd.getSignalLine().length());
        assertTrue(macd.getHistogram().length() > 0);
        assertEquals(macd.getMacd().valueAt(0) - macd.getSignalLine().valueAt(0),
                macd.getHistogram().valueAt(0), 1e-9);
        // Rising closes at the end put the fast EMA above the slow one.
        assertTrue(macd.getMacd().valueAt(0) > 0);
    }
}
