package org.achartengine.renderer;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.PointSeriesStyle;

/**
 * The chart's value/pixel mapping: a price on a scale lands in the row that the scale is drawn in,
 * and a touch in that row reads back as the same bar and price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XYMultipleSeriesRendererTest {

    /** Bars 0..100 across a 1000 px wide row 1 (y 200..600); scale 2 shows prices 50..150. */
    private static XYMultipleSeriesRenderer chart() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(3);
        PointSeriesStyle series = new PointSeriesStyle();
        series.setTickCount(1);
        series.setMargin(2);
        renderer.b(series);
        renderer.m0().putRow(new Rect(0, 0, 1000, 200), 0);
        renderer.m0().putRow(new Rect(0, 200, 1000, 600), 1);
        renderer.l1(0);
        renderer.k1(100);
        renderer.q1(50.0, 2);
        renderer.p1(150.0, 2);
        return renderer;
    }

    @Test
    public void priceIsDrawnInTheRowOfItsScale() {
        XYMultipleSeriesRenderer renderer = chart();
        int row = renderer.k0(2);
        assertEquals(1, row);
        assertEquals(2, renderer.l0(row));

        float[] top = renderer.y1(new double[]{100, 150}, 2, row);
        assertEquals(1000f, top[0], 0.001f);
        assertEquals(200f, top[1], 0.001f);

        float[] middle = renderer.y1(new double[]{25, 100}, 2, row);
        assertEquals(250f, middle[0], 0.001f);
        assertEquals(400f, middle[1], 0.001f);
    }

    @Test
    public void touchReadsBackBarAndPrice() {
        XYMultipleSeriesRenderer renderer = chart();
        double[] value = renderer.x1(750f, 500f, 2, 1);
        assertEquals(75.0, value[0], 1e-9);
        assertEquals(75.0, value[1], 1e-9);
    }

    @Test
    public void pixelHeightConvertsToPriceSpanOfTheScale() {
        XYMultipleSeriesRenderer renderer = chart();
        // 400 px show 100 price units: an arrow of 20 px covers 5 of them.
        assertEquals(5.0, renderer.o0(1, 2, 20f), 1e-9);
    }

    @Test
    public void narrowedRangeStretchesTheMapping() {
        XYMultipleSeriesRenderer renderer = chart();
        renderer.q1(100.0, 2);
        assertEquals(600f, renderer.y1(new double[]{0, 100}, 2, 1)[1], 0.001f);
        assertEquals(400f, renderer.y1(new double[]{0, 125}, 2, 1)[1], 0.001f);
    }
}
