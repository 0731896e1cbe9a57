/*
 * Checks the simple moving average study over daily charts from TestCharts. A study is made from
 * settings that hold a period and the close series, an InterestSubscription opens it, and its main
 * series is then read newest first. One test builds the chart with DefaultProviderFactory and also
 * checks that factory's shared no-data series. The last test calls StudyAlgorithm.SMA.compute
 * directly, once for a window that fits and once for one that does not.
 */
package com.veldefen.atas.framework.markets.studies.sma;

import static org.junit.Assert.assertEquals;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.studies.TestCharts;

import org.junit.Test;

import unnamed.DefaultProviderFactory;
import unnamed.DoubleSeries;
import unnamed.InterestSubscription;
import unnamed.StudyAlgorithm;

/**
 * Simple moving average study over a daily chart.
 */
public class SmaTest {

    @Test
    public void eachValueIsTheMeanOfThePeriodClosesEndingAtItsBar() {
        ChartData chart = TestCharts.dailyChart("EURUSD", new double[] {10, 11, 12, 13, 14, 20});
        Sma sma = Sma.getInstance(new SmaSettings(3, chart.getCloses()));
        // The main series is read only after subscribe returns, and the assertions expect every
        // window to be filled by then.
        new InterestSubscription(sma, 1, null).subscribe();

        DoubleSeries main = sma.getMain();
        // Six closes and period 3 give four windows, newest first.
        assertEquals(4, main.length());
        // Index 0 is the newest window, closes 13, 14 and 20, so 47 / 3, about 15.667.
        assertEquals((13 + 14 + 20) / 3.0, main.valueAt(0), 1e-9);
        // Index 1 is closes 12, 13 and 14, giving 13; index 3 is the oldest window, 10, 11 and 12,
        // giving 11.
        assertEquals(13.0, main.valueAt(1), 1e-9);
        assertEquals(11.0, main.valueAt(3), 1e-9);
    }

    @Test
    public void theDefaultProviderFactoryKeepsTheChartAndStudyValues() {
        ChartData chart = TestCharts.dailyChart("EURUSD", new double[] {10, 11, 12, 13, 14, 20},
                DefaultProviderFactory.getInstance());
        // With period 2, six closes give five windows, and the newest is (14 + 20) / 2 = 17.
        Sma sma = Sma.getInstance(new SmaSettings(2, chart.getCloses()));
        new InterestSubscription(sma, 1, null).subscribe();
        assertEquals(6, chart.getCloses().length());
        assertEquals(5, sma.getMain().length());
        assertEquals(17.0, sma.getMain().valueAt(0), 1e-9);
        // The shared no-data series stays empty whatever is written to it.
        DefaultProviderFactory.DEFAULT.append(1.0);
        assertEquals(0, DefaultProviderFactory.DEFAULT.length());
    }

    @Test
    public void aWindowPastTheStartOfTheSeriesHasNoValue() {
        ChartData chart = TestCharts.dailyChart("EURUSD", new double[] {10, 11});
        // At offset 0 a window of 3 needs three closes but only 10 and 11 exist, so NaN is
        // expected; JUnit treats NaN as equal to NaN here. Period 2 fits: (10 + 11) / 2 = 10.5.
        assertEquals(Double.NaN, StudyAlgorithm.SMA.compute(chart.getCloses(), 3, 0), 0);
        assertEquals(10.5, StudyAlgorithm.SMA.compute(chart.getCloses(), 2, 0), 1e-9);
    }
}
