package com.veldefen.atas.framework.markets.studies.mi;

import static org.junit.Assert.assertEquals;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.studies.TestCharts;

import org.junit.Test;

import unnamed.InterestSubscription;

/**
 * Mass Index: the sum, over the mass period, of each bar's single EMA of the range divided by the
 * double EMA of the same bar.
 */
public class MiTest {

    @Test
    public void eachBarsSingleEmaIsDividedByItsOwnDoubleEma() {
        // Ranges from open (the previous close) to high (close + 1): 1, 2, 3, 2, 4, 2, 4, 1.5, 3.5, 2.
        ChartData chart = TestCharts.dailyChart("EURUSD", new double[] {10, 11, 13, 14, 17, 18, 21, 21.5, 24, 25});
        Mi mi = Mi.getInstance(new MiSettings(2, 2, 3, chart.getHighs(), chart.getOpens()));
        new InterestSubscription(mi, 1, null).subscribe();

        // Last three bars, newest first: single EMA 2.351395, 3.054184, 2.162551 over double EMA
        // 2.525072, 2.872428, 2.508916.
        assertEquals(2.856441, mi.getMain().valueAt(0), 1e-6);
    }
}
