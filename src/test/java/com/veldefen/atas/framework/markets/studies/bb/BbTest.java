package com.veldefen.atas.framework.markets.studies.bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.studies.TestCharts;

import org.junit.Test;

import unnamed.DoubleSeries;
import unnamed.InterestSubscription;

/**
 * Bollinger bands over a daily chart: the middle line is the moving average, the bands lie symmetrically around it,
 * and the band area (drawn between two outputs on the chart) is made of the upper and the lower band.
 */
public class BbTest {

    @Test
    public void bandsLieSymmetricallyAroundTheAverageAndFormTheArea() {
        ChartData chart = TestCharts.dailyChart("EURUSD", new double[] {10, 11, 12, 13, 14, 20});
        Bb bb = Bb.getInstance(new BbSettings(3, 2.0, chart.getCloses()));
        new InterestSubscription(bb, 1, null).subscribe();

        DoubleSeries middle = bb.getMiddle();
        DoubleSeries up = bb.getBollUp();
        DoubleSeries down = bb.getBollDown();
        assertEquals(4, middle.length());
        assertEquals((13 + 14 + 20) / 3.0, middle.valueAt(0), 1e-9);
        assertTrue(up.valueAt(0) > middle.valueAt(0));
        assertEquals(up.valueAt(0) - middle.valueAt(0), middle.valueAt(0) - down.valueAt(0), 1e-9);

        assertSame(up, bb.getBollArea().firstSeries);
        assertSame(down, bb.getBollArea().getSecondSeries());
        assertEquals(up.valueAt(0), bb.getBollArea().value(), 1e-9);
    }
}
